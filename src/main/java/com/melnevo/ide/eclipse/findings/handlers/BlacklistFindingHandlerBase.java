/*
 * Asks the user for a rationale and, once the dialog is confirmed, submits a BlacklistFindingTask
 * for the selected finding to the task executor. Subclasses only fix the dialog title and the
 * blacklist type. The framework calls canExecute to decide enablement, which admits only findings
 * with a base branch, and calls execute to run the action.
 */
package com.melnevo.ide.eclipse.findings.handlers;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.tasks.BlacklistFindingTask;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskExecutor;

import javax.inject.Named;

import org.solmerio.engine.service.shared.data.EFindingBlacklistType;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for handlers that blacklist a {@link Finding}
 */
public class BlacklistFindingHandlerBase {

	/**
	 * Title, blacklist type and registry are fixed at construction and passed unchanged into every
	 * dialog and task this handler creates.
	 */
	private final String dialogTitle;
	private final EFindingBlacklistType blacklistType;
	private final IServiceRegistry serviceRegistry;
	private final ITaskExecutor taskExecutor;

	public BlacklistFindingHandlerBase(IServiceRegistry serviceRegistry, String dialogTitle,
			EFindingBlacklistType blacklistType) {
		this.dialogTitle = dialogTitle;
		this.blacklistType = blacklistType;
		this.serviceRegistry = serviceRegistry;
		// The executor is looked up once here, so the registry must already provide an
		// ITaskExecutor when the handler is created.
		this.taskExecutor = serviceRegistry.getService(ITaskExecutor.class);
	}

	@Execute
	public final void execute(@Named(IServiceConstants.ACTIVE_SELECTION) Finding finding, Shell shell) {
		// A null initial value and a null validator mean the text starts empty and any input is
		// accepted, including an empty string.
		InputDialog dialog = new InputDialog(shell, dialogTitle, "Rationale:", null, null);
		int choice = dialog.open();

		// Cancel or closing the dialog ends here, so no task is submitted.
		if (choice != Window.OK) {
			return;
		}

		String rationale = dialog.getValue();
		taskExecutor.execute(new BlacklistFindingTask(serviceRegistry, finding, rationale, blacklistType));
	}

	/**
	 * This method is static and reads only the selection, so enablement never depends on handler
	 * state.
	 */
	@CanExecute
	public static boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Finding finding) {
		return finding.getBaseBranch().isPresent();
	}
}
