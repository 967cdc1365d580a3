package com.melnevo.ide.commons.precommit;

import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;

import org.solmerio.engine.index.shared.CommitDescriptor;

/**
 * References a pre-commit slot at a certain position identified by the base commit.
 */
public final class UploadTarget {

	private final TargetSlot targetSlot;

	private final CommitDescriptor baseCommit;

	/**
	 * Creates and initializes a new upload target matching files against the given commit.
	 *
	 * @param targetSlot the slot to upload files to
	 * @param baseCommit the commit the files are matched against
	 */
	public UploadTarget(TargetSlot targetSlot, CommitDescriptor baseCommit) {
		this.targetSlot = Objects.requireNonNull(targetSlot);
		this.baseCommit = Objects.requireNonNull(baseCommit);
	}

	/**
	 * @return the target slot on the Melnevo server to upload data to
	 */
	public TargetSlot getTargetSlot() {
		return targetSlot;
	}

	/**
	 * @return the commit to match files against
	 */
	public CommitDescriptor getBaseCommit() {
		return baseCommit;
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

		UploadTarget that = (UploadTarget) other;
		if (Objects.equals(targetSlot, that.targetSlot) && Objects.equals(baseCommit, that.baseCommit)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(targetSlot, baseCommit);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
