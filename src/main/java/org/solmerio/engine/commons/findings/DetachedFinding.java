package org.solmerio.engine.commons.findings;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.solmerio.engine.commons.findings.location.ElementLocation;

/** A finding that is not attached to an analysis result: its group, category, message and location. */
public class DetachedFinding implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The name of the finding group. */
	@JsonProperty("groupName")
	private final String groupName;

	/** The name of the finding category. */
	@JsonProperty("categoryName")
	private final String categoryName;

	/** The message. */
	@JsonProperty("message")
	private final String message;

	/** The location. */
	@JsonProperty("location")
	private final ElementLocation location;

	/** Constructor. */
	public DetachedFinding(String groupName, String categoryName, String message, ElementLocation location) {
		this.groupName = groupName;
		this.categoryName = categoryName;
		this.message = message;
		this.location = location;
	}

	/** Copy constructor. */
	public DetachedFinding(DetachedFinding other) {
		this(other.groupName, other.categoryName, other.message, other.location);
	}

	/** Returns the name of the finding group. */
	public String getGroupName() {
		return groupName;
	}

	/** Returns the name of the finding category. */
	public String getCategoryName() {
		return categoryName;
	}

	/** Returns the message. */
	public String getMessage() {
		return message;
	}

	/** Returns the location. */
	public ElementLocation getLocation() {
		return location;
	}

	/** Returns the location as a readable string. */
	public String getLocationString() {
		return String.valueOf(location);
	}
}
