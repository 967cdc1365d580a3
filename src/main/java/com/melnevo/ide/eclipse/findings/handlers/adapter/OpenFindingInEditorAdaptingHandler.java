/*
 * Passes AdaptingSelectionHandlerBase the e4 handler class OpenFindingInEditorHandler and the
 * element type Finding; all behaviour comes from that base.
 */
package com.melnevo.ide.eclipse.findings.handlers.adapter;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.eclipse.findings.handlers.OpenFindingInEditorHandler;
import com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase;

/**
 * Adapting {@linkplain IHandler selection handler} for {@link OpenFindingInEditorHandler}.
 *
 * @see com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase
 */
public class OpenFindingInEditorAdaptingHandler extends AdaptingSelectionHandlerBase<Finding> {

	public OpenFindingInEditorAdaptingHandler() {
		// Finding is the same type that the wrapped handler's execute method takes as its active
		// selection.
		super(OpenFindingInEditorHandler.class, Finding.class);
	}
}
