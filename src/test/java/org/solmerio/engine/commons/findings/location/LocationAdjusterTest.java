package org.solmerio.engine.commons.findings.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.engine.sourcecode.coverage.TestCoverageUtils;

/** Tests how locations and coverage move from the server's text of a file to the local text. */
class LocationAdjusterTest {

	/** The server's text. */
	private static final String SERVER = "a\nb\nc\nd\n";

	/** The local text: one line inserted at the top, line c changed. */
	private static final LocationAdjuster ADJUSTER = new LocationAdjuster(SERVER, "new\na\nb\nC\nd\n");

	/** A region moves with inserted lines and shrinks to its surviving lines; a vanished region is null. */
	@Test
	void movesRegions() {
		assertEquals(new TextRegionLocation("A.java", 4, 6, 2, 3),
				ADJUSTER.adjustLocation(new TextRegionLocation("A.java", 0, 2, 1, 2)));
		assertEquals(new TextRegionLocation("A.java", 6, 10, 3, 5),
				ADJUSTER.adjustLocation(new TextRegionLocation("A.java", 2, 6, 2, 4)));
		assertNull(ADJUSTER.adjustLocation(new TextRegionLocation("A.java", 4, 4, 3, 3)));
		assertEquals(new ElementLocation("A.java"), ADJUSTER.adjustLocation(new ElementLocation("A.java")));
	}

	/** Coverage lines move and vanished ones are dropped; coverage with no line left cannot be adjusted. */
	@Test
	void movesCoverage() {
		LineCoverageInfo adjusted = TestCoverageUtils.adjustCoverageInfo(
				new LineCoverageInfo(5, List.of(1, 3), List.of(2), List.of(4)), ADJUSTER, "test");
		assertEquals(List.of(2), adjusted.getFullyCoveredLines());
		assertEquals(List.of(3), adjusted.getPartiallyCoveredLines());
		assertEquals(List.of(5), adjusted.getUncoveredLines());
		assertNull(TestCoverageUtils.adjustCoverageInfo(new LineCoverageInfo(5, List.of(3), List.of(), List.of()),
				ADJUSTER, "test"));
	}
}
