package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * Provides a {@link CommitDescriptor} with additional information about
 * ancestors. Classical Git workflows allow more than one parent.
 */
@ExportToTypeScript
public class ParentedCommitDescriptor extends CommitDescriptor {

	/** ID used in serialization */
	private static final long serialVersionUID = 1L;

	/** Field used in JSON file */
	public static final String PARENT_COMMITS_PROPERTY = "parentCommits";

	/**
	 * The list of parent commits. The order in the list is significant: The first
	 * entry represents the first parent, the second entry the second parent, and so
	 * on. An empty list corresponds to a commit that is not based on any parent
	 * (e.g., the first commit of a repository or a shallow clone), a list with
	 * exactly one element corresponds to the classical case of a single-parent
	 * commit. Longer lists correspond to merge commits.
	 */
	@JsonProperty(PARENT_COMMITS_PROPERTY)
	private final List<CommitDescriptor> parentCommits = new ArrayList<>();

	/**
	 * Constructs a descriptor for a commit based on a descriptor for the underlying
	 * revision and a list of parent commits.
	 */
	public ParentedCommitDescriptor(CommitDescriptor commitDescriptor, List<CommitDescriptor> parentCommits) {
		super(commitDescriptor.getBranchName(), commitDescriptor.getTimestamp());
		insertParentCommits(parentCommits);
	}

	/**
	 * Constructs a descriptor for a commit based on a descriptor for the underlying
	 * revision and a varying number of parent commits.
	 */
	public ParentedCommitDescriptor(CommitDescriptor commitDescriptor, CommitDescriptor... parentCommits) {
		this(commitDescriptor, Arrays.asList(parentCommits));
	}

	/** Add all commits from a given list to the local list of parent commits. */
	private void insertParentCommits(List<CommitDescriptor> parentCommits) {
		// ensure that we don't have a newer commit as a parent
		for (CommitDescriptor parent : parentCommits) {
			CCSMAssert.isTrue(parent.getTimestamp() < this.getTimestamp(),
					() -> "Can't set newer commit (" + parent + ") as parent of older commit (" + this + ")");
			this.parentCommits.add(new CommitDescriptor(parent.getBranchName(), parent.getTimestamp()));
		}
	}

	/**
	 * Direct constructor; should use only when deserializing JSON-embedded
	 * representations.
	 *
	 * @param branchName branch name of this commit
	 * @param timestamp  timestamp of this commit
	 */
	@JsonCreator
	public ParentedCommitDescriptor(@JsonProperty("branchName") String branchName,
			@JsonProperty("timestamp") long timestamp,
			@JsonProperty(PARENT_COMMITS_PROPERTY) CommitDescriptor... parentCommits) {
		super(branchName, timestamp);
		insertParentCommits(Arrays.asList(parentCommits));
	}

	/**
	 * Copy constructor.
	 */
	public ParentedCommitDescriptor(ParentedCommitDescriptor commitDescriptor) {
		this(commitDescriptor, commitDescriptor.parentCommits);
	}

	/**
	 * All parent commits. The commit list is ordered by which the first entry is
	 * the "most important" parent. May be empty. The returned list is immutable.
	 */
	public UnmodifiableList<CommitDescriptor> getParentCommits() {
		return CollectionUtils.asUnmodifiable(parentCommits);
	}

	/** The first parent (might be null). */
	public CommitDescriptor getFirstParentCommit() {
		if (isStartCommit()) {
			return null;
		}
		return parentCommits.get(0);
	}

	/**
	 * All but the first parent. Might be empty list. The returned list is
	 * immutable.
	 */
	public UnmodifiableList<CommitDescriptor> getOtherParentCommits() {
		if (isStartCommit()) {
			return CollectionUtils.asUnmodifiable(Collections.emptyList());
		}
		return CollectionUtils.asUnmodifiable(parentCommits.subList(1, parentCommits.size()));
	}

	/** Returns whether this commit is a merge commit. */
	public boolean isMergeCommit() {
		return parentCommits.size() > 1;
	}

	/**
	 * Returns true if the commit is the first commit of a branch and thereby does
	 * have no parents.
	 */
	public boolean isStartCommit() {
		return parentCommits.isEmpty();
	}

	/** Debug string including parents. */
	public String toStringWithParents() {
		StringBuilder builder = new StringBuilder();
		builder.append(this);
		parentCommits.forEach(parent -> builder.append(" parent:").append(parent));
		return builder.toString();
	}
}
