package com.melnevo.ide.commons.precommit.services;

import com.melnevo.ide.commons.precommit.PreCommitResult;
import com.melnevo.ide.commons.precommit.TargetSlot;

import java.util.EventListener;

public interface IPreCommitResultsListener extends EventListener {

	/**
	 * Called when the analysis for the given target has started and the UI should be updated such that the user knows.
	 * Note that there might not be calls of {@link #preCommitAnalysisStarted(TargetSlot)} and
	 * {@link #preCommitAnalysisFinished(TargetSlot, PreCommitResult)}, e.g. if the server can not be reached or there
	 * is no server or if there are no resources to be analyzed.
	 */
	void preCommitAnalysisStarted(TargetSlot upload);

	void preCommitAnalysisFinished(TargetSlot upload, PreCommitResult findings);

}
