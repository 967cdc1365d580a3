package org.solmerio.ide.commons.ui.clone;

import org.solmerio.lib.commons.math.Range;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/** Draws lines above and below the clone in a {@link StyledText} widget. */
class CloneBarPainter implements PaintListener {

	/** The clone data to paint. */
	private final CloneDataBase cloneData;

	/** The corresponding {@link StyledText} widget. */
	private final StyledText text;

	/** Constructor. */
	public CloneBarPainter(CloneDataBase cloneData, StyledText text) {
		this.cloneData = cloneData;
		this.text = text;
	}

	/** {@inheritDoc} */
	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		// A system color belongs to the display and must not be disposed here.
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		// Both bounds of the range are used as y coordinates in this widget, and each bar spans
		// the widget's full current width.
		Range range = CloneCompareIndicator.determineCloneRange(cloneData, text, 0);
		gc.drawLine(0, (int) range.getUpper(), text.getBounds().width, (int) range.getUpper());
		gc.drawLine(0, (int) range.getLower(), text.getBounds().width, (int) range.getLower());
	}
}
