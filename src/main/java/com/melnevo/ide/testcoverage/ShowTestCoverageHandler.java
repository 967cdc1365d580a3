/*
 * Toggles test-coverage annotations from a command by flipping the command's toggle state and
 * passing the new state to the plug-in's annotator.
 */
package com.melnevo.ide.testcoverage;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.eclipse.util.swt.DisplayUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for the "show test coverage" action.
 */
public class ShowTestCoverageHandler extends AbstractHandler {

	/** {@inheritDoc} */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// toggleCommandState returns the previous state, so negating it gives the new one; for
		// example, previously off (false) gives enabled true.
		boolean enabled = !HandlerUtil.toggleCommandState(event.getCommand());
		TestCoverageAnnotator testCoverageAnnotator = MelnevoIDEActivator.getDefault().getTestCoverageAnnotator();
		if (testCoverageAnnotator != null) {
			testCoverageAnnotator.setAnnotationsVisible(enabled);
		} else {
			// A null annotator is reported with an error dialog run asynchronously on the display,
			// using its active shell.
			DisplayUtils.asyncExec(display -> MessageDialog.openError(display.getActiveShell(),
					"Error annotating test coverage",
					"Test coverage annotator not found. Please ensure that the Melnevo plug-in is enabled in Preferences > Startup and Shutdown"));
		}
		return null;
	}

}
