package org.solmerio.ide.commons.ui.selection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/** Picks elements from selections. */
public final class SelectionUtils {

	/** No instances. */
	private SelectionUtils() {
	}

	/**
	 * Returns the first element of a structured selection if it is of the given type, and null for any other selection
	 * or element.
	 */
	public static <T> T checkAndPickFirstSafe(ISelection selection, Class<T> type) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		Object first = ((IStructuredSelection) selection).getFirstElement();
		if (type.isInstance(first)) {
			return type.cast(first);
		}
		return null;
	}
}
