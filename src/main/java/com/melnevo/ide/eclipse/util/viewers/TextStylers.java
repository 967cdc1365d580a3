package com.melnevo.ide.eclipse.util.viewers;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

/** Contains a set of useful stylers. */
public class TextStylers {

	/** Strikes out the text. */
	public static final StyledString.Styler STRIKEOUT = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.strikeout = true;
		}
	};

}
