package org.solmerio.ide.commons.ui.jface;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ListDialog;

/** Standard dialogs. */
public final class DialogUtils {

	/** No instances. */
	private DialogUtils() {
	}

	/**
	 * Lets the user pick one of the elements in a list dialog (on the UI thread) and returns it, or null if the dialog
	 * was cancelled or nothing was picked.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T showListDialog(List<T> elements, String message, String title, ILabelProvider labelProvider) {
		ListDialog dialog = new ListDialog(Display.getCurrent().getActiveShell());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		dialog.setLabelProvider(labelProvider);
		dialog.setInput(elements);
		if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
			return null;
		}
		return (T) dialog.getResult()[0];
	}
}
