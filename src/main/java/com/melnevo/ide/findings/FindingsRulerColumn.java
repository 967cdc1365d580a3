/*
 * Draws a narrow editor ruler column that marks each line covered by findings markers with one or
 * two vertical bars. The public class passes every ruler column and ruler info call on to an inner
 * delegate built on the text ruler column base class, which does the real work. The delegate
 * listens to the annotation model it is given. On each model change it rebuilds a per-line count
 * of relevant marker annotations and asks for a redraw. Painting then reads that count for each
 * visible line, using a bar color read once from the findings marker annotation preference.
 */
package com.melnevo.ide.findings;

import java.util.Iterator;

import org.solmerio.lib.commons.collections.CounterSet;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.AbstractRulerColumn;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.IVerticalRulerInfoExtension;
import org.eclipse.jface.text.source.IVerticalRulerListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.rulers.AbstractContributedRulerColumn;

/**
 * Ruler column that shows Melnevo findings in the editor (in contrast to detailed information about findings that can
 * be shown using a tooltip, which is handled by {@link MultilineAnnotationHover}).
 */
public class FindingsRulerColumn extends AbstractContributedRulerColumn implements IVerticalRulerInfo, IVerticalRulerInfoExtension
{
	/** The width of a finding in the column. */
	private static final int SINGLE_ANNOTATION_WIDTH = 3;
	/** The space between two findings if two or more findings are present. */
	private static final int MULTI_ANNOTATION_SPACE_WIDTH = 1;
	/** The total width of the ruler column. */
	private static final int RULER_COLUMN_WIDTH = 2 * SINGLE_ANNOTATION_WIDTH + MULTI_ANNOTATION_SPACE_WIDTH;

	/**
	 * Java allows only one superclass, so this class cannot extend both the contributed column
	 * base and the text ruler column base; each call is passed on to this delegate.
	 */
	private final FindingsRulerColumnDelegate delegate = new FindingsRulerColumnDelegate();

	@Override
	public void setModel(IAnnotationModel model)
	{
		delegate.setModel(model);
	}

	@Override
	public void redraw()
	{
		delegate.redraw();
	}

	@Override
	public Control createControl(CompositeRuler parentRuler, Composite parentControl)
	{
		return delegate.createControl(parentRuler, parentControl);
	}

	@Override
	public Control getControl()
	{
		return delegate.getControl();
	}

	@Override
	public int getWidth()
	{
		return delegate.getWidth();
	}

	@Override
	public void setFont(Font font)
	{
		delegate.setFont(font);
	}

	@Override
	public IAnnotationHover getHover()
	{
		return delegate.getHover();
	}

	@Override
	public IAnnotationModel getModel()
	{
		return delegate.getModel();
	}

	@Override
	public void addVerticalRulerListener(IVerticalRulerListener listener)
	{
		delegate.addVerticalRulerListener(listener);
	}

	@Override
	public void removeVerticalRulerListener(IVerticalRulerListener listener)
	{
		delegate.removeVerticalRulerListener(listener);
	}

	@Override
	public int getLineOfLastMouseButtonActivity()
	{
		return delegate.getLineOfLastMouseButtonActivity();
	}

	@Override
	public int toDocumentLineNumber(int yCoordinate)
	{
		return delegate.toDocumentLineNumber(yCoordinate);
	}

	private class FindingsRulerColumnDelegate extends AbstractRulerColumn implements IAnnotationModelListener
	{
		/**
		 * Stays null until computeForeground first needs it, then holds that color from then on.
		 */
		private Color color;
		/**
		 * Maps zero-based document lines to the number of relevant findings covering them.
		 */
		private CounterSet<Integer> lineAnnotationCount = new CounterSet<>();

		public FindingsRulerColumnDelegate()
		{
			// The column is fixed at 7 pixels: two 3-pixel bars with a 1-pixel gap.
			setWidth(RULER_COLUMN_WIDTH);
		}

