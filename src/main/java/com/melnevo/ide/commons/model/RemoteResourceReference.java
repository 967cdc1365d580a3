/*
 * Holds an immutable pointer to a code resource on a remote server: server ID, project, optional
 * branch, uniform path and whether it is a folder. Callers build it through forFile or forFolder,
 * while Jackson builds it from JSON through the private annotated constructor, so both routes pass
 * the same null and code-path checks. Equality and hashing cover all five fields.
 */
package com.melnevo.ide.commons.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;
import java.util.Optional;

import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * A reference to a resource on a remote Melnevo instance.
 */
public final class RemoteResourceReference {

	/**
	 * These names serve both as the field annotations and as the constructor's parameter
	 * annotations, so a change here changes the JSON key for both reading and writing.
	 */
	protected static final String SERVER_ID_PROPERTY = "serverId";
	protected static final String MELNEVO_PROJECT_PROPERTY = "melnevoProject";
	protected static final String BRANCH_PROPERTY = "branch";
	protected static final String UNIFORM_PATH_PROPERTY = "uniformPath";
	protected static final String IS_FOLDER_PROPERTY = "isFolder";

	@JsonProperty(SERVER_ID_PROPERTY)
	private final String serverId;
	@JsonProperty(MELNEVO_PROJECT_PROPERTY)
	private final String melnevoProject;
	@JsonProperty(BRANCH_PROPERTY)
	private final String branch;
	@JsonProperty(UNIFORM_PATH_PROPERTY)
	private final UniformPath uniformPath;
	@JsonProperty(IS_FOLDER_PROPERTY)
	private final boolean isFolder;

	/**
	 * Sets the folder flag to false; the path itself is not checked for being a file.
	 */
	public static RemoteResourceReference forFile(
			String serverId,
			String melnevoProject,
			String branch,
			UniformPath uniformPath
	) {
		return new RemoteResourceReference(serverId, melnevoProject, branch, uniformPath, false);
	}

	public static RemoteResourceReference forFolder(
			String serverId,
			String melnevoProject,
			String branch,
			UniformPath uniformPath
	) {
		return new RemoteResourceReference(serverId, melnevoProject, branch, uniformPath, true);
	}

	/**
	 * Jackson passes each JSON property to the parameter with the matching name here.
	 */
	@JsonCreator
	private RemoteResourceReference(
			@JsonProperty(SERVER_ID_PROPERTY) String serverId,
			@JsonProperty(MELNEVO_PROJECT_PROPERTY) String melnevoProject,
			@JsonProperty(BRANCH_PROPERTY) String branch,
			@JsonProperty(UNIFORM_PATH_PROPERTY) UniformPath uniformPath,
			@JsonProperty(IS_FOLDER_PROPERTY) boolean isFolder
	) {
		// Server ID, project and path must be non-null and throw NullPointerException otherwise,
		// while branch is not checked.
		this.serverId = Objects.requireNonNull(serverId);
		this.melnevoProject = Objects.requireNonNull(melnevoProject);
		// A null branch means no branch, and getBranch turns it into an empty Optional.
		this.branch = branch;
		this.uniformPath = Objects.requireNonNull(uniformPath);
		this.isFolder = isFolder;

		// This runs after requireNonNull, so a null path fails with NullPointerException and a
		// path that is not a code path fails with IllegalArgumentException.
		if (!uniformPath.isCodePath()) {
			throw new IllegalArgumentException("Not a code resource");
		}
	}

	public String getServerId() {
		return serverId;
	}

	public String getMelnevoProject() {
		return melnevoProject;
	}

	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	public UniformPath getUniformPath() {
		return uniformPath;
	}

	public boolean isFolder() {
		return isFolder;
	}

	@Override
	public int hashCode() {
		return Objects.hash(serverId, melnevoProject, branch, uniformPath, isFolder);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		RemoteResourceReference that = (RemoteResourceReference) other;
		// Objects.equals treats two null branches as equal, so references that differ only by
		// lacking a branch still match.
		return Objects.equals(serverId, that.serverId)
				&& Objects.equals(melnevoProject, that.melnevoProject)
				&& Objects.equals(branch, that.branch)
				&& Objects.equals(uniformPath, that.uniformPath)
				&& isFolder == that.isFolder;
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
