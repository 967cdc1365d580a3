/*
 * Gathers the user's selected resources into a PreCommitSession for pre-commit upload and hands it
 * to a callback. Resources are grouped by the target slot that their project settings resolve to,
 * and a version-control checkout is opened for each project. For each slot the task asks the
 * server for the project's file extensions and for a base commit matching a recent local revision,
 * then builds the upload target and items with a SlotChangeCollector. After every checkout is
 * closed, server limits are fetched once per server and attached to the session. Configuration,
 * repository or server problems that stop collection end as a FaultyValuesException passed to the
 * callback's error method.
 */
package com.melnevo.ide.commons.precommit.tasks;

import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskCallback;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.precommit.PreCommitSession;
import com.melnevo.ide.commons.precommit.PreCommitUtils;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.UploadTarget;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;
import com.melnevo.ide.commons.vcs.services.ISupportedCheckout;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.RepositoryException;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.Pair;

public class CollectUploadItemsTask extends TaskBase {
    private static final Logger LOGGER = LogManager.getLogger(CollectUploadItemsTask.class);
    /**
     * Maximum number of revisions that are checked to find a base commit.
     */
    private static final int MAX_NUMBER_CHANGESET_REVISIONS = 10;

    private final Set<IPhysicalResource> selectedResources;
    /**
     * When true, a selected resource whose project resolves to no target slot aborts the task;
     * when false, such resources are skipped.
     */
    private final boolean failOnNonMelnevoResources;
    private final ITaskCallback<PreCommitSession> callback;
    private final ICheckoutFactory checkoutFactory;
    private final IMelnevoServerManager serverManager;
    private final IMelnevoConnectorService connectorService;
    private final IIDEProjectSettingsService projectSettingsService;
    private final INotificationService notificationService;
    private final IServiceRegistry serviceRegistry;

    /**
     * Services are looked up once here; the registry itself is kept because each
     * SlotChangeCollector is built with it.
     */
    public CollectUploadItemsTask(IServiceRegistry serviceRegistry, Set<IPhysicalResource> selectedResources,
                                  boolean failOnNonMelnevoResources, ITaskCallback<PreCommitSession> callback) {
        super(CollectUploadItemsTask.class, "Collecting files for pre-commit analysis");
        this.selectedResources = selectedResources;
        this.failOnNonMelnevoResources = failOnNonMelnevoResources;
        this.callback = callback;
        this.checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
        this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
        this.connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
        this.projectSettingsService = serviceRegistry.getService(IIDEProjectSettingsService.class);
        this.notificationService = serviceRegistry.getService(INotificationService.class);
        this.serviceRegistry = serviceRegistry;
    }

    /**
     * The callback gets exactly one call when doRun returns or throws FaultyValuesException; other
     * runtime exceptions leave run without reaching the callback.
     */
    @Override
    protected void run() {
        LOGGER.traceEntry(null, selectedResources, failOnNonMelnevoResources);

        try {
            callback.success(LOGGER.traceExit(doRun()));
        } catch (FaultyValuesException e) {
            callback.error(LOGGER.traceExit(e));
        }
    }

    private PreCommitSession doRun() throws FaultyValuesException {
        LOGGER.debug("Collecting upload items for selected resources {}.", () -> selectedResources.stream()
                .map(IPhysicalResource::toReference).collect(Collectors.toList()));
        // An empty selection is rejected before any project settings, checkouts or servers are
        // consulted.
        if (selectedResources.isEmpty()) {
            throw new FaultyValuesException("No resources have been selected.");
        }

        // The session is built first, so its checkouts are already closed when the server limits
        // are requested.
        PreCommitSession session = buildSession();
        return augmentSessionWithServerLimits(session);
    }

