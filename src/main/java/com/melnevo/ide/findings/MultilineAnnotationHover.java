package com.melnevo.ide.findings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension2;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.AnnotationBag;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Implements a hover for annotations (error marker).
 * <p>
 * This class provides the capability of showing more than one annotation.
 * </p>
 */
public class MultilineAnnotationHover implements IAnnotationHover {

	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		List<Annotation> annotations = getAnnotationsForLine(sourceViewer, lineNumber);

		if (annotations == null) {
			return null;
		}

		if (annotations.size() != 1) {
			List<String> messages = new ArrayList<>();
			for (Annotation annotation : annotations) {
				String message = annotation.getText();
				if (!StringUtils.isEmpty(message)) {
					messages.add(message);
				}
			}

			if (messages.size() == 1) {
				return formatSingleMessage(messages.get(0));
			} else if (messages.size() > 1) {
				String lineBreak = "\n";
				if (isHtmlCapable(sourceViewer)) {
					lineBreak = "<br/>";
				}

				return formatMultipleMessages(messages, lineBreak);
			}
		} else {
			Annotation annotation = annotations.get(0);
			String message = annotation.getText();
			if (StringUtils.isEmpty(message) == false) {
				return formatSingleMessage(message);
			}
		}
		return null;
	}

	/**
	 * Detect whether the associated viewer is HTML capable.
	 * <p>
	 * See org.eclipse.jdt.internal.ui.text:
	 * <code>DelegatingAnnotationHover#getAnnotationHoverForAnnotation(Annotation)</code>.
	 * </p>
	 * 
	 * @return <code>true</code> if HTML is supported, <code>false</code> otherwise.
	 */
	private static boolean isHtmlCapable(ISourceViewer sourceViewer) {
		if (!(sourceViewer instanceof SourceViewer)) {
			return false;
		}

		Field field;
		try {
			field = SourceViewer.class.getDeclaredField("fAnnotationHover");

			field.setAccessible(true);
			Object annotationHoverInstanceObject = field.get(sourceViewer);

			Class<?> current = annotationHoverInstanceObject.getClass();
			do {
				if ("org.eclipse.jdt.internal.ui.text.HTMLAnnotationHover".equals(current.getCanonicalName())) {
					return true;
				}
				current = current.getSuperclass();
			} while (current != Object.class);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			return false;
		}

		return false;
	}

	/**
	 * Format the given list of messages.
	 */
	private static String formatMultipleMessages(List<String> messages, String lineBreak) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Multiple findings:");
		for (String message : messages) {
			buffer.append(lineBreak);
			buffer.append("- ");
			buffer.append(formatSingleMessage(message));
		}
		return buffer.toString();
	}

	private static String formatSingleMessage(String message) {
		return message.trim();
	}

	/**
	 * Get annotation model from viewer.
	 * <p>
	 * Takes folding into account by checking <code>ISourceViewerExtension2</code>. If folding is
	 * supported, we get the visual annotation model, which is the model adapted with additional
	 * annotations from folding.
	 * </p>
	 * 
	 * @see ISourceViewerExtension2#getVisualAnnotationModel()
	 */
	private static IAnnotationModel getAnnotationModel(ISourceViewer viewer) {
		if (viewer instanceof ISourceViewerExtension2) {
			ISourceViewerExtension2 extension = (ISourceViewerExtension2) viewer;
			return extension.getVisualAnnotationModel();
		}
		return viewer.getAnnotationModel();
	}

	/**
	 * Get all annotations for a <code>line</code> taking folding into account.
	 * 
	 * @see #getAnnotationModel(ISourceViewer)
	 */
	private static List<Annotation> getAnnotationsForLine(ISourceViewer viewer, int line) {
		IAnnotationModel model = getAnnotationModel(viewer);
		if (model == null) {
			return null;
		}
		IDocument document = viewer.getDocument();
		if (document == null) {
			return null;
		}

		List<Annotation> annotations = new ArrayList<>();
		Iterator<Annotation> annotationIterator = model.getAnnotationIterator();
		while (annotationIterator.hasNext()) {
			Annotation annotation = annotationIterator.next();
			Position position = model.getPosition(annotation);
			if (position != null && isRulerLine(position, document, line)) {
				if (annotation instanceof AnnotationBag) {
					// Annotations hidden by folding are grouped within an annotation bag.
					annotations.addAll(getAnnotationsFromAnnotationBag((AnnotationBag) annotation, model));
				} else if (includeAnnotation(annotation)) {
					annotations.add(annotation);
				}
			}
		}
		return annotations;
	}

	/**
	 * Returns <code>true</code> if <code>position</code> spans <code>line</code>.
	 */
	private static boolean isRulerLine(Position position, IDocument document, int line) {
		if (position.getOffset() > -1 && position.getLength() > -1) {
			try {
				if (line < document.getLineOfOffset(position.getOffset())) {
					return false;
				}
				if (line > document.getLineOfOffset(position.getOffset() + position.getLength())) {
					return false;
				}
			} catch (BadLocationException e) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Get all annotations from an annotation bag <code>bag</code> that don't have an empty message
	 * 
	 * @see #getAnnotationsForLine(ISourceViewer, int)
	 */
	private static List<Annotation> getAnnotationsFromAnnotationBag(AnnotationBag bag, IAnnotationModel model) {
		List<Annotation> annotations = new ArrayList<>();

		Iterator<Annotation> bagIterator = bag.iterator();
		while (bagIterator.hasNext()) {
			Annotation annotation = bagIterator.next();
			Position position = model.getPosition(annotation);
			if (position != null) {
				if (includeAnnotation(annotation)) {
					annotations.add(annotation);
				}
			}
		}
		return annotations;
	}

	/**
	 * Include only findings annotations without empty messages.
	 */
	private static boolean includeAnnotation(Annotation annotation) {
		if (isFindingAnnotation(annotation) && hasEmptyMessage(annotation) == false) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This relies on the type of the findings marker.
	 */
	private static boolean isFindingAnnotation(Annotation annotation) {
		if (annotation instanceof MarkerAnnotation
				&& ((MarkerAnnotation) annotation).getType().equals("com.melnevo.ide.findingsMarker")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean hasEmptyMessage(Annotation annotation) {
		return StringUtils.isEmpty(annotation.getText());
	}
}
