package com.melnevo.index.findings.calculation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.solmerio.engine.index.shared.TrackedFinding;

/** A list of findings with the counts that belong to the query that produced it. */
public class FindingsWithCount implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The findings. */
	@JsonProperty("findings")
	private final ArrayList<TrackedFinding> findings;

	/** The number of all findings that match the query. */
	@JsonProperty("totalFindingsCount")
	private final int totalFindingsCount;

	/** The number of added findings among them. */
	@JsonProperty("addedFindingsCount")
	private final int addedFindingsCount;

	/** The number of findings in changed code among them. */
	@JsonProperty("findingsInChangedCodeCount")
	private final int findingsInChangedCodeCount;

	/** Constructor. */
	@JsonCreator
	public FindingsWithCount(@JsonProperty("findings") List<TrackedFinding> findings,
			@JsonProperty("totalFindingsCount") int totalFindingsCount,
			@JsonProperty("addedFindingsCount") int addedFindingsCount,
			@JsonProperty("findingsInChangedCodeCount") int findingsInChangedCodeCount) {
		this.findings = new ArrayList<>(findings);
		this.totalFindingsCount = totalFindingsCount;
		this.addedFindingsCount = addedFindingsCount;
		this.findingsInChangedCodeCount = findingsInChangedCodeCount;
	}

	/** Returns the findings. */
	public List<TrackedFinding> getFindings() {
		return findings;
	}

	/** Returns the number of all findings that match the query. */
	public int getTotalFindingsCount() {
		return totalFindingsCount;
	}
}