    /**
     * Opens every checkout before collecting any changes, so a project without a usable checkout
     * aborts the run before any server calls for extensions or base commits.
     */
    private PreCommitSession buildSession() throws FaultyValuesException {
        Scope scope = determineScope();

        Map<IIDEProject, ICheckout> checkoutsByMappingRoot = new HashMap<>();
        // The finally block closes every checkout opened so far, including when a later project
        // fails to open or change collection throws.
        try {
            for (IIDEProject mappingRoot : scope.getMappingRoots()) {
                // An empty result covers both a project with no supported version control and a
                // repository error (already reported to the user); the message lists the supported
                // systems' display names sorted and joined with commas.
                ICheckout checkout = tryToOpenCheckout(mappingRoot).orElseThrow(() -> {
                    List<? extends ISupportedCheckout> supportedCheckouts = checkoutFactory.getSupportedCheckouts();
                    ImmutableList<String> supportedCheckoutNames = Ordering.natural().immutableSortedCopy(
                            Iterables.transform(supportedCheckouts, ISupportedCheckout::getDisplayName));

                    return new FaultyValuesException(MessageFormat.format(
                            "Not all selected projects are under version control. The following version-control systems are supported: {0}.",
                            Joiner.on(", ").join(supportedCheckoutNames)));
                });

                LOGGER.debug("Adding checkout {} to mapping root {}", () -> checkout, () -> mappingRoot.getRootDirectory().toReference());
                // Scope stores each (slot, project) pair once, so several selected files in the
                // same project lead to one checkout.
                checkoutsByMappingRoot.put(mappingRoot, checkout);
            }

            List<ResourceReference> selectedReferences = CollectionUtils.map(selectedResources,
                    IPhysicalResource::toReference);
            ImmutableMap<UploadTarget, ImmutableSet<UploadItem>> uploadsByTarget = getUploadsByTarget(scope,
                    selectedReferences, checkoutsByMappingRoot);
            LOGGER.debug("Collected upload items {}", uploadsByTarget);
            return new PreCommitSession(uploadsByTarget);
        } finally {
            closeCheckouts(checkoutsByMappingRoot.values());
        }
    }

    /**
     * Builds one upload target with its items per slot. A failure to fetch the file extensions or
     * a base commit for any slot aborts the whole collection, so no partial session is returned.
     */
    private ImmutableMap<UploadTarget, ImmutableSet<UploadItem>> getUploadsByTarget(Scope scope,
                                                                                    List<ResourceReference> selectedReferences,
                                                                                    Map<IIDEProject, ICheckout> checkoutsByMappingRoot) throws FaultyValuesException {
        ImmutableMap.Builder<UploadTarget, ImmutableSet<UploadItem>> uploadsByTarget = ImmutableMap.builder();

        for (TargetSlot slot : scope.getTargetSlots()) {
            Set<String> fileExtensionsForProject;
            try {
                fileExtensionsForProject = connectorService.getFileExtensionsForProject(serverManager
                        .getServer(slot.getServerId()), slot.getProjectId());
            } catch (ServiceCallException e) {
                throw new FaultyValuesException("Error obtaining file extensions from server", e);
            }

            // Every mapping root was given a checkout in buildSession, which otherwise threw, so
            // this lookup finds no gaps; the set keeps each checkout only once.
            Set<ICheckout> checkouts = scope.getMappingRoots(slot).stream().map(checkoutsByMappingRoot::get)
                    .collect(Collectors.toSet());
            SlotChangeCollector changeCollector = new SlotChangeCollector(serviceRegistry, slot, selectedReferences,
                    fileExtensionsForProject);
            for (ICheckout checkout : checkouts) {
                // Each checkout is added with its own matched local revision and base-commit
                // candidates, so projects in different repositories can match different revisions.
                Pair<String, List<CommitDescriptor>> revisionAndBaseCommits = collectBaseCommits(slot, checkout);
                LOGGER.debug("Adding base commit candidates {} for local revision {} to checkout {}", revisionAndBaseCommits::getSecond, revisionAndBaseCommits::getFirst, () -> checkout);
                changeCollector.add(checkout, revisionAndBaseCommits.getFirst(), revisionAndBaseCommits.getSecond());

            }

            uploadsByTarget.put(changeCollector.buildUploadTarget(), changeCollector.buildUploadItems());
        }

        return uploadsByTarget.build();
    }

