package com.melnevo.ide.testcoverage;

import org.solmerio.ide.commons.annotations.AnnotationBase;
import org.eclipse.jface.text.IDocument;

/**
 * Source code text annotation displaying test coverage information (e.g. it is
 * used to display test coverage information in the Java editor)
 */
public class TestCoverageAnnotation extends AnnotationBase {

	/** Creates a new instance that can be used as line annotation. */
	public TestCoverageAnnotation(String type, String text, IDocument document, int line) {
		setType(type);
		setText(text);
		int zeroBasedLine = line - 1;
		setPosition(document, zeroBasedLine, zeroBasedLine);
	}
}
