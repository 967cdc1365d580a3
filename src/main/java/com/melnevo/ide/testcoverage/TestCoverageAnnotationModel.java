package com.melnevo.ide.testcoverage;

import java.text.SimpleDateFormat;

import org.solmerio.engine.commons.findings.location.LocationAdjuster;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.engine.sourcecode.coverage.TestCoverageUtils;
import org.solmerio.ide.commons.annotations.AnnotationModelBase;
import org.solmerio.ide.commons.annotations.AnnotatorBase;
import org.solmerio.lib.commons.assessment.Rating;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModelEvent;

/**
 * Adapts the {@link AnnotationModelBase} to the test coverage annotator.
 */
public class TestCoverageAnnotationModel extends AnnotationModelBase {

	/** DateFormat used to display the coverage age. */
	private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

	/** Type constant for uncovered lines */
	public static final String UNCOVERED_ID = "com.melnevo.ide.testCoverageMarker.uncovered";

	/** Type constant for partially covered lines */
	public static final String PARTIALLY_COVERED_ID = "com.melnevo.ide.testCoverageMarker.partiallyCovered";

	/** Type constant for fully covered lines */
	public static final String FULLY_COVERED_ID = "com.melnevo.ide.testCoverageMarker.fullyCovered";

	/**
	 * Creates a new instance.
	 */
	protected TestCoverageAnnotationModel(IDocument document, IFile file, AnnotatorBase annotator) {
		super(document, file, annotator);

	}

	/** {@inheritDoc} */
	@Override
	protected void updateAnnotations() {
		LoadTestCoverageJob.schedule(file, this);
	}

	/** Adds annotations for the given coverage information. */
	public void addAnnotations(LineCoverageInfo lineCoverage, String content) {
		lineCoverage = adjustCoverage(lineCoverage, content);
		String coverageAgeDifferenceInformation = " (coverage data from "
				+ new SimpleDateFormat(DATE_FORMAT).format(lineCoverage.getTimestamp());
		if (!compareWithLocalContent(content)) {
			coverageAgeDifferenceInformation += StringUtils.LINE_SEPARATOR
					+ " File has changed, coverage information shown may be outdated.";
		}
		coverageAgeDifferenceInformation += ")";

		for (int lineNumber : lineCoverage.getUncoveredLines()) {
			annotations.add(new TestCoverageAnnotation(UNCOVERED_ID,
					"Uncovered line" + coverageAgeDifferenceInformation, document, lineNumber));
		}
		for (int lineNumber : lineCoverage.getPartiallyCoveredLines()) {
			annotations.add(new TestCoverageAnnotation(PARTIALLY_COVERED_ID,
					"Partially covered line" + coverageAgeDifferenceInformation, document, lineNumber));
		}
		for (int lineNumber : lineCoverage.getFullyCoveredLines()) {
			annotations.add(new TestCoverageAnnotation(FULLY_COVERED_ID,
					"Fully covered line" + coverageAgeDifferenceInformation, document, lineNumber));
		}

		// notify listeners about the new annotations
		fireModelChanged(new AnnotationModelEvent(this, true));
	}

	/**
	 * The coverage data relates to the content in Melnevo, so the line numbers
	 * are adjusted to the local file. Returns the unadjusted coverage if no
	 * adjustment is possible.
	 */
	private LineCoverageInfo adjustCoverage(LineCoverageInfo lineCoverage, String content) {
		LineCoverageInfo adjustedCoverage = TestCoverageUtils.adjustCoverageInfo(lineCoverage,
				new LocationAdjuster(content, document.get()),
				"Adjusting coverage to local file format for path \"" + file.getFullPath().toString());
		if (adjustedCoverage == null) {
			return lineCoverage;
		}
		return adjustedCoverage;
	}

	/**
	 * Compares the hash of the content from Melnevo and the local content in the
	 * Document (file in the editor)
	 * 
	 * @return true if they match, else false
	 */
	private boolean compareWithLocalContent(String content) {
		String remoteHash = new Rating(content).getExpectedHashString();
		String localHash = new Rating(document.get()).getExpectedHashString();

		return remoteHash.equals(localHash);
	}

}
