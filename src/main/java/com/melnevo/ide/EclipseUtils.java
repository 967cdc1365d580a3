package com.melnevo.ide;

import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.prefs.ServerDetailsDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Helpers for the workbench: the active shell, the Melnevo property page and the server dialog. */
public class EclipseUtils {

	/** Id of the Melnevo property page of projects. */
	public static final String PROJECT_PROPERTY_PAGE_ID = "com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage";

	/** Returns the shell of the active workbench window, or the display's active shell. */
	public static Shell getActiveShell() {
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return Display.getDefault().getActiveShell();
	}

	/** Opens the Melnevo property page of the given project. */
	public static void openMelnevoProjectPreferencePage(IProject project) {
		PreferencesUtil.createPropertyDialogOn(getActiveShell(), project, PROJECT_PROPERTY_PAGE_ID, null, null)
				.open();
	}

	/** Opens the dialog for a new server; returns the entered server, or null if cancelled. */
	public static NamedServerDetails openServerDetailsDialog(String title) {
		return openServerDetailsDialog(new ServerDetailsDialog(getActiveShell(), title));
	}

	/**
	 * Opens the dialog for a new server, where the enabled flag can be changed only if allowed; returns the entered
	 * server, or null if cancelled.
	 */
	public static NamedServerDetails openServerDetailsDialog(String title, boolean allowToAddDisabledServer) {
		return openServerDetailsDialog(new ServerDetailsDialog(getActiveShell(), title, allowToAddDisabledServer));
	}

	/** Opens the given dialog and returns the entered server, or null if cancelled. */
	private static NamedServerDetails openServerDetailsDialog(ServerDetailsDialog dialog) {
		if (dialog.open() != Window.OK) {
			return null;
		}
		return new NamedServerDetails(dialog.getServerName(), dialog.getServerUrl(), dialog.getUsername(),
				dialog.getPassword(), dialog.isEnabled());
	}
}
