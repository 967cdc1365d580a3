package com.melnevo.ide.eclipse.util.handlers;

import org.eclipse.core.resources.IResource;

/**
 * Bridges an e4 handler that takes a single {@link IResource} as selection to 3.x commands, whose selection may hold
 * any element that adapts to a resource (e.g. the elements of the Project Explorer).
 */
public abstract class SingleResourceCompabilitySelectionHandlerBase extends AdaptingSelectionHandlerBase<IResource> {

	/** Constructor. */
	protected SingleResourceCompabilitySelectionHandlerBase(Class<?> e4HandlerClass) {
		super(e4HandlerClass, IResource.class);
	}
}
