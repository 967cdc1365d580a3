package com.melnevo.ide.eclipse.util;

import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * Converts the plug-in's own (legacy) client types to the types of the IDE core ({@code com.melnevo.ide.commons}).
 * Null is converted to null.
 */
public final class LegacyConversionUtils {

	/** No instances. */
	private LegacyConversionUtils() {
	}

	/** Converts server details; the enabled flag has no counterpart and is dropped. */
	public static NamedServerDetails toCommonsNamedServerDetails(
			com.melnevo.ide.client.NamedServerDetails serverDetails) {
		if (serverDetails == null) {
			return null;
		}
		return new NamedServerDetails(serverDetails.getSymbolicName(), serverDetails.getUrl(),
				serverDetails.getUsername(), serverDetails.getPassword(), serverDetails.getTimeoutSeconds());
	}

	/** Converts the settings of a project: enablement, server, project and prefix mappings. */
	public static IDEProjectSettings toIdeProjectSettings(PrefixMappingRegistry registry) {
		if (registry == null) {
			return null;
		}
		IDEProjectSettings settings = new IDEProjectSettings();
		settings.setMelnevoEnabled(registry.isMelnevoEnabled());
		settings.setMelnevoServer(registry.getMelnevoServer());
		settings.setMelnevoProject(registry.getMelnevoProject());
		settings.setMappings(registry.getMappings());
		return settings;
	}

	/** Converts a mapped resource to its project and uniform path; server and branch have no counterpart. */
	public static MappedResource toCommonsMappedResource(com.melnevo.ide.client.MappedResource mappedResource) {
		if (mappedResource == null) {
			return null;
		}
		return new MappedResource(mappedResource.getProjectName(),
				UniformPathCompatibilityUtil.convert(mappedResource.getUniformPath()));
	}
}
