/*
 * Runs as a background task that sends the locally changed and deleted files of one target slot to
 * a Melnevo server, waits for the server's finding delta, and keeps only findings located in those
 * uploaded files. run drives the sequence: it invalidates cached results and calls
 * uploadUploadItems, which uploads contents and removed paths, polls for the delta and converts it
 * into FindingUpdate objects; run then stores them and notifies the user. The items collection is
 * shared by the upload step and the later finding filter.
 */
package com.melnevo.ide.commons.precommit.tasks;

import com.melnevo.ide.commons.client.ServiceCallUtils;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.FindingUtils;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ETaskVisibility;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.UploadTarget;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsStore;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * A task that uploads locally changed files (UploadItems) to Melnevo for analysis and then stores the results from
 * the upload in a store.
 */
public class UploadUploadItemsTask extends TaskBase {

	private static final Logger LOGGER = LogManager.getLogger(UploadUploadItemsTask.class);

	private final UploadTarget target;
	/**
	 * Used by the upload, by extractFinding when matching findings to files, and by the results
	 * store calls; a finding whose path matches no item here is dropped.
	 */
	private final Collection<UploadItem> items;

	// Services to interact with the environment from this task
	private final IResourceResolutionService resourceResolutionService;
	/**
	 * Looked up once from the registry in the constructor; used to resolve the target slot's
	 * server id into connection details.
	 */
	private final IMelnevoServerManager serverManager;
	private final IMelnevoConnectorService connectorService;
	private final IPreCommitResultsStore preCommitResultsStore;
	private final INotificationService notificationService;

	/**
	 * Uploads pre-commit changes to Melnevo and fetches the pre-commit results.
	 *
	 * @param items The files that have been changed locally.
	 */
	public UploadUploadItemsTask(IServiceRegistry serviceRegistry, UploadTarget target,
								 Collection<UploadItem> items) {
		// The MessageFormat indices are swapped relative to argument order: {1} is the project id
		// and {0} the server id, so a slot for project p on server s yields the title "Fetching
		// pre-commit results for p @ s".
		super(target.getTargetSlot(),
				MessageFormat.format("Fetching pre-commit results for {1} @ {0}",
						target.getTargetSlot().getServerId(),
						target.getTargetSlot().getProjectId()),
				ETaskVisibility.OBVIOUS);
		this.target = target;
		this.items = items;

		resourceResolutionService = serviceRegistry.getService(IResourceResolutionService.class);
		serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
		connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
		preCommitResultsStore = serviceRegistry.getService(IPreCommitResultsStore.class);
		notificationService = serviceRegistry.getService(INotificationService.class);
	}

	@Override
	protected void run() {
		LOGGER.traceEntry(null, target, items);
		TargetSlot targetSlot = target.getTargetSlot();
		try {
			// Runs before any network call, so the invalidation happens even when the upload or
			// polling then fails.
			preCommitResultsStore.invalidateResults(targetSlot);
			Collection<FindingUpdate> findingUpdates = uploadUploadItems(target, items);
			// Cache upload results
			preCommitResultsStore.storeSuccessfulPreCommitResults(targetSlot, findingUpdates, items);
			notificationService.showPreCommitResultsAvailableInfo(targetSlot, findingUpdates);
		} catch (InterruptedException e) {
			LOGGER.catching(e);
			// An interrupt still records a failed result for the slot, but unlike a service error
			// it shows the user no message.
			preCommitResultsStore.storeFailedPreCommitResults(targetSlot, items);
			// Do not show the exception, fail silently
		} catch (ServiceCallException e) {
			LOGGER.catching(e);
			preCommitResultsStore.storeFailedPreCommitResults(targetSlot, items);
			// The exception's localized message is shown to the user after the failure is recorded
			// in the store.
			notificationService.reportUserFriendlyError(e.getLocalizedMessage());
		} finally {
			LOGGER.traceExit();
		}
	}

	/**
	 * Uploads the given files to Melnevo and retrieves the Finding Delta.
	 *
	 * @return The finding updates for the uploaded files.
	 */
	private Collection<FindingUpdate> uploadUploadItems(UploadTarget target, Collection<UploadItem> items)
			throws ServiceCallException, InterruptedException {
		TargetSlot targetSlot = target.getTargetSlot();
		String projectId = targetSlot.getProjectId();
		// Resolves the slot's server id by symbolic name, since server managers key servers by
		// NamedServerDetails.getSymbolicName.
		NamedServerDetails serverDetails = serverManager.getServer(targetSlot.getServerId());
		CommitDescriptor baseCommit = target.getBaseCommit();
		LOGGER.debug("Uploading pre-commit changes to {} @ {} for {}", projectId, serverDetails, baseCommit);
		// Both arguments come from the same items: updated items contribute path-to-content pairs,
		// removed items contribute bare paths, all sent in one call against the base commit.
		connectorService
				.uploadPreCommitData(serverDetails, projectId, baseCommit, computeUpdatedPaths(items),
						computeRemovedPaths(items));

		// The lambda returns an empty Optional while the server has no result; pollRepeatedly
		// receives it with an interval of 5 seconds, matching the log message. Interrupts and
		// ServiceCallExceptions from here propagate to run.
		FindingDelta delta = ServiceCallUtils.pollRepeatedly(() -> {
			LOGGER.debug("Attempting to fetch pre-commit results from {} @ {}", projectId, serverDetails);
			Optional<FindingDelta> result = connectorService.fetchPreCommitResult(serverDetails, projectId);
			if (result.isPresent()) {
				LOGGER.debug("Got pre-commit results");
			} else {
				LOGGER.debug("Got no pre-commit results yet; trying again in 5 seconds");
			}
			return result;
		}, 5, TimeUnit.SECONDS);

		return convertToFindingUpdates(delta);
	}

