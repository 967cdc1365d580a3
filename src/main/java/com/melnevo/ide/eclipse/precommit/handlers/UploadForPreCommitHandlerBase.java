/*
 * Runs the pre-commit upload flow in two background stages with a user dialog between them.
 * doExecute wraps the given workspace resources and starts a CollectUploadItemsTask on the task
 * executor. On success, its callback moves to the UI thread, opens the staging dialog on the
 * collected session, and, if the user confirms, queues one UploadUploadItemsTask per upload target
 * in the edited session. On failure, the callback logs the error and shows its message to the
 * user. The registry, notification service and executor are resolved once at construction and
 * shared by both stages.
 */
package com.melnevo.ide.eclipse.precommit.handlers;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskCallback;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;
import com.melnevo.ide.commons.precommit.PreCommitSession;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.UploadTarget;
import com.melnevo.ide.commons.precommit.tasks.CollectUploadItemsTask;
import com.melnevo.ide.commons.precommit.tasks.UploadUploadItemsTask;
import com.melnevo.ide.eclipse.model.EclipseResource;
import com.melnevo.ide.eclipse.precommit.staging.UploadForPreCommitDialog;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class UploadForPreCommitHandlerBase {

	/**
	 * Receives the outcome of item collection, which arrives from the task executor and not
	 * necessarily on the UI thread.
	 */
	private final class CollectUploadItemsCallback implements ITaskCallback<PreCommitSession> {
		@Override
		public void success(PreCommitSession session) {
			// The dialog is an SWT widget, so it must be built on the display thread; asyncExec
			// queues it there instead of opening it from the callback's own thread.
			Display.getDefault().asyncExec(() -> {
				LOGGER.debug("Opening pre-commit staging dialog");
				UploadForPreCommitDialog dialog = new UploadForPreCommitDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), session);
				int exitCode = dialog.open();
				LOGGER.debug("Pre-commit staging dialog closed with exit code {}", exitCode);
				// Cancelling or closing the dialog in any other way ends the flow without
				// uploading anything.
				if (exitCode != Dialog.OK) {
					return;
				}
				// The upload uses the session as edited in the dialog, not the session that was
				// collected.
				PreCommitSession result = dialog.getResultAsSession();
				for (UploadTarget uploadTarget : result.getUploadTargets()) {
					Collection<UploadItem> uploadItems = result.getUploadItems(uploadTarget);
					// Each target gets its own task, so a session with three targets queues three
					// separate uploads.
					taskExecutor
							.execute(new UploadUploadItemsTask(serviceRegistry, uploadTarget, uploadItems));
				}
			});
		}

		@Override
		public void error(Throwable e) {
			// The full throwable goes to the log, while the user sees only its localized message.
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			notificationService.reportUserFriendlyError(e.getLocalizedMessage());
		}
	}

	private static final Logger LOGGER = LogManager.getLogger();
	private final IServiceRegistry serviceRegistry;
	private final INotificationService notificationService;
	private final ITaskExecutor taskExecutor;

	/**
	 * The services are looked up here, once, so subclasses only need to pass the registry up.
	 */
	public UploadForPreCommitHandlerBase(IServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
		this.notificationService = serviceRegistry.getService(INotificationService.class);
		this.taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
	}

	/**
	 * The flag is forwarded unchanged to the collection task, and the task's result is delivered
	 * to a new callback for each call.
	 */
	public void doExecute(List<? extends IResource> resources, boolean failOnNonMelnevoResources) {
		Set<IPhysicalResource> selectedResources = resources.stream().map(EclipseResource::new)
				.collect(Collectors.toSet());
		taskExecutor.execute(new CollectUploadItemsTask(serviceRegistry, selectedResources, failOnNonMelnevoResources,
				new CollectUploadItemsCallback()));
	}

}
