/*
 * Connects test coverage to the shared annotator base by building a TestCoverageAnnotationModel
 * for each document and file that the base hands it. Such a model loads coverage by scheduling
 * LoadTestCoverageJob whenever its annotations are updated. The TOAD hook is empty, so TOAD
 * editors get no coverage.
 */
package com.melnevo.ide.testcoverage;

import org.solmerio.ide.commons.annotations.AnnotationModelBase;
import org.solmerio.ide.commons.annotations.AnnotatorBase;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Test coverage annotator.
 */
public class TestCoverageAnnotator extends AnnotatorBase {

	/** Creates a new instance. */
	public TestCoverageAnnotator(IWorkbench workbench, boolean showAnnotations) {
		super(workbench, showAnnotations);
	}

	/** {@inheritDoc} */
	@Override
	protected void annotateToadEditor(IWorkbenchPart part, ITextEditor editor,
			IDocumentProvider documentProvider) {
		// TOAD not supported
	}

	/** {@inheritDoc} */
	@Override
	protected AnnotationModelBase getAnnotationModel(IDocument document,
			IFile file, AnnotatorBase annotator) {
		// Each call builds a new model, so every annotated file loads its own coverage.
		return new TestCoverageAnnotationModel(document, file, annotator);
	}

}
