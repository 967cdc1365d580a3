package com.melnevo.ide.commons.precommit.services;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.PreCommitResult;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.util.IEventListenable;

import java.util.Collection;

public interface IPreCommitResultsStore extends IPluginService, IEventListenable<IPreCommitResultsListener> {
	/**
	 * Notifies all listeners that the analysis for the given {@link TargetSlot} has started, clears any existing
	 * pre-commit results for that slot.
	 */
	void invalidateResults(TargetSlot targetSlot);

	void storeSuccessfulPreCommitResults(TargetSlot targetSlot, Collection<FindingUpdate> findingUpdates, Collection<UploadItem> filesWithChanges);

	void storeFailedPreCommitResults(TargetSlot targetSlot, Collection<UploadItem> uploadItems);

	/**
	 * Returns all slots for which there are created pre-commit results.
	 */
	Collection<TargetSlot> getStoredSlots();

	/**
	 * Returns the associated pre-commit results for this slot, or an empty result if there are no results.
	 */
	PreCommitResult getResult(TargetSlot targetSlot);
}
