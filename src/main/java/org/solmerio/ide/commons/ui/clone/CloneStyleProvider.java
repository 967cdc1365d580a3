/*
 * Renders one clone's file into a StyledText. It sets the text and font, then gives each file
 * token a background based on three checks: whether the token lies inside the clone's character
 * range, whether it is unique to one side, and whether it is on a gap line. After that it paints
 * whole-line backgrounds and adds line-number bullets. The gap lines are computed once and used by
 * both the token colouring and the line colouring.
 */
package org.solmerio.ide.commons.ui.clone;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.solmerio.ide.commons.ui.swt.SourceCodeStyle;
import org.solmerio.lib.commons.string.LineOffsetConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Display;

/** Highlights changed tokens in a {@link StyledText}. */
public class CloneStyleProvider {

	/** Background for syntax differences in a clone. */
	private static final Color CLONE_DIFF_COLOR = new Color(null, 255, 186, 123);

	/** Background for diffs in a gap in a clone. */
	private static final Color CLONE_DIFF_COLOR_GAP = new Color(null, 204, 160, 120);

	/** Color for elements that are not clones. */
	static final Color NONE_CLONE_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

	/** Background of clone elements. */
	static final Color CLONE_COLOR = new Color(null, 228, 243, 250);

	/**
	 * Sets the styled text data in the given StyledText.
	 */
	public static void setStyledText(CloneDataBase cloneData, Set<IToken> unique, StyledText text) {
		SourceCodeStyle style = SourceCodeStyle.get(cloneData.getLanguage());
		text.setText(cloneData.getFileContent());
		text.setFont(JFaceResources.getTextFont());

		LineOffsetConverter converter = new LineOffsetConverter(cloneData.getFileContent());
		// The clone data's line indices are zero-based, as setLineBackground shows, so they are
		// shifted by one for the converter. cloneEnd is the offset where the line after the last
		// clone line starts, minus one, which is the end of the last clone line.
		int cloneStart = converter.getOffset(cloneData.getStartLineInElement() + 1);
		int cloneEnd = converter.getOffset(cloneData.getLastLineInElement() + 2) - 1;

		// Compute set of gap lines.
		Set<Integer> gapLines = determineGapLines(cloneData);

		List<StyleRange> styleRanges = new ArrayList<StyleRange>();
		for (IToken token : cloneData.getFileTokens()) {
			// Every token in the file gets a style range, not only clone tokens. Tokens outside
			// the clone receive the non-clone background.
			styleRanges.add(determineStyleRange(token, cloneStart, cloneEnd, unique, gapLines, style));
		}

		text.setStyleRanges(styleRanges.toArray(new StyleRange[styleRanges.size()]));
		setLineBackground(text, cloneData, gapLines);
		addLineNumbers(text);
	}

	/** Adds line numbers to the StyledText. */
	private static void addLineNumbers(StyledText text) {
		// The digit count is 1 + floor(log10(lines)). For example, 250 lines give 1 + 2 = 3
		// digits.
		int lineNumberDigits = 1 + (int) Math.log10(text.getLineCount());

		GC gc = new GC(text.getDisplay());
		gc.setFont(text.getFont());
		// Two extra average character widths are reserved beyond the digits. For example, 3 digits
		// at 8 px per character give 8 * 5 = 40 px.
		int bulletWidth = gc.getFontMetrics().getAverageCharWidth() * (lineNumberDigits + 2);
		gc.dispose();

		StyleRange bulletStyleRange = new StyleRange();
		bulletStyleRange.metrics = new GlyphMetrics(0, 0, bulletWidth);
		bulletStyleRange.foreground = text.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
		for (int i = 0; i < text.getLineCount(); i++) {
			// Each line needs its own Bullet because the bullet carries its own number text. The
			// shared style range keeps the width and colour equal on all lines.
			Bullet bullet = new Bullet(ST.BULLET_TEXT, bulletStyleRange);
			bullet.text = Integer.toString(i + 1);
			text.setLineBullet(i, 1, bullet);
		}
	}

	/** Determines the styling for a token based on whether it's a clone or not. */
	private static StyleRange determineStyleRange(IToken token, int cloneStart, int cloneEnd, Set<IToken> unique, Set<Integer> gapLines, SourceCodeStyle style) {
		Color background = determineBackgroundColor(token, cloneStart, cloneEnd, unique, gapLines);
		return style.getStyleRange(token.getType(), token.getOffset(), token.getText().length(), background);
	}

	/** Computes the gap lines. */
	private static Set<Integer> determineGapLines(CloneDataBase cloneData) {
		Set<Integer> gapLines = new HashSet<Integer>();
		int startLine = cloneData.getStartLineInElement();
		for (int gap : cloneData.getGapPositions()) {
			gapLines.add(gap + startLine);
		}
		return gapLines;
	}

	/** Determines the correct coloring for a token. */
	private static Color determineBackgroundColor(IToken token, int cloneStart, int cloneEnd, Set<IToken> unique, Set<Integer> gapLines) {
		boolean inCloneBoundaries = token.getOffset() >= cloneStart && token.getOffset() + token.getText().length() <= cloneEnd;
		boolean inGap = gapLines.contains(token.getLineNumber());

		// A unique token inside the clone gets a diff colour, with a darker variant on gap lines.
		// A non-unique clone token on a gap line falls through to white, the same as a token
		// outside the clone.
		if (inCloneBoundaries) {
			if (unique.contains(token)) {
				if (inGap) {
					return CLONE_DIFF_COLOR_GAP;
				}
				return CLONE_DIFF_COLOR;
			} else if (!inGap) {
				return CLONE_COLOR;
			}
		}

		return NONE_CLONE_COLOR;
	}

	/**
	 * Sets the background for whole lines in an internal {@link StyledText}.
	 */
	private static void setLineBackground(StyledText text, CloneDataBase cloneData, Set<Integer> gapLines) {
		text.setLineBackground(0, cloneData.getStartLineInElement(), NONE_CLONE_COLOR);
		text.setLineBackground(cloneData.getStartLineInElement(), cloneData.getLastLineInElement() - cloneData.getStartLineInElement() + 1, CLONE_COLOR);
		text.setLineBackground(cloneData.getLastLineInElement() + 1, text.getLineCount() - cloneData.getLastLineInElement() - 1, NONE_CLONE_COLOR);

		// This runs after the bands so that gap lines end up white even though they lie inside the
		// clone band.
		for (int gapPos : gapLines) {
			text.setLineBackground(gapPos, 1, NONE_CLONE_COLOR);
		}
	}
}
