/*
 * Uploads the resources behind the active selection for pre-commit analysis by adapting each
 * selected element to an IResource and handing the list to the shared upload flow of the base
 * class.
 */
package com.melnevo.ide.eclipse.precommit.handlers;

import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.eclipse.util.viewers.SelectionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.resources.IResource;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.adapter.Adapter;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.viewers.ISelection;

public class UploadForPreCommitHandler extends UploadForPreCommitHandlerBase {

	/**
	 * Converts arbitrary selected objects, such as items of other views, into workspace resources.
	 */
	private final Adapter adapter;

	@Inject
	public UploadForPreCommitHandler(Adapter adapter, IServiceRegistry serviceRegistry) {
		super(serviceRegistry);
		this.adapter = adapter;
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) ISelection selection) {
		// Elements are adapted one by one, so the resulting list keeps the order and size of the
		// selection.
		Object[] elements = SelectionUtils.getElements(selection);
		List<IResource> selectedResources = Arrays.stream(elements)
				.map(element -> adapter.adapt(element, IResource.class)).collect(Collectors.toList());
		// Passes true for the fail flag, which is what sets this handler apart from the
		// project-wide handler that passes false.
		doExecute(selectedResources, true);
	}

}
