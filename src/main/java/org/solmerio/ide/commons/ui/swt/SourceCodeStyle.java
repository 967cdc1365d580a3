package org.solmerio.ide.commons.ui.swt;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.ETokenType.ETokenClass;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Colours source code by the class of its tokens: keywords bold purple, literals blue, comments green, everything
 * else black. The scanner assigns the token classes for each language, so one style serves all languages.
 */
public final class SourceCodeStyle {

	/** The style for all languages. */
	private static final SourceCodeStyle INSTANCE = new SourceCodeStyle();

	/** Colour of keywords. */
	private static final Color KEYWORD_COLOR = new Color(127, 0, 85);

	/** Colour of literals. */
	private static final Color LITERAL_COLOR = new Color(42, 0, 255);

	/** Colour of comments. */
	private static final Color COMMENT_COLOR = new Color(63, 127, 95);

	/** Colour of all other tokens. */
	private static final Color DEFAULT_COLOR = new Color(0, 0, 0);

	/** Only {@link #INSTANCE}. */
	private SourceCodeStyle() {
	}

	/** Returns the style for the given language. */
	public static SourceCodeStyle get(ELanguage language) {
		return INSTANCE;
	}

	/** Returns the style range for a token of the given type at the given offset and length. */
	public StyleRange getStyleRange(ETokenType tokenType, int offset, int length, Color background) {
		ETokenClass tokenClass = tokenType.getTokenClass();
		Color foreground = DEFAULT_COLOR;
		int fontStyle = SWT.NORMAL;
		if (tokenClass == ETokenClass.KEYWORD) {
			foreground = KEYWORD_COLOR;
			fontStyle = SWT.BOLD;
		} else if (tokenClass == ETokenClass.LITERAL) {
			foreground = LITERAL_COLOR;
		} else if (tokenClass == ETokenClass.COMMENT) {
			foreground = COMMENT_COLOR;
		}
		return new StyleRange(offset, length, foreground, background, fontStyle);
	}
}
