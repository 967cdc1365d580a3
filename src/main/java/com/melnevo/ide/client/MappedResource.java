package com.melnevo.ide.client;

import com.melnevo.ide.commons.precommit.PreCommitUtils;
import com.melnevo.ide.eclipse.IUiPreferences;

import java.util.Objects;

/**
 * Represents a resource in melnevo along with server connection details and branch. After instantiation, the server
 * is not directly contacted but the instance stores the data instead.
 */
public class MappedResource {

	private final String uniformPath;

	private final String projectName;

	private final String symbolicServerName;

	private String branch;

	/** Creates an instance. */
	public MappedResource(String uniformPath, String projectName, String branch, String symbolicServerName) {
		this.uniformPath = uniformPath;
		this.projectName = projectName;
		this.branch = branch;
		this.symbolicServerName = symbolicServerName;
	}

	/**
	 * Returns the melnevo uniformPath associated to this mapped resource
	 */
	public String getUniformPath() {
		return uniformPath;
	}

	/** Returns the Melnevo project associated with this resource. */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Returns the Melnevo branch associated with this resource.
	 */
	public String getBranch() {
		return branch;
	}

	/** Sets the branch name for this resource. */
	public void setBranch(String branch) {
		this.branch = branch;
	}

	/** Returns the associated properties of the Melnevo server. */
	public NamedServerDetails getServerDetails() {
		return MelnevoConnectionRegistry.getInstance().getServer(symbolicServerName);
	}

	/**
	 * Replaces the {@link #branch} with the pre-commit branch if fetching pre-commit results is enabled in the given
	 * preferences. <code>this </code> mapped resource is modified and returned.
	 */
	public MappedResource rewritePreCommitBranch(IUiPreferences uiPreferences) {
		if (uiPreferences.isFetchPreCommitResults()) {
			setBranch(PreCommitUtils.getPreCommitBranch(getServerDetails()));
		}
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MappedResource) {
			MappedResource other = (MappedResource) obj;
			return Objects.equals(projectName, other.projectName)
					&& Objects.equals(symbolicServerName, other.symbolicServerName)
					&& Objects.equals(uniformPath, other.uniformPath)
					&& Objects.equals(branch, other.branch);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(branch, projectName, symbolicServerName, uniformPath);
	}

	@Override
	public String toString() {
		return "MappedResource [uniformPath=" + uniformPath
				+ ", projectName=" + projectName
				+ ", symbolicServerName=" + symbolicServerName
				+ ", branch=" + branch
				+ "]";
	}
}
