package org.solmerio.engine.sourcecode.coverage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The test coverage of the lines of one file (1-based line numbers) at a point in time. */
public class LineCoverageInfo implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The timestamp of the coverage (ms); negative if there is no coverage. */
	@JsonProperty("timestamp")
	private final long timestamp;

	/** The fully covered lines. */
	@JsonProperty("fullyCoveredLines")
	private final ArrayList<Integer> fullyCoveredLines;

	/** The partially covered lines. */
	@JsonProperty("partiallyCoveredLines")
	private final ArrayList<Integer> partiallyCoveredLines;

	/** The uncovered lines. */
	@JsonProperty("uncoveredLines")
	private final ArrayList<Integer> uncoveredLines;

	/** Constructor. */
	@JsonCreator
	public LineCoverageInfo(@JsonProperty("timestamp") long timestamp,
			@JsonProperty("fullyCoveredLines") Collection<Integer> fullyCoveredLines,
			@JsonProperty("partiallyCoveredLines") Collection<Integer> partiallyCoveredLines,
			@JsonProperty("uncoveredLines") Collection<Integer> uncoveredLines) {
		this.timestamp = timestamp;
		this.fullyCoveredLines = new ArrayList<>(fullyCoveredLines);
		this.partiallyCoveredLines = new ArrayList<>(partiallyCoveredLines);
		this.uncoveredLines = new ArrayList<>(uncoveredLines);
	}

	/** Returns the timestamp of the coverage. */
	public long getTimestamp() {
		return timestamp;
	}

	/** Returns the fully covered lines. */
	public List<Integer> getFullyCoveredLines() {
		return fullyCoveredLines;
	}

	/** Returns the partially covered lines. */
	public List<Integer> getPartiallyCoveredLines() {
		return partiallyCoveredLines;
	}

	/** Returns the uncovered lines. */
	public List<Integer> getUncoveredLines() {
		return uncoveredLines;
	}

	/** Returns the three line lists in one line of text. */
	public String toLineString() {
		return "fully covered: " + fullyCoveredLines + ", partially covered: " + partiallyCoveredLines
				+ ", uncovered: " + uncoveredLines;
	}
}
