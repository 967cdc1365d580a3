package com.melnevo.ide.commons.plugin.services;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;

import java.util.Optional;

/** Resolves {@link ResourceReference}s to the IDE's resources and their contents. */
public interface IResourceResolutionService extends IPluginService {

	/** Returns the IDE project that contains the resource, if any. */
	Optional<IIDEProject> getContainingProject(ResourceReference resource);

	/** Returns the text of the resource, or empty if it cannot be read. */
	Optional<String> readContents(ResourceReference resource);

	/** Returns the size of the resource in bytes, or -1 if it does not exist. */
	long determineSize(ResourceReference resource);
}
