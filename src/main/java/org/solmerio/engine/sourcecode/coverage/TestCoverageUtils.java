package org.solmerio.engine.sourcecode.coverage;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.commons.findings.location.LocationAdjuster;

/** Helpers for line coverage. */
public class TestCoverageUtils {

	/** The logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Utility class. */
	private TestCoverageUtils() {
		// not instantiated
	}

	/**
	 * Moves the coverage's lines from the server's text to the local text; lines that vanished are dropped. Returns
	 * null (and logs the message) if the coverage has lines but none of them is left.
	 */
	public static LineCoverageInfo adjustCoverageInfo(LineCoverageInfo coverage, LocationAdjuster adjuster,
			String logMessage) {
		LineCoverageInfo adjusted = new LineCoverageInfo(coverage.getTimestamp(),
				adjust(coverage.getFullyCoveredLines(), adjuster),
				adjust(coverage.getPartiallyCoveredLines(), adjuster), adjust(coverage.getUncoveredLines(), adjuster));
		if (countLines(adjusted) == 0 && countLines(coverage) > 0) {
			LOGGER.warn("{}: no line of the coverage is left in the local text", logMessage);
			return null;
		}
		return adjusted;
	}

	/** Moves the lines and drops those that vanished. */
	private static List<Integer> adjust(List<Integer> lines, LocationAdjuster adjuster) {
		return lines.stream().map(adjuster::adjustLine).filter(line -> line > 0).collect(Collectors.toList());
	}

	/** Returns the number of lines with coverage information. */
	private static int countLines(LineCoverageInfo coverage) {
		return coverage.getFullyCoveredLines().size() + coverage.getPartiallyCoveredLines().size()
				+ coverage.getUncoveredLines().size();
	}
}
