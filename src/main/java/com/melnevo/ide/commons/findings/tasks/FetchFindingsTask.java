/*
 * Loads the findings for one IDE resource and publishes them by storing them in the findings
 * cache, whose updateFindings notifies cache listeners; the task itself returns nothing. run
 * delegates to doRun, which first validates settings, the resource mapping, server reachability
 * and branch. It then reuses a cached list or fetches from the server and converts each result
 * into a local Finding. The validation steps fill the fields settings, serverDetails, baseBranch
 * and branchName, which later steps read, so validation must run first. Service failures end in
 * user notifications and in the error callback.
 */
package com.melnevo.ide.commons.findings.tasks;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.client.services.MelnevoConnectorUtils;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.FindingUtils;
import com.melnevo.ide.commons.findings.services.IFindingsCacheService;
import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.mappings.MappingResult;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.mappings.util.MappingUtils;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskErrorCallback;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.precommit.PreCommitUtils;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Retrieves Melnevo findings for a resource on a remote Melnevo instance */
public class FetchFindingsTask extends TaskBase {

    private static final Logger LOGGER = LogManager.getLogger(FetchFindingsTask.class);

    protected final IPhysicalResource resource;
    /**
     * When false, a non-folder resource is first looked up in the cache; folders are always
     * fetched.
     */
    private final boolean forceFetch;
    /**
     * When true, findings are requested and cached under the server's pre-commit branch, while
     * baseBranch still holds the validated primary branch.
     */
    private final boolean usePreCommitBranch;
    private final IServiceRegistry serviceRegistry;
    private final INotificationService notificationService;
    private final IMelnevoServerManager serverManager;
    private final IMelnevoConnectorService connectorService;
    private final IServerStateBroadcastService broadcastService;
    private final ICheckoutFactory checkoutFactory;
    private final IIDEProjectSettingsService settingsManager;
    private final IFindingsCacheService findingsCacheService;

    /**
     * These four fields are filled during validation on each run: settings in
     * performValidationAndMapResource, serverDetails in validateAndUpdateConnectionState, and
     * baseBranch and branchName in validateBranchName.
     */
    private IDEProjectSettings settings;
    private NamedServerDetails serverDetails;
    private String branchName;
    private String baseBranch;
    /**
     * Receives null when the task stops early (disabled, unmapped, unreachable, failed branch
     * validation or cancelled) and the ServiceCallException when fetching fails. A cache hit does
     * not call it at all.
     */
    private final ITaskErrorCallback findingsErrorTaskCallback;
    private final INotificationService.ECause causeForFetchingFindings;

    public FetchFindingsTask(IServiceRegistry serviceRegistry, IPhysicalResource resource, boolean forceFetch,
                             INotificationService.ECause causeForFetchingFindings, boolean usePreCommitBranch) {
        this(serviceRegistry, resource, forceFetch, causeForFetchingFindings, usePreCommitBranch, error -> {
                });
    }

    public FetchFindingsTask(IServiceRegistry serviceRegistry, IPhysicalResource resource, boolean forceFetch,
                             INotificationService.ECause causeForFetchingFindings, boolean usePreCommitBranch,
                             ITaskErrorCallback findingsErrorTaskCallback) {
        super(resource.getPath(), "Loading findings");
        this.resource = resource;
        this.forceFetch = forceFetch;
        this.usePreCommitBranch = usePreCommitBranch;
        this.causeForFetchingFindings = causeForFetchingFindings;
        this.findingsErrorTaskCallback = findingsErrorTaskCallback;

        this.serviceRegistry = serviceRegistry;
        this.notificationService = serviceRegistry.getService(INotificationService.class);
        this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
        this.connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
        this.broadcastService = serviceRegistry.getService(IServerStateBroadcastService.class);
        this.checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
        this.settingsManager = serviceRegistry.getService(IIDEProjectSettingsService.class);
        this.findingsCacheService = serviceRegistry.getService(IFindingsCacheService.class);
    }

    @Override
    protected void run() {
        LOGGER.traceEntry(null, resource, forceFetch, usePreCommitBranch, causeForFetchingFindings,
                findingsErrorTaskCallback);
        try {
            doRun();
        } finally {
            LOGGER.traceExit();
        }
    }

