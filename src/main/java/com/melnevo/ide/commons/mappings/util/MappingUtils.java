/*
 * Decides whether a local resource maps to a Melnevo uniform path, and which failure applies if it
 * does not. mapResource runs a fixed series of checks and returns at the first one that fails, so
 * the order of the checks decides the single MappingFailure a caller sees. It has two side
 * effects: it marks a bound server NOT_CONFIGURED when no Melnevo project is set, and it clears a
 * cached mapping-failure notification on success.
 */
package com.melnevo.ide.commons.mappings.util;

import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.mappings.MappingResult;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import java.util.Optional;

/** Util to map resources to their corresponding Melnevo resources. */
public class MappingUtils {

	/**
	 * Maps the given resource to a Melnevo resource (uniform path).
	 */
	public static MappingResult mapResource(IServiceRegistry serviceRegistry, IPhysicalResource resource) {
		// Services are looked up on every call, and no state is kept between calls.
		IMelnevoServerManager serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
		IIDEProjectSettingsService settingsService = serviceRegistry.getService(IIDEProjectSettingsService.class);
		IServerStateBroadcastService serverStateBroadcastService = serviceRegistry
				.getService(IServerStateBroadcastService.class);

		// This check comes first, so with no servers configured every resource reports
		// NO_SERVERS_CONFIGURED, whatever its project settings are.
		if (serverManager.getServers().isEmpty()) {
			return MappingResult.failure(MappingFailure.noServersConfigured());
		}

		Optional<IIDEProject> optionalProject = resource.getIDEProject();
		if (!optionalProject.isPresent()) {
			return MappingResult.failure(MappingFailure.resourceOutsideMappingRoot());
		}

		IIDEProject ideProject = optionalProject.get();
		IDEProjectSettings settings = settingsService.getSettings(ideProject);

		// Null settings and empty settings are both reported as a missing mapping root.
		if (settings == null || settings.isEmpty()) {
			return MappingResult.failure(MappingFailure.mappingRootNotConfigured());
		}

		Optional<String> melnevoServer = settings.getMelnevoServer();
		if (!melnevoServer.isPresent()) {
			return MappingResult.failure(MappingFailure.noMelnevoServer());
		}

		// This check runs before the unknown-server check. So if neither a Melnevo project nor a
		// known server is set, the result is NO_MELNEVO_PROJECT, and the state broadcast is
		// skipped because getServer returned null.
		if (!settings.getMelnevoProject().isPresent()) {
			NamedServerDetails serverDetails = serverManager.getServer(melnevoServer.get());
			if (serverDetails != null) {
				serverStateBroadcastService.updateServerState(serverDetails, EMelnevoServerState.NOT_CONFIGURED);
			}
			return MappingResult.failure(MappingFailure.noMelnevoProject());
		}

		if (serverManager.getServer(melnevoServer.get()) == null) {
			return MappingResult.failure(MappingFailure.melnevoServerUnknown(melnevoServer.get()));
		}

		Optional<MappedResource> mappedResource = settingsService.getMappedResource(resource);
		if (!mappedResource.isPresent()) {
			return MappingResult.failure(MappingFailure.noMappingFound());
		}

		INotificationService notificationService = serviceRegistry.getService(INotificationService.class);
		// The cache is cleared only after every check has passed, and it is keyed by the project
		// root reference rather than by the resource itself.
		notificationService.clearCachedMappingFailureNotification(ideProject.getRootDirectory().toReference());

		return MappingResult.success(mappedResource.get());
	}

}
