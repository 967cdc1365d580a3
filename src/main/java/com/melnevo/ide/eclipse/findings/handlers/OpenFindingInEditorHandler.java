/*
 * Opens the workspace file behind the selected finding in an editor on the given workbench page,
 * then jumps to the finding's first line. If the file is not in the workspace, nothing happens. If
 * the editor cannot be opened, the user gets a short error message.
 */
package com.melnevo.ide.eclipse.findings.handlers;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Named;

import org.solmerio.ide.commons.ui.editor.EditorUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class OpenFindingInEditorHandler {

	private final INotificationService notificationService;

	@Inject
	public OpenFindingInEditorHandler(IServiceRegistry serviceRegistry) {
		// Only the notification service is kept, because it is needed just for the failure
		// message.
		this.notificationService = serviceRegistry.getService(INotificationService.class);
	}

	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SELECTION) Finding finding, IWorkbenchPage page) {
		URI fileUri = finding.getLocalResource().toUri();
		// One location can map to several workspace files, for example through linked folders or
		// nested projects, and only the first is opened. With no match, the handler does nothing
		// and reports nothing.
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(fileUri);
		if (files.length > 0) {
			try {
				IEditorPart editor = IDE.openEditor(page, files[0]);
				// The jump happens only after the editor has opened, because it needs the returned
				// editor part.
				EditorUtils.jumpToLine(editor, finding.getFirstLine());
			} catch (PartInitException e) {
				// The user sees this fixed message; the exception itself is not passed on.
				notificationService.reportUserFriendlyError("Failed to open editor.");
			}
		}
	}
}
