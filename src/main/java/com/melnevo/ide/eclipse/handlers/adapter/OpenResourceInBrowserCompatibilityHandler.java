/*
 * Connects OpenResourceInBrowserHandler to the single-resource compatibility selection base by
 * handing that handler's class to the superclass constructor.
 */
package com.melnevo.ide.eclipse.handlers.adapter;

import com.melnevo.ide.eclipse.handlers.OpenResourceInBrowserHandler;
import com.melnevo.ide.eclipse.util.handlers.SingleResourceCompabilitySelectionHandlerBase;

/** Compatibility handler for {@link OpenResourceInBrowserHandler}. */
public class OpenResourceInBrowserCompatibilityHandler extends SingleResourceCompabilitySelectionHandlerBase {
	/** Constructor. */
	public OpenResourceInBrowserCompatibilityHandler() {
		super(OpenResourceInBrowserHandler.class);
	}

}
