/*
 * Opens the workspace resource in the active selection in a browser: the resource is wrapped in
 * EclipseResource and handed to an OpenResourceInBrowserTask on the task executor.
 */
package com.melnevo.ide.eclipse.handlers;

import com.melnevo.ide.commons.mappings.tasks.OpenResourceInBrowserTask;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.eclipse.model.EclipseResource;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.resources.IResource;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;

public class OpenResourceInBrowserHandler {


	private final IServiceRegistry serviceRegistry;
	private final ITaskExecutor taskExecutor;

	@Inject
	public OpenResourceInBrowserHandler(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
		// Because the lookup happens here, ITaskExecutor must be registered before the handler is
		// injected.
		taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) IResource resource) {
		// The wrapping matches OpenEditorInputInBrowserHandler.doExecute, so both entry points
		// hand the task the same resource type.
		EclipseResource eclipseResource = new EclipseResource(resource);
		taskExecutor.execute(new OpenResourceInBrowserTask(serviceRegistry, eclipseResource));
	}
}
