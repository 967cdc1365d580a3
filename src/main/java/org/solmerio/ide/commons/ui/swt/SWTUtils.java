package org.solmerio.ide.commons.ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Small SWT helpers. */
public final class SWTUtils {

	/** No instances. */
	private SWTUtils() {
	}

	/** Creates a label with the given text. */
	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	/** Returns the width in pixels that the text needs to show its widest line unwrapped. */
	public static int getTextWidthInPixels(StyledText text) {
		return text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	}
}
