package com.melnevo.ide.testcoverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.junit.jupiter.api.Test;

/** Tests where the test coverage toggle places the annotation of a covered or uncovered line. */
class TestCoverageAnnotationTest {

	/** The annotation type of uncovered lines. */
	private static final String UNCOVERED = "com.melnevo.ide.testCoverageMarker.uncovered";

	/** The annotation of a 1-based line spans the line with its line break; a line beyond the end has no place. */
	@Test
	void spansTheGivenLine() {
		IDocument document = new Document("int a;\nint bb;\nint ccc;");

		TestCoverageAnnotation annotation = new TestCoverageAnnotation(UNCOVERED, "Uncovered line", document, 2);
		assertEquals(new Position(7, 8), annotation.getPosition());

		assertNull(new TestCoverageAnnotation(UNCOVERED, "Uncovered line", document, 9).getPosition());
	}
}
