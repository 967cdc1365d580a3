package com.melnevo.ide.commons.mappings;

import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;

import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * A resource reference that is mapped to a Melnevo uniform-path and a project in Melnevo.
 * <p>
 * The {@link #projectName} and the {@link #uniformPath}, when combined with the server part of the Melnevo server
 * address result in a full Melnevo URI.
 */
public final class MappedResource {

	private final String projectName;

	private final UniformPath uniformPath;

	/**
	 * Creates a new instance
	 *
	 * @param projectName
	 * 		a Melnevo project name
	 * @param uniformPath
	 * 		uniform path identifier of this resource
	 */
	public MappedResource(String projectName, UniformPath uniformPath) {
		this.uniformPath = uniformPath;
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

	public UniformPath getUniformPath() {
		return uniformPath;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		MappedResource that = (MappedResource) o;
		return Objects.equals(projectName, that.projectName) && Objects.equals(uniformPath, that.uniformPath);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return Objects.hash(projectName, uniformPath);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
