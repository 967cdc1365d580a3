/*
 * Submits an OpenRemoteResourceInBrowserTask for the remote resource reference in the active
 * selection. The task executor is resolved from the registry once, at construction.
 */
package com.melnevo.ide.eclipse.handlers;

import com.melnevo.ide.commons.mappings.tasks.OpenRemoteResourceInBrowserTask;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;

public class OpenRemoteResourceInBrowserHandler {

	private final IServiceRegistry serviceRegistry;
	private final ITaskExecutor taskExecutor;

	@Inject
	public OpenRemoteResourceInBrowserHandler(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
		// Because the lookup happens here, ITaskExecutor must be registered before the handler is
		// injected.
		taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) RemoteResourceReference remoteResource) {
		// There is no CanExecute method, so this runs whenever the injector can supply a
		// RemoteResourceReference as the active selection.
		taskExecutor.execute(new OpenRemoteResourceInBrowserTask(serviceRegistry, remoteResource));
	}
}
