package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

import org.solmerio.engine.commons.findings.DetachedFinding;
import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * A variant of {@link DetachedFinding} that carries an analysis timestamp and a
 * type ID.
 */
@ExportToTypeScript
public class IndexFinding extends DetachedFinding {

	/** ID used in serialization */
	private static final long serialVersionUID = 1L;

	/**
	 * Total ordering on elements that ensures that ordering just based on the ID is
	 * stable. Sorts by location, then by type ID, then by message.
	 */
	public static final Comparator<IndexFinding> STABLE_INDEX_FINDING_COMPARATOR = Comparator
			.comparing(IndexFinding::getLocationString).thenComparing(IndexFinding::getTypeId)
			.thenComparing(DetachedFinding::getMessage);

	/** Value used if no analysis timestamp is known. */
	public static final long NO_TIMESTAMP = -1;

	/** Separator to combine category and group to an identifier. */
	public static final String TYPE_ID_SEPARATOR = "/";

	/** Timestamp of the analysis this finding is from. */
	@JsonProperty("analysisTimestamp")
	private long analysisTimestamp = NO_TIMESTAMP;

	/**
	 * The type id of the finding, usually the category name concatenated with the
	 * group name.
	 */
	@JsonProperty("typeId")
	private final String typeId;

	/** Constructor to create a finding with a specified timestamp. */
	public IndexFinding(DetachedFinding finding, long analysisTimestamp) {
		super(finding);
		this.analysisTimestamp = analysisTimestamp;
		this.typeId = determineTypeId();
	}

	/**
	 * Constructor to create a finding with a specified timestamp and static type
	 * ID.
	 */
	public IndexFinding(DetachedFinding finding, long analysisTimestamp, String typeId) {
		super(finding);
		this.analysisTimestamp = analysisTimestamp;
		this.typeId = typeId;
	}

	/**
	 * Creates a real-time finding from a given detached finding. Real-time findings
	 * do not have a timestamp associated.
	 */
	public static IndexFinding asRealtimeFinding(DetachedFinding finding) {
		return new IndexFinding(finding, IndexFinding.NO_TIMESTAMP);
	}

	@JsonCreator
	public IndexFinding(@JsonProperty("groupName") String groupName, @JsonProperty("categoryName") String categoryName,
			@JsonProperty("message") String message, @JsonProperty("location") ElementLocation location) {
		super(groupName, categoryName, message, location);
		this.typeId = determineTypeId();
	}

	/** Determines the finding's type id. */
	private String determineTypeId() {
		return makeFindingTypeId(getCategoryName(), getGroupName());
	}

	/**
	 * Construct a finding's type id from its category name and group name.
	 * <p>
	 * This method must be used anywhere in the code base, where a finding's type id
	 * is built.
	 */
	public static String makeFindingTypeId(String category, String group) {
		return category + TYPE_ID_SEPARATOR + group;
	}

	/** Copy constructor. */
	public IndexFinding(IndexFinding other) {
		super(other);

		this.analysisTimestamp = other.analysisTimestamp;
		this.typeId = other.typeId;
	}

	/**
	 * Timestamp of the analysis this finding is from. The value represents
	 * milliseconds since 1970. {@link #NO_TIMESTAMP} is interpreted as unknown.
	 */
	public long getAnalysisTimestamp() {
		return analysisTimestamp;
	}

	/** Sets the findings timestamp */
	public void setAnalysisTimestamp(long timestamp) {
		this.analysisTimestamp = timestamp;
	}

	/** @see #typeId */
	public String getTypeId() {
		return typeId;
	}

	/** Returns true if this finding was added in real-time (i.e. no timestamp set). */
	public boolean isRealTime() {
		return analysisTimestamp == NO_TIMESTAMP;
	}
}
