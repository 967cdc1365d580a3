/*
 * Toggles whether findings are shown. Turning it off clears every findings marker in the workspace
 * and posts a notice in the findings view. Turning it on clears that notice and schedules a
 * marker-loading job for each open text editor.
 */
package com.melnevo.ide.findings;

import com.melnevo.ide.findings.view.FindingsMarkerView;
import com.melnevo.ide.findings.view.OpenServerPreferencesHandler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This command toggles the display of findings on/off.
 */
public class ShowFindingsHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// toggleCommandState returns the state from before the flip, so a previous true means
		// findings are now off.
		boolean isNowEnabled = !HandlerUtil.toggleCommandState(event.getCommand());

		OpenServerPreferencesHandler.updateMelnevoConnectionStatus();

		if (!isNowEnabled) {
			FindingsMarkerUtils.removeAllMarkers(ResourcesPlugin.getWorkspace().getRoot());
			FindingsMarkerView.setErrorMessage(
					"Fetching findings is disabled.\nUse \"Melnevo -> Fetch Findings from Melnevo Server\" to activate it.");
			return null;
		}

		FindingsMarkerView.removeErrorMessage();
		IEditorReference[] editors = HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage()
				.getEditorReferences();
		for (IEditorReference editorReference : editors) {
			// Passing false skips restoring editors that are not yet loaded; those return null and
			// fail the instanceof check.
			IEditorPart editor = editorReference.getEditor(false);
			if (editor instanceof ITextEditor) {
				LoadFindingMarkersJob.scheduleJobForEditor((ITextEditor) editor);
			}
		}

		return null;
	}
}
