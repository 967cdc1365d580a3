/*
 * Sends one blacklist request for a finding to the server its remote resource names, and on
 * success drops that finding from the local findings cache, which in turn notifies cache
 * listeners. The constructor rejects findings without a base branch and resolves the services it
 * needs. run does the server lookup, the request and the cache update, and turns failures into
 * user notifications instead of throwing.
 */
package com.melnevo.ide.commons.findings.tasks;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.services.IFindingsCacheService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.EFindingBlacklistType;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;

public class BlacklistFindingTask extends TaskBase {

    private static final Logger LOGGER = LogManager.getLogger(BlacklistFindingTask.class);

    private final Finding finding;
    private final String rationale;
    private final EFindingBlacklistType type;
    private final INotificationService notificationService;
    private final IMelnevoConnectorService connectorService;
    private final IFindingsCacheService findingsCache;
    private final IMelnevoServerManager serverManager;

    public BlacklistFindingTask(IServiceRegistry serviceRegistry, Finding finding, String rationale,
            EFindingBlacklistType type) {
        super(finding, "Blacklisting finding");
        // This is checked up front because run reads the base branch with get() and uses it both
        // for the server request and as the cache branch key.
        Preconditions.checkArgument(finding.getBaseBranch().isPresent(),
                "Findings need a base branch to be blacklisted!");
        this.finding = finding;
        this.rationale = rationale;
        this.type = type;

        this.notificationService = serviceRegistry.getService(INotificationService.class);
        this.connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
        this.findingsCache = serviceRegistry.getService(IFindingsCacheService.class);
        this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
    }

    @Override
    protected void run() {
        LOGGER.traceEntry(null, finding, rationale, type);

        try {
            RemoteResourceReference remoteResource = finding.getRemoteResource();
            String serverId = remoteResource.getServerId();
            NamedServerDetails serverDetails = this.serverManager.getServer(serverId);

            // An unknown server id ends the task after a notification, so nothing is sent and the
            // cache is unchanged.
            if (serverDetails == null) {
                LOGGER.debug("Server is unknown: {}", serverId);
                notificationService.showServerIdNotFoundError(serverId);

                return;
            }

            String baseBranch = finding.getBaseBranch().get();

            // The blacklist entry carries the finding id, the current time in milliseconds, the
            // configured server user name as author, and the caller's rationale and type.
            FindingBlacklistInfo blacklistInfo = new FindingBlacklistInfo(finding.getId(),
                    System.currentTimeMillis(), serverDetails.getUsername(), rationale, type);
            LOGGER.debug("Attempting to blacklist: {}", blacklistInfo);
            String result = connectorService.addFindingBlacklistInfo(serverDetails,
                    remoteResource.getMelnevoProject(), baseBranch, blacklistInfo);

            // Only the exact reply "success" removes the finding locally; any other reply leaves
            // the cache as it is and shows no notification.
            if (result.equals("success")) {
                LOGGER.debug("Blacklisting successful.");
                findingsCache.removeFinding(baseBranch, finding.getLocalResource(), finding);
            }
        } catch (ServiceCallException e) {
            LOGGER.catching(e);
            notificationService.showConnectionError(e.getLocalizedMessage());
        } finally {
            LOGGER.traceExit();
        }
    }
}