    private void doRun() {
        // The validation determines the branch, under which the findings are cached
        MappingResult result = performValidationAndMapResource();
        if (result == null) {
            findingsErrorTaskCallback.error(null);
            return;
        }

        // A cache hit is stored again so that listeners get onUpdateFindings exactly as they would
        // after a fresh fetch.
        if (!forceFetch && !resource.isFolder()) {
            List<Finding> findings = findingsCacheService.getFindings(branchName, resource.toReference());
            if(findings != null){
                LOGGER.debug("Using cached {} findings for {}.", findings.size(), resource);

                findingsCacheService.updateFindings(branchName, resource.toReference(), findings);
                return;
            }
        }

        try {
            loadFindingsFromServer(result.getMappedResource().get());
        } catch (ServiceCallException e) {
            LOGGER.catching(e);
            findingsErrorTaskCallback.error(e);
            notificationService.showConnectionError(e.getMessage());
        }
    }

    /**
     * Returns null without a notification when Melnevo is disabled for the project. The checks run
     * in a fixed order: validateAndUpdateConnectionState sets serverDetails, which
     * validateBranchName needs, and the short-circuit skips branch validation once the server is
     * unreachable.
     */
    private MappingResult performValidationAndMapResource() {
        IIDEProject ideProject = resource.getIDEProject().get();
        settings = settingsManager.getSettings(ideProject);

        if (!settings.isMelnevoEnabled()) {
            return null;
        }

        MappingResult result = MappingUtils.mapResource(serviceRegistry, resource);

        if (!result.isSuccessful()) {
            notificationService.showFailedMappingMessage(
                    causeForFetchingFindings, resource, result);
            return null;
        }

        if (!validateAndUpdateConnectionState() || !validateBranchName() || isCancelRequested()) {
            return null;
        }
        return result;
    }

