package com.melnevo.ide.commons.mappings;

import com.google.common.base.Preconditions;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.mappings.util.MappingFailure;

import java.util.Objects;
import java.util.Optional;

/**
 * A result object for mapping operations that holds an error state.
 */
public final class MappingResult {
	/**
	 * An error object describing why the mapping operation failed
	 */
	private final MappingFailure mappingFailure;

	/**
	 * A result object holding a resolved {@link MappedResource} entity, or NULL if this result holds an error.
	 */
	private final MappedResource mappedResource;

	/** Creates a success result. */
	public static MappingResult success(MappedResource mappedResource) {
		return new MappingResult(null, mappedResource);
	}

	/** Creates a failure result. */
	public static MappingResult failure(MappingFailure mappingFailure) {
		return new MappingResult(mappingFailure, null);
	}

	private MappingResult(MappingFailure mappingFailure, MappedResource mappedResource) {
		Preconditions.checkArgument((mappingFailure == null) == (mappedResource != null),
				"Only one argument may be null");
		this.mappingFailure = mappingFailure;
		this.mappedResource = mappedResource;
	}

	/**
	 * Returns the a failure, if one occurred during the attempted mapping operation.
	 */
	public Optional<MappingFailure> getMappingFailure() {
		return Optional.ofNullable(mappingFailure);
	}

	/**
	 * Returns the mapping, if one was successfully found.
	 */
	public Optional<MappedResource> getMappedResource() {
		return Optional.ofNullable(mappedResource);
	}

	/**
	 * Whether the operation was successful, which means that {@link #getMappedResource()} returns a result and
	 * {@link #getMappingFailure()} does not.
	 */
	public boolean isSuccessful() {
		return getMappedResource().isPresent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		MappingResult that = (MappingResult) o;
		return Objects.equals(mappingFailure, that.mappingFailure) && Objects
				.equals(mappedResource, that.mappedResource);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return Objects.hash(mappingFailure, mappedResource);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
