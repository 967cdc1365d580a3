package com.melnevo.ide.client;

import com.melnevo.ide.client.adt.AdtUriMapping;

import java.util.Optional;

import org.solmerio.ide.commons.ui.adt.AdtUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Maps between workspace resources and Melnevo uniform paths through the projects' prefix mappings. */
public class ResourceMapper {

	/**
	 * Returns the workspace file of the uniform path in the first open project mapped to the given Melnevo project, or
	 * null if none of them holds it.
	 *
	 * @throws ResourceMapperException if no open project is mapped to the Melnevo project.
	 */
	public static IFile melnevoToLocalResource(String melnevoProject, String uniformPath)
			throws ResourceMapperException {
		boolean projectFound = false;
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!project.isAccessible()) {
				continue;
			}
			PrefixMappingRegistry registry = PrefixMappingRegistry.getInstance(project);
			if (registry.isMelnevoEnabled() && melnevoProject != null
					&& melnevoProject.equals(registry.getMelnevoProject())) {
				projectFound = true;
				IFile file = registry.uniformPathToFile(uniformPath);
				if (file != null) {
					return file;
				}
			}
		}
		if (!projectFound) {
			throw new ResourceMapperException("No project in the workspace is mapped to Melnevo project '"
					+ melnevoProject + "'");
		}
		return null;
	}

	/** Returns the workspace file of the uniform path in the project of the given resource, if it holds it. */
	public static Optional<IFile> melnevoToLocalResourceInSameProjectAs(IResource resource, String uniformPath)
			throws ResourceMapperException {
		IProject project = resource.getProject();
		if (!project.isAccessible()) {
			throw new ResourceMapperException("Project " + project.getName() + " is not accessible");
		}
		return Optional.ofNullable(PrefixMappingRegistry.getInstance(project).uniformPathToFile(uniformPath));
	}

	/**
	 * Returns the Melnevo resource of the given workspace resource: for SAP ADT projects by the server's mapping of
	 * the ADT object, otherwise by the prefix mappings of its project.
	 */
	public static MappedResource localToMelnevoResource(IResource resource) throws ResourceMapperException {
		try {
			if (AdtUtils.isAdtResource(resource)) {
				MappedResource mappedResource = AdtUriMapping.mapAdtToMelnevo(resource);
				if (mappedResource == null) {
					throw new ResourceMapperException("Only files of ADT projects can be mapped: " + resource);
				}
				return mappedResource;
			}
		} catch (CoreException e) {
			throw new ResourceMapperException("Cannot read the project of " + resource.getFullPath(), e);
		}
		return PrefixMappingRegistry.getInstance(resource.getProject()).localToMelnevoResource(resource);
	}
}
