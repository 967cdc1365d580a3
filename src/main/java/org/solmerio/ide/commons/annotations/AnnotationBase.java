package org.solmerio.ide.commons.annotations;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

/** An annotation of an {@link AnnotationModelBase}, which knows its own position in the document. */
public abstract class AnnotationBase extends Annotation {

	/** The position in the document, null if the lines do not exist in it. */
	private Position position;

	/** Places the annotation over the given 0-based lines, both inclusive. */
	protected void setPosition(IDocument document, int startLine, int endLine) {
		try {
			int offset = document.getLineOffset(startLine);
			int end = document.getLineOffset(endLine) + document.getLineLength(endLine);
			position = new Position(offset, end - offset);
		} catch (BadLocationException e) {
			position = null;
		}
	}

	/** Returns the position in the document, or null if the lines of the annotation are not in it. */
	public Position getPosition() {
		return position;
	}
}
