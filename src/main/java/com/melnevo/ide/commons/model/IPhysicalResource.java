package com.melnevo.ide.commons.model;

import java.util.Optional;

/** A file or folder of the IDE. */
public interface IPhysicalResource {

	/** Returns the path of the resource in the file system. */
	String getPath();

	/** Returns the name of the resource. */
	String getName();

	/** Returns the IDE project that contains the resource, if any. */
	Optional<IIDEProject> getIDEProject();

	/** Returns whether the resource is a folder. */
	boolean isFolder();

	/** Returns a reference to the resource. */
	ResourceReference toReference();
}
