package com.melnevo.ide.commons.precommit;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * Contains results from a pre-commit analysis.
 */
public final class PreCommitResult {

	private final ImmutableList<FindingUpdate> findingUpdates;

	private final boolean isLoaded;

	private PreCommitResult(Collection<FindingUpdate> findingUpdates, boolean isLoaded) {
		this.findingUpdates = ImmutableList.copyOf(findingUpdates);
		this.isLoaded = isLoaded;
	}

	/**
	 * @return true if the result is not available yet.
	 */
	public boolean isStillLoading() {
		return !isLoaded;
	}

	/**
	 * @return any finding updates that exist. Empty if loading is not finished yet, or if the loading failed.
	 */
	public Collection<FindingUpdate> getFindingUpdates() {
		return findingUpdates;
	}

	/**
	 * Creates a new result to indicate the loading of finding updates.
	 */
	public static PreCommitResult newLoading() {
		return new PreCommitResult(Collections.emptyList(), false);
	}

	/**
	 * Creates a successful result containing the given finding updates.
	 */
	public static PreCommitResult newLoaded(Collection<FindingUpdate> findingUpdates) {
		return new PreCommitResult(findingUpdates, true);
	}

	/**
	 * Creates a new result to indicate that loading finding updates failed.
	 */
	public static PreCommitResult newFailed() {
		return new PreCommitResult(Collections.emptyList(), true);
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

		PreCommitResult that = (PreCommitResult) other;
		if (Objects.equals(findingUpdates, that.findingUpdates) && isLoaded == that.isLoaded) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(findingUpdates, isLoaded);
	}

}
