/*
 * Passes AdaptingSelectionHandlerBase the e4 handler class OpenFindingInBrowserHandler and the
 * element type Finding; all behaviour comes from that base.
 */
package com.melnevo.ide.eclipse.findings.handlers.adapter;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.eclipse.findings.handlers.OpenFindingInBrowserHandler;
import com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase;

/**
 * Adapting {@linkplain IHandler selection handler} for {@link OpenFindingInBrowserHandler}.
 *
 * @see com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase
 */
public class OpenFindingInBrowserAdaptingHandler extends AdaptingSelectionHandlerBase<Finding> {

	public OpenFindingInBrowserAdaptingHandler() {
		// Finding is the same type that the wrapped handler's execute method takes as its active
		// selection.
		super(OpenFindingInBrowserHandler.class, Finding.class);
	}
}
