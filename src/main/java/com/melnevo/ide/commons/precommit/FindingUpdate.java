package com.melnevo.ide.commons.precommit;

import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.findings.Finding;

import java.util.Objects;

/**
 * An update to a finding.
 */
public final class FindingUpdate {

	/**
	 * Indicates how the finding has changed.
	 */
	public enum EType {
		/**
		 * The finding is new.
		 */
		ADDED,

		MISSED,

		REMOVED
	}

	private final EType change;

	private final Finding updatedFinding;

	/**
	 * Creates and initializes a new finding update.
	 *
	 * @param change          Indicates how the finding changed.
	 * @param updatedFinding  The finding with its latest details.
	 */
	public FindingUpdate(EType change, Finding updatedFinding) {
		this.change = Objects.requireNonNull(change);
		this.updatedFinding = Objects.requireNonNull(updatedFinding);
	}

	/**
	 * Returns how the finding changed.
	 */
	public EType getType() {
		return change;
	}

	/**
	 * @return the finding with its latest details.
	 */
	public Finding getUpdatedFinding() {
		return updatedFinding;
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

		FindingUpdate that = (FindingUpdate) other;
		if (Objects.equals(change, that.change) && Objects.equals(updatedFinding, that.updatedFinding)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(change, updatedFinding);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