	/**
	 * Extract the finding deltas for uploaded files and local findings. Finding Updates that do not match the uploaded
	 * files are not extracted.
	 */
	private Collection<FindingUpdate> convertToFindingUpdates(FindingDelta delta) {
		// Each of the three delta lists maps to one FindingUpdate type: added findings become
		// ADDED, findings in changed code become MISSED, removed findings become REMOVED.
		Collection<FindingUpdate> addedFindingsInUpload =
				extractFindingUpdates(FindingUpdate.EType.ADDED,
						delta.getAddedFindings());
		Collection<FindingUpdate> findingsInChangedCodeInUpload =
				extractFindingUpdates(FindingUpdate.EType.MISSED,
						delta.getFindingsInChangedCode());
		Collection<FindingUpdate> removedFindingsInUpload =
				extractFindingUpdates(FindingUpdate.EType.REMOVED,
						delta.getRemovedFindings());

		// Set union of the three lists, so FindingUpdate values that are equal under their equals
		// method appear once in the result.
		return CollectionUtils
				.unionSet(addedFindingsInUpload, findingsInChangedCodeInUpload, removedFindingsInUpload);
	}

	/**
	 * Computes paths of updated and added files on remote using {@link IResourceResolutionService}.
	 */
	private Map<UniformPath, String> computeUpdatedPaths(Collection<UploadItem> uploadItems) {
		Map<UniformPath, String> updatedUniformPaths = new HashMap<>();

		// Only items flagged as updated are read; an item whose local contents cannot be read
		// (empty Optional) is not sent as an update.
		for (UploadItem uploadItem : CollectionUtils.filter(uploadItems, UploadItem::isUpdated)) {
			UniformPath uniformPath = uploadItem.getRemoteResource().getUniformPath();
			Optional<String> contents = resourceResolutionService.readContents(uploadItem.getLocalResource());

			if (contents.isPresent()) {
				// Keyed by the remote uniform path; if two updated items share a remote path, the
				// one iterated last wins.
				updatedUniformPaths.put(uniformPath, contents.get());
			}
		}
		return updatedUniformPaths;
	}

	/**
	 * Computes paths of removed files on remote.
	 */
	private static Set<UniformPath> computeRemovedPaths(Collection<UploadItem> uploadItems) {
		Set<UniformPath> removedUniformPaths = new HashSet<>();

		// Removed items send only their remote path and no contents, so no local read is needed,
		// which is why this method can be static.
		for (UploadItem uploadItem : CollectionUtils.filter(uploadItems, UploadItem::isRemoved)) {
			UniformPath uniformPath = uploadItem.getRemoteResource().getUniformPath();
			removedUniformPaths.add(uniformPath);
		}

		return removedUniformPaths;
	}

	/**
	 * Builds one FindingUpdate of the given type per tracked finding that extractFinding resolves;
	 * findings outside the uploaded files or that FindingUtils cannot convert are dropped, so the
	 * result can be shorter than the input.
	 */
	private Collection<FindingUpdate> extractFindingUpdates(
			FindingUpdate.EType change,
			Collection<TrackedFinding> trackedFindings) {

		Collection<FindingUpdate> findingUpdatesInUpload = new ArrayList<>();

		// find local findings for finding updates
		for (TrackedFinding trackedFinding : trackedFindings) {
			Optional<Finding> extractedFinding = extractFinding(trackedFinding);
			if (extractedFinding.isPresent()) {
				findingUpdatesInUpload.add(new FindingUpdate(change, extractedFinding.get()));
			}
		}

		return findingUpdatesInUpload;
	}

	/**
	 * Extract the original finding for this {@link TrackedFinding}. Returns an empty result if the finding does not
	 * belong to one of the uploaded files.
	 */
	private Optional<Finding> extractFinding(TrackedFinding trackedFinding) {

		// The server-side path is converted with UniformPathCompatibilityUtil so it can be
		// compared with equals against the UploadItem remote paths.
		UniformPath uniformPath =
				UniformPathCompatibilityUtil.convert(trackedFinding.getLocation().getUniformPath());

		// Linear scan of all items for each finding; findAny means that if several items share the
		// path, any one of them may be chosen.
		Optional<UploadItem> matchedUploadItem = items.stream()
				.filter(item -> item.getRemoteResource().getUniformPath().equals(uniformPath))
				.findAny();

		if (!matchedUploadItem.isPresent()) {
			return Optional.empty();
		}

		// The finding is built from the base commit's branch name and both the local and remote
		// resource of the matched item.
		Optional<Finding> finding = FindingUtils
				.extractFinding(trackedFinding, target.getBaseCommit().getBranchName(),
						matchedUploadItem.get().getLocalResource(),
						matchedUploadItem.get().getRemoteResource());
		if (!finding.isPresent()) {
			// A path match that still yields no finding is logged as a warning and returned empty,
			// so extractFindingUpdates skips it.
			LOGGER.warn("Could not extract finding from DTO: {}", trackedFinding);
		}
		return finding;
	}
}
