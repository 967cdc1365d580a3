package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.lib.commons.assessment.ETrafficLightColor;

/**
 * A finding as tracked by the server over the history of a project: its id, assessment, the commit that introduced it
 * and, for clones, the locations of its siblings.
 */
public class TrackedFinding extends IndexFinding {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The id of the finding. */
	@JsonProperty("id")
	private final String id;

	/** The assessment of the finding. */
	@JsonProperty("assessment")
	private final ETrafficLightColor assessment;

	/** The commit that introduced the finding. */
	@JsonProperty("birthCommit")
	private final CommitDescriptor birthCommit;

	/** The locations of the siblings (clone findings), may be empty. */
	@JsonProperty("siblingLocations")
	private final ArrayList<ElementLocation> siblingLocations = new ArrayList<>();

	/** Constructor. */
	@JsonCreator
	public TrackedFinding(@JsonProperty("id") String id, @JsonProperty("groupName") String groupName,
			@JsonProperty("categoryName") String categoryName, @JsonProperty("message") String message,
			@JsonProperty("location") ElementLocation location,
			@JsonProperty("assessment") ETrafficLightColor assessment,
			@JsonProperty("birthCommit") CommitDescriptor birthCommit,
			@JsonProperty("siblingLocations") List<ElementLocation> siblingLocations) {
		super(groupName, categoryName, message, location);
		this.id = id;
		this.assessment = assessment;
		this.birthCommit = birthCommit;
		if (siblingLocations != null) {
			this.siblingLocations.addAll(siblingLocations);
		}
	}

	/** Returns the id of the finding. */
	public String getId() {
		return id;
	}

	/** Returns the assessment. */
	public ETrafficLightColor getAssessment() {
		return assessment;
	}

	/** Returns the commit that introduced the finding. */
	public CommitDescriptor getBirthCommit() {
		return birthCommit;
	}

	/** Returns whether the finding has sibling locations. */
	public boolean hasSiblings() {
		return !siblingLocations.isEmpty();
	}

	/** Returns the sibling locations. */
	public List<ElementLocation> getSiblingLocations() {
		return siblingLocations;
	}

	/** Returns id, message and location. */
	@Override
	public String toString() {
		return id + ": " + getMessage() + " @ " + getLocationString();
	}
}
