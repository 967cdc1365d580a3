package com.melnevo.ide.commons.precommit;

import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;

/**
 * References a pre-commit slot on a Melnevo server.
 */
public final class TargetSlot {

	private final String serverId;

	private final String projectId;

	/**
	 * @see PreCommitUtils#getPreCommitBranch(String)
	 */
	private final String preCommitBranch;

	/**
	 * Creates and initializes a new pre-commit slot reference to a pre-commit branch in a specific project on a specific
	 * server.
	 *
	 * @param serverId        identifies the server
	 * @param projectId       identifies the project on the server
	 * @param preCommitBranch identifies the branch on the server
	 */
	public TargetSlot(String serverId, String projectId, String preCommitBranch) {
		this.serverId = Objects.requireNonNull(serverId);
		this.projectId = Objects.requireNonNull(projectId);
		this.preCommitBranch = Objects.requireNonNull(preCommitBranch);
	}

	/**
	 * @return the (internal) ID of the server
	 */
	public String getServerId() {
		return serverId;
	}

	/**
	 * @return the (internal) ID of the project on the server
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * @return the name of the pre-commit branch on the server
	 */
	public String getPreCommitBranch() {
		return preCommitBranch;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}

		if (getClass() != other.getClass()) {
			return false;
		}

		TargetSlot that = (TargetSlot) other;
		if (Objects.equals(serverId, that.serverId)
				&& Objects.equals(projectId, that.projectId)
				&& Objects.equals(preCommitBranch, that.preCommitBranch)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(serverId, projectId, preCommitBranch);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
