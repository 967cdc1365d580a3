package com.melnevo.ide.findings;

import org.solmerio.ide.commons.ui.PartListenerBase;
import org.solmerio.ide.commons.ui.editor.EditorUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * {@link org.eclipse.ui.IPartListener2} that loads marker when an editor is opened.
 */
public class EditorPartListener extends PartListenerBase {

	@Override
	public void partOpened(IWorkbenchPartReference partReference) {
		IMarker marker = MarkerSelectionCache.getLastSelectedMarker();
		ITextEditor editor = getEditor(partReference);
		if (editor == null) {
			return;
		}

		IFile file = EditorUtils.getEditorFile(editor);
		if (file == null) {
			return;
		}

		LoadFindingMarkersJob.schedule(file, new MarkerJumpLocationFinder(marker));
	}

	/**
	 * Returns the editor associated with the given part reference, or null if it is none.
	 */
	private static ITextEditor getEditor(IWorkbenchPartReference partReference) {
		IWorkbenchPart part = partReference.getPart(false);
		if (part instanceof ITextEditor) {
			return (ITextEditor) part;
		}
		return null;
	}
}