    /**
     * Cancellation is checked before and after the server call, so a cancelled task never writes
     * to the cache. The findings are requested for the latest commit on branchName, which is the
     * pre-commit branch when that mode is on.
     */
    private void loadFindingsFromServer(MappedResource mappedResource) throws ServiceCallException {
        if (isCancelRequested()) {
            findingsErrorTaskCallback.error(null);
            return;
        }

        LOGGER.debug("Fetching findings from server for {}", mappedResource);
        CommitDescriptor commit = CommitDescriptor.latestOnBranch(branchName);
        List<TrackedFinding> findingDtos =
                this.connectorService.getFindings(serverDetails, mappedResource.getProjectName(),
                                mappedResource.getUniformPath(), commit, true)
                        .getFindings();
        LOGGER.debug("Got {} findings.", findingDtos.size());

        if (isCancelRequested()) {
            findingsErrorTaskCallback.error(null);
            return;
        }

        // Results that cannot be placed locally or converted are dropped: for example, 5 received
        // findings with 1 unresolvable path and 1 failed extraction leave 3. The cache is updated
        // even with an empty list, which replaces any earlier entry.
        List<Finding> findings = findingDtos.stream()
                .map(dto -> {
                    IIDEProject ideProject = resource.getIDEProject().get();
                    return extractFindingData(ideProject, mappedResource, baseBranch, dto);
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        findingsCacheService.updateFindings(branchName, resource.toReference(), findings);
    }

    /**
     * Resolves the server's uniform path to a local resource using the project's settings, fetched
     * again rather than taken from the field. The remote reference uses branchName and a converted
     * uniform path, while baseBranch is passed on separately. An unresolvable path returns empty
     * silently, and a failed extraction logs a warning.
     */
    private Optional<Finding> extractFindingData(IIDEProject ideProject,
            MappedResource mappedResource, String baseBranch, TrackedFinding findingDto) {
        String uniformPath = findingDto.getLocation().getUniformPath();

        Optional<ResourceReference> localResourceOpt = IIDEProjectSettingsService
                .resolveUniformPath(ideProject, uniformPath, settingsManager.getSettings(ideProject));
        if (!localResourceOpt.isPresent()) {
            return Optional.empty();
        }

        String serverId = serverDetails.getSymbolicName();
        String projectName = mappedResource.getProjectName();
        RemoteResourceReference remoteResource = RemoteResourceReference
                .forFile(serverId, projectName, branchName,
                        UniformPathCompatibilityUtil.convert(uniformPath));

        Optional<Finding> finding =
                FindingUtils.extractFinding(findingDto, baseBranch, localResourceOpt.get(), remoteResource);
        if (!finding.isPresent()) {
            LOGGER.warn("Could not extract finding from DTO: {}", findingDto);
        }

        return finding;
    }

    /**
     * Returns false without a notification when no server is configured. Otherwise it compares the
     * last broadcast state with a fresh one; when getServerState gives no state, a direct
     * connection probe decides, and an exception from the probe is mapped to a state.
     */
    private boolean validateAndUpdateConnectionState() {
        Optional<String> server = settings.getMelnevoServer();
        if (!server.isPresent()) {
            return false;
        }

        serverDetails = serverManager.getServer(server.get());
        EMelnevoServerState knownState = broadcastService.getServerState(serverDetails);
        EMelnevoServerState state = MelnevoConnectorUtils.getServerState(serviceRegistry, serverDetails,
                settings.isMelnevoEnabled(),
                false);
        if (state == null) {
            // not known to be reachable: check the connection now
            try {
                state = connectorService.canConnect(serverDetails) ? EMelnevoServerState.REACHABLE
                        : EMelnevoServerState.UNREACHABLE;
            } catch (ServiceCallException e) {
                state = MelnevoConnectorUtils.deduceServerStateFromException(e);
            }
        }
        // Only a change is broadcast, and only a change to a non-reachable state gets the detailed
        // report. For example, a move from REACHABLE to NOT_AUTHENTICATED broadcasts, warns about
        // credentials and then also shows the generic warning below, while a repeated
        // NOT_AUTHENTICATED shows just the generic one.
        if (state != knownState) {
            broadcastService.updateServerState(serverDetails, state);
            if (state != EMelnevoServerState.REACHABLE) {
                reportChangeOfState(state);
            }
        }

        if (state != EMelnevoServerState.REACHABLE) {
            notificationService.reportUserFriendlyWarning("Melnevo not reachable. Current plugin state: " + state);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every message starts with the UNREACHABLE description. States other than the three listed
     * are shown as a connection error naming the configured server.
     */
    private void reportChangeOfState(EMelnevoServerState state) {
        String message = EMelnevoServerState.UNREACHABLE.getDescription();
        switch (state) {
            case NOT_AUTHENTICATED:
                notificationService.reportUserFriendlyWarning(
                        message + " Incorrect credentials. " + state.getDescription());
                break;
            case API_VERSION_MISMATCH:
            case NOT_CONFIGURED:
                notificationService.reportUserFriendlyWarning(
                        message + state.getDescription());
                break;
            default:
                notificationService.showConnectionError(
                        message + " Server -> " + settings.getMelnevoServer().orElse(null));
        }
    }

    /**
     * Returns false silently when no project is configured, and a missing primary branch is passed
     * to the server as null. A ServiceCallException is shown as a connection error and returns
     * false, so doRun reports it to the callback as null rather than as the exception.
     */
    private boolean validateBranchName() {
        Optional<String> melnevoProject = settings.getMelnevoProject();
        if (!melnevoProject.isPresent()) {
            return false;
        }

        try {
            // The base branch is derived from the primary branch of the checkout, not the current one
            String primaryBranch = CheckoutUtils.getPrimaryBranch(checkoutFactory, resource).orElse(null);
            baseBranch = connectorService.getValidatedBranch(serverDetails, melnevoProject.get(), primaryBranch);

            // The pre-commit branch comes from the server details alone, but baseBranch is still
            // validated first, so a failed validation blocks pre-commit fetches too.
            if (usePreCommitBranch) {
                branchName = PreCommitUtils.getPreCommitBranch(serverDetails);
            } else {
                branchName = baseBranch;
            }

            return true;
        } catch (ServiceCallException e) {
            LOGGER.catching(e);
            notificationService.showConnectionError(e.getMessage());
            return false;
        }
    }

}
