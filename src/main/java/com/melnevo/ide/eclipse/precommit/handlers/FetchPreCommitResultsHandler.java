package com.melnevo.ide.eclipse.precommit.handlers;

import com.melnevo.ide.eclipse.IUiPreferences;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Toggles the fetching of pre-commit results from Melnevo.
 */
public class FetchPreCommitResultsHandler {

	@Execute
	public void execute(IUiPreferences uiPreferences) {
		uiPreferences.setFetchPreCommitResults(!uiPreferences.isFetchPreCommitResults());
	}

}
