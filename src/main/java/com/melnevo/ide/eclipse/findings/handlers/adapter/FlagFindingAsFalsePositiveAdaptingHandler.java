/*
 * Passes AdaptingSelectionHandlerBase the e4 handler class FlagFindingAsFalsePositiveHandler and
 * the element type Finding; all behaviour comes from that base.
 */
package com.melnevo.ide.eclipse.findings.handlers.adapter;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.eclipse.findings.handlers.FlagFindingAsFalsePositiveHandler;
import com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase;

/**
 * Adapting {@linkplain IHandler selection handler} for {@link FlagFindingAsFalsePositiveHandler}.
 *
 * @see com.melnevo.ide.eclipse.util.handlers.AdaptingSelectionHandlerBase
 */
public class FlagFindingAsFalsePositiveAdaptingHandler extends AdaptingSelectionHandlerBase<Finding> {

	public FlagFindingAsFalsePositiveAdaptingHandler() {
		// Finding is the same type that the wrapped handler's execute method receives as its
		// active selection.
		super(FlagFindingAsFalsePositiveHandler.class, Finding.class);
	}
}
