package org.solmerio.ide.commons.ui.swt;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Control;

/** Helpers for controls in a composite with a {@link org.eclipse.swt.layout.FormLayout}. */
public final class FormLayoutUtils {

	/** No instances. */
	private FormLayoutUtils() {
	}

	/**
	 * Lays out three controls of one parent side by side over its full height: the separator with the given width in
	 * the middle, the left and right controls sharing the rest equally.
	 */
	public static void layoutHorizontallyWithSeparatorControl(Control left, Control separator, Control right,
			int separatorWidth) {
		FormData separatorData = fullHeight();
		separatorData.left = new FormAttachment(50, -separatorWidth / 2);
		separatorData.width = separatorWidth;
		separator.setLayoutData(separatorData);

		FormData leftData = fullHeight();
		leftData.left = new FormAttachment(0);
		leftData.right = new FormAttachment(separator);
		left.setLayoutData(leftData);

		FormData rightData = fullHeight();
		rightData.left = new FormAttachment(separator);
		rightData.right = new FormAttachment(100);
		right.setLayoutData(rightData);
	}

	/** Returns form data attached to the top and bottom of the parent. */
	private static FormData fullHeight() {
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		return data;
	}
}
