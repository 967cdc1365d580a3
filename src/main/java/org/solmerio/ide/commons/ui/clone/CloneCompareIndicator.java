package org.solmerio.ide.commons.ui.clone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.solmerio.lib.commons.math.Range;

/**
 * The strip between the two texts of a {@link ClonePairEditor}: it connects the clone on the left with the clone on
 * the right by a band in the clone colour, following the lines as the texts scroll.
 */
class CloneCompareIndicator extends Canvas {

	/** The clone shown on the left. */
	private final CloneDataBase leftCloneData;

	/** The clone shown on the right. */
	private final CloneDataBase rightCloneData;

	/** The left text. */
	private StyledText leftText;

	/** The right text. */
	private StyledText rightText;

	/** Constructor. */
	public CloneCompareIndicator(Composite parent, int style, CloneDataBase leftCloneData,
			CloneDataBase rightCloneData) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.leftCloneData = leftCloneData;
		this.rightCloneData = rightCloneData;
		addPaintListener(this::paint);
	}

	/** Sets the left text. */
	public void setLeftText(StyledText leftText) {
		this.leftText = leftText;
	}

	/** Sets the right text. */
	public void setRightText(StyledText rightText) {
		this.rightText = rightText;
	}

	/**
	 * Returns the vertical pixel range of the clone's lines in the text: lower is the top of the first line, upper the
	 * bottom of the last, both shifted by the given offset (the text's top in the caller's coordinates).
	 */
	static Range determineCloneRange(CloneDataBase cloneData, StyledText text, int offset) {
		int top = text.getLinePixel(cloneData.getStartLineInElement());
		int bottom = text.getLinePixel(cloneData.getLastLineInElement() + 1);
		return new Range(top + offset, bottom + offset);
	}

	/** Draws the band from the left clone to the right clone. */
	private void paint(PaintEvent event) {
		int width = getClientArea().width;
		Range left = determineCloneRange(leftCloneData, leftText, getDisplay().map(leftText, this, 0, 0).y);
		Range right = determineCloneRange(rightCloneData, rightText, getDisplay().map(rightText, this, 0, 0).y);
		int[] band = { 0, (int) left.getLower(), width, (int) right.getLower(), width, (int) right.getUpper(), 0,
				(int) left.getUpper() };

		GC gc = event.gc;
		gc.setBackground(CloneStyleProvider.CLONE_COLOR);
		gc.fillPolygon(band);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawLine(band[0], band[1], band[2], band[3]);
		gc.drawLine(band[6], band[7], band[4], band[5]);
	}
}
