package org.solmerio.ide.commons.ui.clone;

import org.solmerio.ide.commons.ui.swt.SWTUtils;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Provides a scroll model for a pair of clones.
 * <ol>
 * <li>Synchronizes scrolling between both texts.</li>
 * <li>Moves to first clone once loaded.</li>
 * </ol>
 */
class ClonePairScrollModel {

	/** When jumping to a clone, show two lines of context before. */
	private static final int NUMBER_OF_CONTEXT_LINES_BEFORE = 2;

	/** The text controls, set in {@link #setupScrollModel(StyledText, StyledText, CloneDataBase, CloneDataBase)}. */
	private final StyledText leftText, rightText;

	/** The clone data. */
	private final CloneDataBase leftCloneData;
	private final CloneDataBase rightCloneData;

	/**
	 * Sets up synchronized scrolling for the given texts and jumps to the clones.
	 */
	public static void setupScrollModel(StyledText leftText, StyledText rightText, CloneDataBase leftCloneData, CloneDataBase rightCloneData) {
		ClonePairScrollModel model = new ClonePairScrollModel(leftText, rightText, leftCloneData, rightCloneData);
		model.setupListeners();
		// The model is referenced only by the listeners registered here, which keep it alive.
		model.jumpToClone();
	}

	/** Private constructor, see {@link #setupScrollModel(StyledText, StyledText, CloneDataBase, CloneDataBase)}. */
	private ClonePairScrollModel(StyledText leftText, StyledText rightText, CloneDataBase leftCloneData, CloneDataBase rightCloneData) {
		this.leftText = leftText;
		this.rightText = rightText;
		this.leftCloneData = leftCloneData;
		this.rightCloneData = rightCloneData;
	}

	/** Jump to the clone as in the original files. */
	private void jumpToClone() {
		// Example: a clone starting at line 10 puts line 8 at the top, giving two lines of
		// context.
		int leftTopLine = leftCloneData.getStartLineInElement() - NUMBER_OF_CONTEXT_LINES_BEFORE;
		// Line index times line height gives a pixel position only if all lines have the same
		// height.
		leftText.setTopPixel(leftTopLine * leftText.getLineHeight());

		int rightTopLine = rightCloneData.getStartLineInElement() - NUMBER_OF_CONTEXT_LINES_BEFORE;
		rightText.setTopPixel(rightTopLine * rightText.getLineHeight());
	}

	/** Sets up listeners for scrolling. */
	private void setupListeners() {
		// Registered in both directions, so whichever side is scrolled drives the other.
		setupSynchronizedScrollAdapters(leftText, leftCloneData, rightText, rightCloneData);
		setupSynchronizedScrollAdapters(rightText, rightCloneData, leftText, leftCloneData);
	}

	/** Sets up scroll adapters to scroll the current clone in a StyledText. */
	private void setupSynchronizedScrollAdapters(StyledText sourceText, CloneDataBase sourceClone, StyledText targetText, CloneDataBase targetClone) {
		sourceText.getVerticalBar().addSelectionListener(new SynchronizedVerticalScrollAdapter(sourceText, sourceClone, targetText, targetClone));
		sourceText.getHorizontalBar().addSelectionListener(new SynchronizedHorizontalScrollAdapter(targetText));
	}

	/** Our own scroll adapter to provide synchronized scrolling. */
	private static class SynchronizedVerticalScrollAdapter extends SelectionAdapter {

		/** Source and target bars. */
		private final StyledText sourceText, targetText;

		/** Source and target clones. For in-clone scrolling. */
		private final CloneDataBase sourceClone, targetClone;

		/** Constructor. */
		public SynchronizedVerticalScrollAdapter(StyledText sourceText, CloneDataBase sourceClone, StyledText targetText, CloneDataBase targetClone) {
			this.sourceText = sourceText;
			this.sourceClone = sourceClone;
			this.targetText = targetText;
			this.targetClone = targetClone;
		}

		/**
		 * Aligns the view middles. Example: top pixel 300, height 200 and line height 20 give
		 * source middle line 20. If that maps to target line 50, target top is 50*20-100 = 900.
		 */
		@Override
		public void widgetSelected(SelectionEvent event) {
			// Take the current middle pixel of the source text.
			float sourcePosition = sourceText.getTopPixel() + sourceText.getSize().y / 2f;

			// Convert this to a middle line.
			float sourceMiddleLine = sourcePosition / sourceText.getLineHeight();

			// Get the current middle line in the target text to synchronize to.
			float targetMiddleLine = determineTargetMiddleLine(sourceMiddleLine);

			// Convert this back to pixels.
			float targetPosition = targetMiddleLine * targetText.getLineHeight();

			// Take the top pixel and move the target control there.
			targetText.setTopPixel((int) targetPosition - targetText.getSize().y / 2);
		}

		/** Computes the target middle line to scroll to based on the source middle line. */
		public float determineTargetMiddleLine(float sourceMiddleLine) {

			// Determine the boundaries of the clones and lines.
			int sourceTop = sourceClone.getStartLineInElement();
			int sourceBottom = sourceClone.getLastLineInElement();
			int targetTop = targetClone.getStartLineInElement();
			int targetBottom = targetClone.getLastLineInElement();

			// Determine line ratio.
			int sourceRange = sourceBottom - sourceTop;
			// Linear map of clone onto clone. Example: source 10..20 and target 30..50 map line 20
			// to 30+(20-10)*20/10 = 50. Lines outside the clone are extrapolated with the same
			// ratio.
			int targetRange = targetBottom - targetTop;

			// A source clone on one line has no range, so it maps line for line.
			if (sourceRange == 0) {
				return targetTop + sourceMiddleLine - sourceTop;
			}

			// Compute new middle line.
			return targetTop + (sourceMiddleLine - sourceTop) * targetRange / sourceRange;
		}
	}

	/** Our own scroll adapter to provide synchronized scrolling. */
	private class SynchronizedHorizontalScrollAdapter extends SelectionAdapter {

		/** The target text. */
		private final StyledText targetText;

		/** The text width of the target text in pixels, determined once. */
		private final int targetTextWidthPixels;

		/** Constructor. */
		public SynchronizedHorizontalScrollAdapter(StyledText target) {
			this.targetText = target;
			// Width is measured once here, so later changes to the target's content or font are
			// not reflected.
			this.targetTextWidthPixels = SWTUtils.getTextWidthInPixels(target);
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The source is the scroll bar this listener was added to in
			// setupSynchronizedScrollAdapters.
			ScrollBar scrollBar = (ScrollBar) e.getSource();

			// The cast avoids integer division. Example: selection 250 of range 0..1000 gives
			// 0.25, and with a target width of 800 it moves to pixel 200.
			float relativePosition = (float) scrollBar.getSelection() / (scrollBar.getMaximum() - scrollBar.getMinimum());
			targetText.setHorizontalPixel(Math.round(relativePosition * targetTextWidthPixels));
		}
	}
}
