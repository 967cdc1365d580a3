/*
 * Pairs a non-null ResourceReference with an optional branch name. The branch is stored as given,
 * possibly null, and getBranch returns it as an Optional.
 */
package com.melnevo.ide.commons.model;

import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;
import java.util.Optional;

/**
 * References a resource together with an optional VCS (version control system) branch.
 */
public class VcsResourceReference {

	private final ResourceReference resource;
	private final String branch;

	public VcsResourceReference(ResourceReference resource, String branch) {
		this.resource = Objects.requireNonNull(resource);
		// Null is allowed here and means no branch.
		this.branch = branch;
	}

	public ResourceReference getResource() {
		return resource;
	}

	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	@Override
	public int hashCode() {
		// Both the resource and the branch are used, so the same resource on different branches
		// counts as a different reference in hash-based collections.
		return Objects.hash(resource, branch);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		VcsResourceReference that = (VcsResourceReference) other;
		return Objects.equals(resource, that.resource)
				&& Objects.equals(branch, that.branch);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}


}
