package org.solmerio.engine.index.baseline;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/** Data class containing the infos of a baseline, which is required to show baselines in the UI. */
@ExportToTypeScript
public class BaselineInfo implements Serializable, Comparable<BaselineInfo> {

	/** Version for object serialization */
	private static final long serialVersionUID = 1L;

	/** The name property for JSON */
	private static final String NAME_PROPERTY = "name";

	/** The description property for JSON */
	private static final String DESCRIPTION_PROPERTY = "description";

	/** The timestamp property for JSON */
	private static final String TIMESTAMP_PROPERTY = "timestamp";

	/** The name of the baseline. Unique identifier for it. */
	@JsonProperty(NAME_PROPERTY)
	private final String name;

	/**
	 * A free-form description of the baseline to enable the users to describe the purpose of its creation. Can be
	 * empty.
	 */
	@JsonProperty(DESCRIPTION_PROPERTY)
	private final String description;

	/** The timestamp of the commit, the baseline was created at. */
	@JsonProperty(TIMESTAMP_PROPERTY)
	private final long timestamp;

	/** Constructor for Jackson JSON deserialization */
	@JsonCreator
	public BaselineInfo(@JsonProperty(NAME_PROPERTY) String name,
						@JsonProperty(DESCRIPTION_PROPERTY) String description,
						@JsonProperty(TIMESTAMP_PROPERTY) long timestamp) {
		this.name = name;
		this.description = description;
		this.timestamp = timestamp;
	}

	/**
	 * Returns the name of the baseline.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns a description of the baseline.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the timestamp of the commit, the baseline was created at.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int compareTo(BaselineInfo other) {
		return Long.compare(this.timestamp, other.timestamp);
	}

	@Override
	public String toString() {
		return name + "@" + timestamp;
	}
}