    /**
     * A resource outside any project always aborts, regardless of failOnNonMelnevoResources; only
     * missing slot configuration is governed by that flag.
     */
    private Scope determineScope() throws FaultyValuesException {
        Scope scope = new Scope();
        for (IPhysicalResource selectedResource : selectedResources) {
            IIDEProject mappingRoot = selectedResource.getIDEProject()
                    .orElseThrow(() -> new FaultyValuesException("Not all selected resources are located within a project."));
            Optional<TargetSlot> slot = determineTargetSlot(mappingRoot);
            if (!slot.isPresent()) {
                if (failOnNonMelnevoResources) {
                    throw new FaultyValuesException("Not all selected projects have a Melnevo project configured.");
                }
                continue;
            }

            LOGGER.trace("Adding mapping root {} to slot {}", () -> mappingRoot.getRootDirectory().toReference(), slot::get);
            scope.add(slot.get(), mappingRoot);
        }
        return scope;
    }

    /**
     * Returns empty when settings are absent or disabled, when the server or project id is
     * missing, or when the server id is unknown to the server manager. Otherwise the slot combines
     * the server id, the project id and the pre-commit branch derived from that server.
     */
    private Optional<TargetSlot> determineTargetSlot(IIDEProject ideProject) {
        IDEProjectSettings settings = projectSettingsService.getSettings(ideProject);
        if (settings == null || !settings.isMelnevoEnabled()) {
            return Optional.empty();
        }

        Optional<String> melnevoServer = settings.getMelnevoServer();
        Optional<String> melnevoProject = settings.getMelnevoProject();
        if (!melnevoServer.isPresent() || !melnevoProject.isPresent()) {
            return Optional.empty();
        }

        NamedServerDetails server = serverManager.getServer(melnevoServer.get());
        if (server == null) {
            return Optional.empty();
        }

        return Optional.of(new TargetSlot(melnevoServer.get(), melnevoProject.get(),
                PreCommitUtils.getPreCommitBranch(server)));
    }

    /**
     * Groups projects by target slot in a HashMultimap, so projects whose settings resolve to
     * equal slots share one upload target.
     */
    private static class Scope {

        private final SetMultimap<TargetSlot, IIDEProject> mappingRootsBySlot = HashMultimap.create();

        private void add(TargetSlot slot, IIDEProject project) {
            mappingRootsBySlot.put(slot, project);
        }

        /**
         * Each project resolves to a single slot, so the values hold each selected project once.
         */
        private Collection<IIDEProject> getMappingRoots() {
            return mappingRootsBySlot.values();
        }

        private Set<TargetSlot> getTargetSlots() {
            return mappingRootsBySlot.keySet();
        }

        private Set<IIDEProject> getMappingRoots(TargetSlot slot) {
            return mappingRootsBySlot.get(slot);
        }
    }

    /**
     * A RepositoryException is shown to the user as a notification and turned into an empty
     * result, which the caller then reports as an unsupported or missing version control.
     */
    private Optional<? extends ICheckout> tryToOpenCheckout(IIDEProject ideProject) {
        Optional<? extends ICheckout> checkout;
        try {
            checkout = checkoutFactory.openCheckout(ideProject);
        } catch (RepositoryException e) {
            notificationService.reportUserFriendlyError(e.getLocalizedMessage());
            return Optional.empty();
        }
        return checkout;
    }

