package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

import org.solmerio.engine.service.shared.ServiceUtils;

/**
 * A commit on a branch, given by the branch name and the commit's timestamp (ms). The timestamp {@link #HEAD_TIMESTAMP}
 * stands for the latest commit on the branch. In service calls it reads {@code branch:timestamp} or
 * {@code branch:HEAD}.
 */
public class CommitDescriptor implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** Timestamp that stands for the head (latest commit) of a branch. */
	public static final long HEAD_TIMESTAMP = Long.MAX_VALUE;

	/** The name of the branch. */
	@JsonProperty("branchName")
	private final String branchName;

	/** The timestamp of the commit. */
	@JsonProperty("timestamp")
	private final long timestamp;

	/** Constructor. */
	@JsonCreator
	public CommitDescriptor(@JsonProperty("branchName") String branchName, @JsonProperty("timestamp") long timestamp) {
		this.branchName = branchName;
		this.timestamp = timestamp;
	}

	/** Returns the descriptor of the latest commit on the given branch. */
	public static CommitDescriptor latestOnBranch(String branchName) {
		return new CommitDescriptor(branchName, HEAD_TIMESTAMP);
	}

	/** Returns the name of the branch. */
	public String getBranchName() {
		return branchName;
	}

	/** Returns the timestamp of the commit. */
	public long getTimestamp() {
		return timestamp;
	}

	/** Returns the form used in service calls: {@code branch:timestamp} or {@code branch:HEAD}. */
	public String toServiceCallFormat() {
		String time;
		if (timestamp == HEAD_TIMESTAMP) {
			time = "HEAD";
		} else {
			time = Long.toString(timestamp);
		}
		if (branchName == null) {
			return time;
		}
		return branchName + ":" + time;
	}

	/** Returns the {@link #toServiceCallFormat()} encoded for a URL query parameter. */
	public String toEncodedQueryParam() {
		return ServiceUtils.encodeQueryParameter(toServiceCallFormat());
	}

	/** Returns the service call format. */
	@Override
	public String toString() {
		return toServiceCallFormat();
	}

	/** Equal if branch and timestamp are equal. */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CommitDescriptor)) {
			return false;
		}
		CommitDescriptor that = (CommitDescriptor) other;
		return timestamp == that.timestamp && Objects.equals(branchName, that.branchName);
	}

	/** Hash code of branch and timestamp. */
	@Override
	public int hashCode() {
		return Objects.hash(branchName, timestamp);
	}
}
