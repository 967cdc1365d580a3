/*
 * Adapts an Eclipse IResource to IPhysicalResource. The path, name, project and reference are all
 * read from the wrapped resource's location URI, type and owning project.
 */
package com.melnevo.ide.eclipse.model;

import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.util.UriUtils;

import java.net.URI;
import java.util.Optional;

import org.eclipse.core.resources.IResource;

/** File or folder inside a workspace. */
public class EclipseResource implements IPhysicalResource {

	private final IResource resource;

	/** Constructor. */
	public EclipseResource(IResource resource) {
		this.resource = resource;
	}

	@Override
	public String getPath() {
		return resource.getLocationURI().getPath();
	}

	@Override
	public String getName() {
		return resource.getName();
	}

	@Override
	public Optional<IIDEProject> getIDEProject() {
		return Optional.of(new EclipseProject(resource.getProject()));
	}

	@Override
	public boolean isFolder() {
		// Anything that is not IResource.FILE counts as a folder, which includes projects and the
		// workspace root.
		return resource.getType() != IResource.FILE;
	}

	@Override
	public ResourceReference toReference() {
		URI uri = resource.getLocationURI();
		// Folder references get a trailing slash on the URI path, so a folder at /ws/app/src
		// becomes /ws/app/src/, while a file URI is used unchanged.
		if(isFolder()) {
			return ResourceReference.forFolder(UriUtils.ensurePathHasTrailingSlash(uri));
		} else {
			return ResourceReference.forFile(uri);
		}
	}

	/** Returns the Eclipse-specific {@link IResource} object. */
	public IResource getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