    /**
     * Tries up to ten recent revisions in the order the checkout returns them and stops at the
     * first one the server maps to at least one commit. For example, if the first two revisions
     * map to nothing and the third maps to two commits, the result pairs the third revision with
     * those two commits. If no revision matches, the task fails with a message naming the
     * ten-revision limit.
     */
    private Pair<String, List<CommitDescriptor>> collectBaseCommits(TargetSlot slot, ICheckout checkout)
            throws FaultyValuesException {
        List<String> revisions;
        try {
            revisions = checkout.getMostRecentRevisions(MAX_NUMBER_CHANGESET_REVISIONS);
            for (String revision : revisions) {
                NamedServerDetails serverDetails = serverManager.getServer(slot.getServerId());
                List<CommitDescriptor> commits = connectorService.mapRevisionToCommits(serverDetails,
                        slot.getProjectId(), revision);
                if (!commits.isEmpty()) {
                    // We found our base commits!
                    return Pair.createPair(revision, commits);
                }
            }

            // Reached when every revision fetched from the checkout mapped to an empty commit
            // list, including when the checkout returned no revisions at all.
            throw new FaultyValuesException("Could not determine base commit. Possible Reasons: " +
                    MessageFormat.format("Local branch is more than {0} commits ahead of the server. ",
                            MAX_NUMBER_CHANGESET_REVISIONS)
                    + " Or the server has not finished the analysis");
        } catch (RepositoryException e) {
            throw new FaultyValuesException(
                    "Could not determine base commit: There was an error when reading from the local repository.", e);
        } catch (ServiceCallException e) {
            throw new FaultyValuesException(
                    "Could not determine base commit: Melnevo server not reachable or analysis not finished", e);
        }
    }

    /**
     * Targets are grouped by server id so limits are requested once per server; three targets on
     * two servers cause two requests. Targets on a server whose limits cannot be determined get no
     * entry in the map.
     */
    private PreCommitSession augmentSessionWithServerLimits(PreCommitSession session) {
        ImmutableMap.Builder<UploadTarget, PreCommitServerLimits> serverLimitsByTarget = ImmutableMap.builder();

        Set<UploadTarget> uploadTargets = session.getUploadTargets();
        Map<String, Set<UploadTarget>> targetsByServerId = uploadTargets.stream()
                .collect(groupingBy(t -> t.getTargetSlot().getServerId(), toSet()));

        for (Entry<String, Set<UploadTarget>> targetsForServerId : targetsByServerId.entrySet()) {
            String serverId = targetsForServerId.getKey();
            Set<UploadTarget> uploadTargetsWithServerId = targetsForServerId.getValue();
            // All targets on one server share the same limits object.
            determineServerLimits(serverId).ifPresent(serverLimits -> {
                for (UploadTarget uploadTarget : uploadTargetsWithServerId) {
                    serverLimitsByTarget.put(uploadTarget, serverLimits);
                }
            });
        }

        return session.withServerLimits(serverLimitsByTarget.build());
    }

    /**
     * An unknown server, a failed service call and a null response all give an empty result;
     * failures are only logged and never stop the session from being returned.
     */
    private Optional<PreCommitServerLimits> determineServerLimits(String serverId) {
        NamedServerDetails server = serverManager.getServer(serverId);
        if (server == null) {
            LOGGER.warn("Unknown server ID: {}.", serverId);
            return Optional.empty();
        }

        try {
            PreCommitServerLimits serverLimits = connectorService.getPreCommitServerLimits(server);
            LOGGER.debug("Got server limits: {}", serverLimits);
            return Optional.ofNullable(serverLimits);
        } catch (ServiceCallException e) {
            LOGGER.catching(e);
            return Optional.empty();
        }
    }

    /**
     * Each checkout is closed in turn; an IOException is logged and the loop moves on, so one
     * failed close does not stop the rest from being closed.
     */
    private static void closeCheckouts(Collection<ICheckout> checkouts) {
        for (ICheckout openCheckout : checkouts) {
            try {
                openCheckout.close();
            } catch (IOException e) {
                LOGGER.warn("Failed to close checkout {}", openCheckout, e);
            }
        }
    }
}
