package org.solmerio.ide.commons.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.part.EditorPart;

/** Base class for editors that only show their input: they are never dirty and never save. */
public abstract class ReadonlyEditorBase extends EditorPart {

	/** Nothing to save. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// read-only
	}

	/** Nothing to save. */
	@Override
	public void doSaveAs() {
		// read-only
	}

	/** Returns false: the input is never changed. */
	@Override
	public boolean isDirty() {
		return false;
	}

	/** Returns false: the input cannot be saved elsewhere. */
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
