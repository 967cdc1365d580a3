package com.melnevo.ide.commons.mappings.services;

import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.ResourceReferenceUtils;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.util.UriPathUtils;

import java.net.URI;
import java.util.Optional;

import org.solmerio.lib.commons.filesystem.FileSystemUtils;
import org.solmerio.lib.commons.string.StringUtils;

/** Can be used to look up Melnevo related mapping information. */
public interface IIDEProjectSettingsService extends IPluginService {

	IDEProjectSettings getSettings(IIDEProject project);

	/**
	 * Updates the settings of the given project.
	 */
	void updateSettings(IIDEProject project, IDEProjectSettings settings);

	/**
	 * Resolves a local {@link ResourceReference} located in the IDE to a resource reference that can be used in
	 * Melnevo.
	 */
	Optional<MappedResource> getMappedResource(IPhysicalResource physicalResource);

	/**
	 * Reverse resolves a reference from uniform path to an IDE reference. This allows for creating a
	 * {@link ResourceReference} that can be passed to the
	 * {@link com.melnevo.ide.commons.melnevo.services.IMelnevoService}.
	 */
	static Optional<ResourceReference> resolveUniformPath(IIDEProject project, String uniformPath,
														  IDEProjectSettings projectMappings) {

		if (!projectMappings.hasMappings()) {
			return Optional.empty();
		}

		PrefixMapping prefixMapping = projectMappings.findLocalPrefixMapping(uniformPath);
		if (prefixMapping == null) {
			return Optional.empty();
		}

		String mappedPath = prefixMapping.getLocalPrefix();
		String stripPrefix = StringUtils.stripPrefix(uniformPath, prefixMapping.getMelnevoPrefix() + "/");
		String mappedResourcePath = FileSystemUtils.concatenatePaths(mappedPath, stripPrefix);

		String relativeUrl = UriPathUtils.toRelativeUriPath(mappedResourcePath);

		URI baseUri = project.getRootDirectory().toReference().toUri();
		URI targetUri = baseUri.resolve(relativeUrl);
		return Optional.of(ResourceReference.forFile(targetUri));
	}

	/**
	 * Maps a physical IDE resource below the given project root to a Melnevo resource reference, if possible.
	 *
	 * @param physicalResource resource to find a mapping for
	 * @param root             The project root  containing the physical resource
	 * @param projectMappings  The project settings containing the mapping.
	 * @return a Melnevo reference to the given {@code IResource}
	 */
	static Optional<MappedResource> getMappedResource(ResourceReference physicalResource,
													  ResourceReference root, IDEProjectSettings projectMappings) {

		// Resources outside the project root cannot be mapped.
		if (!physicalResource.isAtOrBelow(root)) {
			return Optional.empty();
		}

		String filePathRelativeToProject = ResourceReferenceUtils.create(root, physicalResource).toString();
		PrefixMapping prefixMapping = projectMappings.findMelnevoPrefixMapping(filePathRelativeToProject);
		if (prefixMapping == null) {
			return Optional.empty();
		}

		Optional<String> melnevoProject = projectMappings.getMelnevoProject();
		if (!melnevoProject.isPresent()) {
			return Optional.empty();
		}

		MappedResource reference = new MappedResource(melnevoProject.get(),
				prefixMapping.makeUniformPath(filePathRelativeToProject));
		return Optional.of(reference);
	}
}
