package org.solmerio.ide.commons.annotations;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;

/**
 * An annotation model for the document of one file, attached to its editor by an {@link AnnotatorBase}. Subclasses
 * compute the annotations (possibly in the background) in {@link #updateAnnotations()}, add them to
 * {@link #annotations} and call {@link #fireModelChanged(AnnotationModelEvent)}. Annotations are not added or removed
 * from outside.
 */
public abstract class AnnotationModelBase implements IAnnotationModel {

	/** The file shown in the document. */
	protected final IFile file;

	/** The document that is annotated. */
	protected final IDocument document;

	/** The annotations; safe to fill from a background job while the editor reads them. */
	protected final Collection<AnnotationBase> annotations = new CopyOnWriteArrayList<>();

	/** The listeners, i.e. the editor's annotation model this one is attached to. */
	private final List<IAnnotationModelListener> listeners = new CopyOnWriteArrayList<>();

	/** Constructor; the annotator is the one that attaches this model to the editor. */
	protected AnnotationModelBase(IDocument document, IFile file, AnnotatorBase annotator) {
		this.document = document;
		this.file = file;
	}

	/** Computes the annotations of the file. */
	protected abstract void updateAnnotations();

	/** Informs the listeners about a change of the annotations. */
	protected void fireModelChanged(AnnotationModelEvent event) {
		for (IAnnotationModelListener listener : listeners) {
			if (listener instanceof IAnnotationModelListenerExtension) {
				((IAnnotationModelListenerExtension) listener).modelChanged(event);
			} else {
				listener.modelChanged(this);
			}
		}
	}

	/** Removes all annotations and tells the listeners, so the editor stops showing them. */
	protected void clearAnnotations() {
		annotations.clear();
		fireModelChanged(new AnnotationModelEvent(this, true));
	}

	/** {@inheritDoc} */
	@Override
	public void addAnnotationModelListener(IAnnotationModelListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			fireModelChanged(new AnnotationModelEvent(this, true));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void removeAnnotationModelListener(IAnnotationModelListener listener) {
		listeners.remove(listener);
	}

	/** The positions are fixed when the annotations are made, so there is nothing to connect. */
	@Override
	public void connect(IDocument document) {
		// positions are not tracked
	}

	/** See {@link #connect(IDocument)}. */
	@Override
	public void disconnect(IDocument document) {
		// positions are not tracked
	}

	/** Not supported: the annotations are computed by the model itself. */
	@Override
	public void addAnnotation(Annotation annotation, Position position) {
		throw new UnsupportedOperationException("Annotations are computed by " + getClass().getName());
	}

	/** Not supported: the annotations are computed by the model itself. */
	@Override
	public void removeAnnotation(Annotation annotation) {
		throw new UnsupportedOperationException("Annotations are computed by " + getClass().getName());
	}

	/** Returns the annotations that have a position in the document. */
	@Override
	public Iterator<Annotation> getAnnotationIterator() {
		return annotations.stream().filter(annotation -> annotation.getPosition() != null)
				.map(Annotation.class::cast).iterator();
	}

	/** {@inheritDoc} */
	@Override
	public Position getPosition(Annotation annotation) {
		if (annotation instanceof AnnotationBase && annotations.contains(annotation)) {
			return ((AnnotationBase) annotation).getPosition();
		}
		return null;
	}
}
