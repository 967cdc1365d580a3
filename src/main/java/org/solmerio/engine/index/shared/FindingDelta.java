package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The change of findings between two states: added, removed and those in changed code. */
public class FindingDelta implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The findings added. */
	@JsonProperty("addedFindings")
	private final ArrayList<TrackedFinding> addedFindings;

	/** The findings in changed code that existed before. */
	@JsonProperty("findingsInChangedCode")
	private final ArrayList<TrackedFinding> findingsInChangedCode;

	/** The findings removed. */
	@JsonProperty("removedFindings")
	private final ArrayList<TrackedFinding> removedFindings;

	/** Constructor. */
	@JsonCreator
	public FindingDelta(@JsonProperty("addedFindings") Collection<TrackedFinding> addedFindings,
			@JsonProperty("findingsInChangedCode") Collection<TrackedFinding> findingsInChangedCode,
			@JsonProperty("removedFindings") Collection<TrackedFinding> removedFindings) {
		this.addedFindings = copy(addedFindings);
		this.findingsInChangedCode = copy(findingsInChangedCode);
		this.removedFindings = copy(removedFindings);
	}

	/** Copies a collection that may be null into a list. */
	private static ArrayList<TrackedFinding> copy(Collection<TrackedFinding> findings) {
		if (findings == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(findings);
	}

	/** Returns the added findings. */
	public List<TrackedFinding> getAddedFindings() {
		return addedFindings;
	}

	/** Returns the findings in changed code. */
	public List<TrackedFinding> getFindingsInChangedCode() {
		return findingsInChangedCode;
	}

	/** Returns the removed findings. */
	public List<TrackedFinding> getRemovedFindings() {
		return removedFindings;
	}
}