		@Override
		public void setModel(IAnnotationModel model)
		{
			// Unregister from the old model first; otherwise it would keep calling modelChanged
			// and overwrite the counts with its own annotations.
			if (getModel() != null)
			{
				getModel().removeAnnotationModelListener(this);
			}
			if (model != null)
			{
				model.addAnnotationModelListener(this);
			}
			super.setModel(model);
		}

		@Override
		public void modelChanged(IAnnotationModel model)
		{
			refreshLineToAnnotationCountMap(model.getAnnotationIterator());
			// The redraw is deferred because the model may not be connected to a document yet.
			queueRedraw();
		}

		private void refreshLineToAnnotationCountMap(Iterator<Annotation> iterator)
		{
			// A fresh set is built so that lines of removed annotations drop back to zero.
			lineAnnotationCount = new CounterSet<Integer>();
			while (iterator.hasNext())
			{
				Annotation annotation = iterator.next();
				if (!isRelevant(annotation))
				{
					continue;
				}

				MarkerAnnotation markerAnnotation = (MarkerAnnotation) annotation;
				IMarker marker = markerAnnotation.getMarker();
				// Marker line numbers are one-based, so 1 is subtracted to match the model lines
				// passed to paintLine.
				int startLine = marker.getAttribute(IMarker.LINE_NUMBER, -1) - 1;
				int endLine = marker.getAttribute(FindingsMarkerUtils.END_LINE_NUMBER_KEY, -1) - 1;

				for (int line = startLine; line <= endLine; line++)
				{
					lineAnnotationCount.inc(line);
				}
			}
		}

		private boolean isRelevant(Annotation annotation)
		{
			// Requiring MarkerAnnotation keeps the cast in refreshLineToAnnotationCountMap from
			// failing.
			return annotation.getType().equals("com.melnevo.ide.findingsMarker")
					&& annotation instanceof MarkerAnnotation;
		}

		protected int getCanvasStyle()
		{
			return SWT.NONE;
		}

		/**
		 * Queue a redraw. The document may not be available when the modelChanged event arrives, because the event
		 * arrives before the model and document are connected. If this occurs, AbstractRulerColumn.redraw() queues a
		 * request to draw.
		 */
		private void queueRedraw()
		{
			// asyncExec runs the redraw later on the UI thread, after the current event has
			// finished.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					redraw();
				}
			});
		}

		@Override
		protected void paintLine(GC gc, int modelLine, int widgetLine, int linePixel, int lineHeight)
		{
			int numberOfAnnotations = lineAnnotationCount.getValue(modelLine);

			// Lines without findings are left unpainted.
			if (numberOfAnnotations == 0)
			{
				return;
			}

			gc.setLineWidth(SINGLE_ANNOTATION_WIDTH);
			// Three or more findings still produce only two bars.
			gc.setForeground(computeForeground(modelLine));
			// the line is drawn centered on x
			int x = SINGLE_ANNOTATION_WIDTH / 2;
			// With integer division x is 1, so a 3-pixel-wide line covers pixels 0 to 2. A second
			// finding adds a bar at x 5, covering pixels 4 to 6, which exactly fills the 7-pixel
			// column.
			gc.drawLine(x, linePixel, x, linePixel + lineHeight);
			if (numberOfAnnotations > 1)
			{
				x += SINGLE_ANNOTATION_WIDTH + MULTI_ANNOTATION_SPACE_WIDTH;
				gc.drawLine(x, linePixel, x, linePixel + lineHeight);
			}
		}

		protected Color computeForeground(int line)
		{
			if (color == null)
			{
				color = readColorPreference();
			}
			return color;
		}

		private Color readColorPreference()
		{
			AnnotationPreference annotationPreference = EditorsUI.getAnnotationPreferenceLookup()
					.getAnnotationPreference("com.melnevo.ide.findingsMarker");
			// Needs the control to exist already, because the color is created on its display.
			return new Color(getControl().getDisplay(), annotationPreference.getColorPreferenceValue());
		}

		@Override
		public IAnnotationHover getHover()
		{
			// A new hover object is returned on every call.
			return new MultilineAnnotationHover();
		}
	}
}
