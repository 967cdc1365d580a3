package com.melnevo.ide.commons.mappings.util;

/** Known mapping failure types. */
public enum EMappingFailureType {

	/** The resource is outside the mapping root. */
	RESOURCE_OUTSIDE_MAPPING_ROOT,
	/** There are no Melnevo servers configured at all. */
	NO_SERVERS_CONFIGURED,
	/** The mapping root is not set for the resource's IDE project. */
	MAPPING_ROOT_NOT_CONFIGURED,
	/** The IDE project is not bound to a Melnevo server. */
	NO_MELNEVO_SERVER,
	/** The IDE project is not bound to a Melnevo project. */
	NO_MELNEVO_PROJECT,
	/**
	 * The IDE project is bound to a Melnevo server which is not known to the
	 * plugin.
	 */
	MELNEVO_SERVER_UNKNOWN,
	/**
	 * No mapping could be found for the resource, though the project and the
	 * relative path are ok.
	 */
	NO_MAPPING_FOUND;

}
