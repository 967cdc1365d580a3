/*
 * Builds a local Finding from a tracked finding delivered by the analysis server, binding it to
 * the given local and remote resource references. The finding's location must lie on the same
 * uniform path as the remote reference, its traffic-light color is mapped to an assessment, and
 * line numbers are read only from text-region locations. Any IllegalArgumentException raised on
 * the way, whether by these checks or by the Finding constructor, is logged and turned into an
 * empty result.
 */
package com.melnevo.ide.commons.findings;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.precommit.PreCommitUtils;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.lib.commons.assessment.ETrafficLightColor;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Utils for Findings. */
public class FindingUtils {

	private static final Logger LOGGER = LogManager.getLogger(FindingUtils.class);

	/**
	 * Extracts finding information from an
	 * {@link org.solmerio.engine.index.shared.TrackedFinding}.
	 */
	public static Optional<Finding> extractFinding(TrackedFinding findingDto, String baseBranch,
			ResourceReference localReference, RemoteResourceReference remoteReference) {
		LOGGER.traceEntry(null, findingDto, baseBranch, localReference, remoteReference);
		try {
			String id = findingDto.getId();
			EAssessment assessment = extractAssessmentFromColor(findingDto.getAssessment());
			String message = findingDto.getMessage();
			String group = findingDto.getGroupName();
			String category = findingDto.getCategoryName();
			// Checked before anything is built, so a finding reported for a different file is
			// rejected and yields an empty result.
			ElementLocation location = checkLocation(findingDto.getLocation(), remoteReference);

			// 0 marks a finding that is not line-based; locations other than text regions keep 0
			// for both lines.
			int firstLine = 0;
			int lastLine = 0;
			if (location instanceof TextRegionLocation) {
				TextRegionLocation textRegion = (TextRegionLocation) location;
				firstLine = textRegion.getRawStartLine();
				lastLine = textRegion.getRawEndLine();
			}

			if (PreCommitUtils.isPreCommitBranch(findingDto.getBirthCommit())) {
				// findings born in a pre-commit branch get no base branch
				baseBranch = null;
			}

			Finding finding = new Finding(id, assessment, message, group, category, baseBranch, firstLine, lastLine,
					localReference, remoteReference);
			return LOGGER.traceExit(Optional.of(finding));
		} catch (IllegalArgumentException e) {
			LOGGER.catching(e);
			return LOGGER.traceExit(Optional.empty());
		}
	}

	private static EAssessment extractAssessmentFromColor(ETrafficLightColor colorAssessment) {
		// Checked first because a switch on a null enum throws NullPointerException, which
		// extractFinding does not catch.
		Preconditions.checkArgument(colorAssessment != null, "Null assessment");
		switch (colorAssessment) {
		case RED:
			return EAssessment.RED;
		case YELLOW:
			return EAssessment.YELLOW;
		}
		// Colors other than RED and YELLOW fall through to here, so such findings come back empty
		// from extractFinding.
		throw new IllegalArgumentException("Unexpected assessment: " + colorAssessment);
	}

	private static ElementLocation checkLocation(ElementLocation location, RemoteResourceReference remoteReference) {
		UniformPath actualUniformPath = UniformPathCompatibilityUtil.convert(location.getUniformPath());
		UniformPath expectedUniformPath = remoteReference.getUniformPath();
		Preconditions.checkArgument(actualUniformPath.equals(expectedUniformPath),
				"Expected uniform path %s but was %s", expectedUniformPath, actualUniformPath);
		return location;
	}
}
