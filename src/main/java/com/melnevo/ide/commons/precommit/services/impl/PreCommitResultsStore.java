/*
 * Keeps the latest pre-commit result for each target slot in a concurrent map and tells registered
 * listeners when an analysis starts or finishes. invalidateResults marks a slot as loading, and
 * the two store methods replace that entry with a loaded or a failed result. After listeners hear
 * about a finished result, the findings cache is invalidated for every reported file on the slot's
 * pre-commit branch, so cached findings for those files get reloaded. Reads return the stored
 * entry or a fresh empty loaded result.
 */
package com.melnevo.ide.commons.precommit.services.impl;

import com.melnevo.ide.commons.findings.services.IFindingsCacheService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.PreCommitResult;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsListener;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsStore;
import com.melnevo.ide.commons.util.EventListenableBase;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PreCommitResultsStore extends EventListenableBase<IPreCommitResultsListener> implements IPreCommitResultsStore {

	private static final Logger LOGGER = LogManager.getLogger(PreCommitResultsStore.class);

	/**
	 * Map of last pre-commit results per check-in target.
	 */
	private final ConcurrentMap<TargetSlot, PreCommitResult> store = new ConcurrentHashMap<>();

	private final IFindingsCacheService findingsCache;

	public PreCommitResultsStore(IFindingsCacheService findingsCache) {
		this.findingsCache = findingsCache;
	}

	@Override
	public void invalidateResults(TargetSlot targetSlot) {
		LOGGER.debug("Invalidating pre-commit results for {}", targetSlot);
		// The loading marker overwrites any earlier result, so readers never see stale findings
		// while the new analysis runs.
		store.put(targetSlot, PreCommitResult.newLoading());

		notifyListeners(listener -> listener.preCommitAnalysisStarted(targetSlot));
	}

	@Override
	public void storeSuccessfulPreCommitResults(TargetSlot targetSlot,
												Collection<FindingUpdate> findingUpdates,
												Collection<UploadItem> filesWithChanges) {
		LOGGER.debug("Updating pre-commit results for {}: {}", targetSlot, findingUpdates);
		PreCommitResult findings = PreCommitResult.newLoaded(findingUpdates);
		// The result is stored before listeners are notified, so a listener that calls getResult
		// for this slot already sees the new findings.
		store.put(targetSlot, findings);

		notifyListeners(listener -> listener.preCommitAnalysisFinished(targetSlot, findings));

		// Cache invalidation runs after notification and uses the files sent for analysis, not the
		// files named in the finding updates.
		updateFindings(targetSlot, filesWithChanges);
	}

	@Override
	public void storeFailedPreCommitResults(TargetSlot targetSlot, Collection<UploadItem> uploadItems) {
		LOGGER.traceEntry(null, targetSlot, uploadItems);
		PreCommitResult findings = PreCommitResult.newFailed();
		store.put(targetSlot, findings);
		notifyListeners(listener -> listener.preCommitAnalysisFinished(targetSlot, findings));

		// Failed analyses still invalidate the cached findings of the uploaded files, just as
		// successful ones do.
		updateFindings(targetSlot, uploadItems);
		LOGGER.traceExit();
	}

	/**
	 * Each file is invalidated only on the slot's pre-commit branch; an empty collection changes
	 * nothing.
	 */
	private void updateFindings(TargetSlot targetSlot, Collection<UploadItem> filesWithChanges) {
		for (UploadItem uploadItem : filesWithChanges) {
			findingsCache.invalidate(uploadItem.getLocalResource(), targetSlot.getPreCommitBranch());
		}
	}

	@Override
	public Collection<TargetSlot> getStoredSlots() {
		// Returns the map's live key view, so later puts show up in the collection the caller
		// already holds.
		return store.keySet();
	}

	@Override
	public PreCommitResult getResult(TargetSlot targetSlot) {
		// The default is built on each call and never stored, so an unknown slot still does not
		// appear in getStoredSlots.
		return store.getOrDefault(targetSlot, PreCommitResult.newLoaded(Collections.emptyList()));
	}
}
