/*
 * Supplies project settings and resource mappings for Eclipse workspace resources. getSettings
 * reads the PrefixMappingRegistry of the project's IProject and converts it with
 * LegacyConversionUtils. getMappedResource first handles resources that AdtUtils recognizes
 * through AdtUriMapping. All other resources go to the shared static getMappedResource on the
 * interface, which receives the resource reference, the project root reference and the settings
 * from getSettings.
 */
package com.melnevo.ide.eclipse.mappings.services;

import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.ResourceMapperException;
import com.melnevo.ide.client.adt.AdtUriMapping;
import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.eclipse.model.EclipseProject;
import com.melnevo.ide.eclipse.model.EclipseResource;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import java.util.Optional;

import org.solmerio.ide.commons.ui.adt.AdtUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Implementation of {@link IIDEProjectSettingsService} using the previously provided Eclipse implementation.
 */
public class EclipseProjectSettingsService implements IIDEProjectSettingsService {

	@Override
	public IDEProjectSettings getSettings(IIDEProject ideProject) {
		// The cast means only EclipseProject instances are accepted; any other IIDEProject fails
		// with a ClassCastException.
		PrefixMappingRegistry mappingRegistry = PrefixMappingRegistry.getInstance(((EclipseProject) ideProject).getProject());
		return LegacyConversionUtils.toIdeProjectSettings(mappingRegistry);
	}

	@Override
	public void updateSettings(IIDEProject ideProject, IDEProjectSettings settings) {
		throw new UnsupportedOperationException("Not yet implemented");

	}

	@Override
	public Optional<MappedResource> getMappedResource(IPhysicalResource resource) {
		// Either exception from the ADT route yields an empty result, so a failed ADT mapping
		// never falls through to prefix mapping.
		try {
			IResource eclipseResource = ((EclipseResource) resource).getResource();
			if (AdtUtils.isAdtResource(eclipseResource)) {
				return Optional.of(LegacyConversionUtils.toCommonsMappedResource(AdtUriMapping.mapAdtToMelnevo(eclipseResource)));
			}
		} catch(CoreException | ResourceMapperException e) {
			return Optional.empty();
		}

		// Non-ADT resources without a project cannot be mapped and give an empty result.
		Optional<IIDEProject> project = resource.getIDEProject();
		if (!project.isPresent()) {
			return Optional.empty();
		}

		return IIDEProjectSettingsService.getMappedResource(resource.toReference(), project.get().getRootDirectory().toReference(), getSettings(project.get()));
	}

}
