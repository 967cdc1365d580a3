/*
 * Passes AdaptingSelectionHandlerBase the e4 handler class FlagFindingAsToleratedHandler and the
 * element type Finding; all behaviour comes from that base.
 */
package com.melnevo.ide.eclipse.findings.handlers.adapter;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.eclipse.findings.handlers.FlagFindingAsToleratedHandler;
import com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase;

/**
 * Adapting {@linkplain IHandler selection handler} for {@link FlagFindingAsToleratedHandler}.
 *
 * @see com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase
 */
public class FlagFindingAsToleratedAdaptingHandler extends AdaptingSelectionHandlerBase<Finding> {

	public FlagFindingAsToleratedAdaptingHandler() {
		// Finding is the same type that the wrapped handler's execute method receives as its
		// active selection.
		super(FlagFindingAsToleratedHandler.class, Finding.class);
	}
}
