/*
 * Opens the workspace resource behind the editor input of the active context menu in a browser by
 * submitting an OpenResourceInBrowserTask. canExecute and execute use the same lookup, so the
 * command is enabled exactly when execute would find a resource. Execute does nothing when the
 * lookup comes back empty.
 */
package com.melnevo.ide.eclipse.handlers;

import com.melnevo.ide.commons.mappings.tasks.OpenResourceInBrowserTask;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.eclipse.model.EclipseResource;
import com.melnevo.ide.eclipse.util.viewers.SelectionUtils;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.resources.IResource;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.ResourceUtil;

public class OpenEditorInputInBrowserHandler {

	private final IServiceRegistry serviceRegistry;
	private final ITaskExecutor taskExecutor;

	@Inject
	public OpenEditorInputInBrowserHandler(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
		// Resolved once at construction, so ITaskExecutor must already be registered.
		taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
	}

	@Execute
	public void execute(@Named("activeMenuEditorInput") ISelection selection) {
		getEditorInputResource(selection).ifPresent(this::doExecute);
	}

	@CanExecute
	public static boolean canExecute(@Named("activeMenuEditorInput") ISelection selection) {
		return getEditorInputResource(selection).isPresent();
	}

	private void doExecute(IResource resource) {
		// The Eclipse resource is wrapped in EclipseResource, the type the task takes.
		EclipseResource eclipseResource = new EclipseResource(resource);
		taskExecutor.execute(new OpenResourceInBrowserTask(serviceRegistry, eclipseResource));
	}

	/**
	 * Returns empty unless the selection holds exactly one element that is an IEditorInput backed
	 * by a workspace resource.
	 */
	private static Optional<IResource> getEditorInputResource(ISelection selection) {
		Object element = SelectionUtils.getSingleElement(selection).orElse(null);
		if (element == null) {
			return Optional.empty();
		}

		if (!(element instanceof IEditorInput)) {
			return Optional.empty();
		}

		IEditorInput editorInput = (IEditorInput) element;
		// ResourceUtil.getResource yields null for inputs that have no workspace resource, such as
		// external files, so ofNullable turns that case into empty.
		return Optional.ofNullable(ResourceUtil.getResource(editorInput));
	}
}
