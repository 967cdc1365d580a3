/*
 * Wraps an Eclipse IProject as an IIDEProject, with the project itself serving as the root
 * directory resource.
 */
package com.melnevo.ide.eclipse.model;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;

import org.eclipse.core.resources.IProject;

/** A workspace project implemented in Eclipse. */
public class EclipseProject implements IIDEProject {

	private final IProject project;

	/** Constructor. */
	public EclipseProject(IProject project) {
		this.project = project;
	}

	@Override
	public IPhysicalResource getRootDirectory() {
		// Builds a new EclipseResource on every call.
		return new EclipseResource(project);
	}

	@Override
	public IProject getProject() {
		return project;
	}

}
