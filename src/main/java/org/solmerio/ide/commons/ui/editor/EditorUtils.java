package org.solmerio.ide.commons.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.texteditor.ITextEditor;

/** Helpers for editors: the workspace file they show, and jumping to a line. */
public final class EditorUtils {

	/** No instances. */
	private EditorUtils() {
	}

	/** Returns the workspace file shown by the editor, or null if it shows none. */
	public static IFile getEditorFile(IEditorPart editor) {
		return getEditorFile(editor.getEditorInput());
	}

	/** Returns the workspace file of the editor input, or null if it has none. */
	public static IFile getEditorFile(IEditorInput input) {
		return ResourceUtil.getFile(input);
	}

	/**
	 * Moves the cursor of a text editor to the start of the given 1-based line and reveals it. Editors without text and
	 * lines beyond the document's end are left as they are.
	 */
	public static void jumpToLine(IEditorPart editor, int line) {
		ITextEditor textEditor = Adapters.adapt(editor, ITextEditor.class);
		if (textEditor == null) {
			return;
		}
		IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		try {
			textEditor.selectAndReveal(document.getLineOffset(line - 1), 0);
		} catch (BadLocationException e) {
			// The line no longer exists locally.
		}
	}
}
