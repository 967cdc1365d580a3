package com.melnevo.ide.commons.mappings;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

/**
 * A reference that points to an IDE project resource that is associated with a remote reference by a project
 * configuration.
 */
public interface IMappedResourceReference {

	/** Resolves the local part of this reference pair. */
	ResourceReference getLocalResource();

	/**
	 * Returns the remote part of this resource pair
	 */
	RemoteResourceReference getRemoteResource();

}
