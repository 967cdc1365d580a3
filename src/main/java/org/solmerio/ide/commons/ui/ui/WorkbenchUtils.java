package org.solmerio.ide.commons.ui.ui;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Access to the active page and part of the workbench, and opening views. */
public final class WorkbenchUtils {

	/** No instances. */
	private WorkbenchUtils() {
	}

	/** Returns the active page of the workbench, or null if there is no window. */
	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchWindow window = getWindow();
		if (window == null) {
			return null;
		}
		return window.getActivePage();
	}

	/** Returns the active part of the active page, or null if there is none. */
	public static IWorkbenchPart getActiveWorkbenchPart() {
		IWorkbenchPage page = getActiveWorkbenchPage();
		if (page == null) {
			return null;
		}
		return page.getActivePart();
	}

	/**
	 * Shows and activates the view or e4 part with the given id (a view id or a part descriptor id), creating it if it
	 * is not open.
	 */
	public static void showView(String viewId) {
		getWindow().getService(EPartService.class).showPart(viewId, PartState.ACTIVATE);
	}

	/**
	 * Returns the active workbench window, or the first one while a shell that is no workbench window (e.g. a popup)
	 * is active.
	 */
	private static IWorkbenchWindow getWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			return workbench.getWorkbenchWindows()[0];
		}
		return window;
	}
}
