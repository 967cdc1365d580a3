package com.melnevo.ide.commons.mappings.util;

/**
 * Describes a failed mapping for a resource to a valid Melnevo resource
 * (uniform path).
 */
public class MappingFailure {

	/** Custom context for the failure type as specified by it. */
	public final String[] context;

	/** Type of the mapping failure. */
	public final EMappingFailureType type;

	/** Construct a mapping failure. */
	private MappingFailure(EMappingFailureType type, String... args) {
		this.context = args;
		this.type = type;
	}

	/**
	 * Creates a {@link EMappingFailureType#RESOURCE_OUTSIDE_MAPPING_ROOT}
	 * failure.
	 */
	public static MappingFailure resourceOutsideMappingRoot() {
		return new MappingFailure(EMappingFailureType.RESOURCE_OUTSIDE_MAPPING_ROOT);
	}

	/** Creates a {@link EMappingFailureType#NO_SERVERS_CONFIGURED} failure. */
	public static MappingFailure noServersConfigured() {
		return new MappingFailure(EMappingFailureType.NO_SERVERS_CONFIGURED);
	}

	/**
	 * Creates a {@link EMappingFailureType#MAPPING_ROOT_NOT_CONFIGURED} failure.
	 */
	public static MappingFailure mappingRootNotConfigured() {
		return new MappingFailure(EMappingFailureType.MAPPING_ROOT_NOT_CONFIGURED);
	}

	/**
	 * Creates a {@link EMappingFailureType#NO_MELNEVO_PROJECT} failure.
	 */
	public static MappingFailure noMelnevoProject() {
		return new MappingFailure(EMappingFailureType.NO_MELNEVO_PROJECT);
	}

	/**
	 * Creates a {@link EMappingFailureType#MELNEVO_SERVER_UNKNOWN} failure.
	 */
	public static MappingFailure melnevoServerUnknown(String unknownServerName) {
		return new MappingFailure(EMappingFailureType.MELNEVO_SERVER_UNKNOWN, unknownServerName);
	}

	/**
	 * Creates a {@link EMappingFailureType#NO_MELNEVO_SERVER} failure.
	 */
	public static MappingFailure noMelnevoServer() {
		return new MappingFailure(EMappingFailureType.NO_MELNEVO_SERVER);
	}

	/**
	 * Creates a {@link EMappingFailureType#NO_MAPPING_FOUND} failure.
	 */
	public static MappingFailure noMappingFound() {
		return new MappingFailure(EMappingFailureType.NO_MAPPING_FOUND);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof MappingFailure) {
			MappingFailure other = (MappingFailure) o;
			if (other.type == this.type) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
