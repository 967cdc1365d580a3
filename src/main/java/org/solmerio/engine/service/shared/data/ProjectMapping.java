package org.solmerio.engine.service.shared.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** A prefix mapping worked out by the server: the local path prefix {@link #from} maps to {@link #to} in a project. */
public class ProjectMapping implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The local path prefix. */
	@JsonProperty("from")
	public final String from;

	/** The path prefix in the project. */
	@JsonProperty("to")
	public final String to;

	/** The id of the project. */
	@JsonProperty("projectId")
	public final String projectId;

	/** The full path, in the project, of the file that the mapping was worked out from. */
	@JsonProperty("fullFilePath")
	public final String fullFilePath;

	/** Constructor. */
	@JsonCreator
	public ProjectMapping(@JsonProperty("from") String from, @JsonProperty("to") String to,
			@JsonProperty("projectId") String projectId, @JsonProperty("fullFilePath") String fullFilePath) {
		this.from = from;
		this.to = to;
		this.projectId = projectId;
		this.fullFilePath = fullFilePath;
	}
}
