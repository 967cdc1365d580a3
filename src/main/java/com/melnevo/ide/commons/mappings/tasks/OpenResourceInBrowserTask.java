/*
 * Builds the browser address for one local file or folder, for the base class to open. createUri
 * first runs MappingUtils.mapResource and, if mapping fails, shows a mapping-failure notification
 * and stops. Otherwise it reads the bound server and project ids from the IDE project settings,
 * takes the uniform path from the mapping result and the primary branch of the resource's
 * checkout, and combines them with the server details through MappingUris. An empty result means
 * nothing is opened.
 */
package com.melnevo.ide.commons.mappings.tasks;

import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.mappings.MappingResult;
import com.melnevo.ide.commons.mappings.MappingUris;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.mappings.util.MappingUtils;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.tasks.OpenInBrowserTaskBase;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

/** Opens the corresponding resource in a browser. */
public class OpenResourceInBrowserTask extends OpenInBrowserTaskBase {

	private final IPhysicalResource resource;

	private final IServiceRegistry serviceRegistry;

	private final IIDEProjectSettingsService settingsService;

	private final IMelnevoServerManager serverManager;

	private final ICheckoutFactory checkoutFactory;

	public OpenResourceInBrowserTask(IServiceRegistry serviceRegistry, IPhysicalResource resource) {
		super(serviceRegistry, "Opening resource in browser");
		this.resource = Objects.requireNonNull(resource);
		this.serviceRegistry = serviceRegistry;
		// These services are looked up once, at construction, and the same instances are used by
		// every createUri call.
		this.settingsService = serviceRegistry.getService(IIDEProjectSettingsService.class);
		this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
		this.checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
	}

	@Override
	protected Optional<URI> createUri() {
		MappingResult result = MappingUtils.mapResource(serviceRegistry, resource);
		if (!result.isSuccessful()) {
			notificationService.showFailedMappingMessage(INotificationService.ECause.DIRECT, resource, result);
			return Optional.empty();
		}

		// This get cannot fail here, because mapResource reports a failure when the resource has
		// no IDE project.
		IIDEProject project = resource.getIDEProject().get();
		IDEProjectSettings settings = settingsService.getSettings(project);
		Optional<String> serverId = settings.getMelnevoServer();
		Optional<String> projectId = settings.getMelnevoProject();

		// Missing ids end the task with an empty result and, unlike a failed mapping, without any
		// notification.
		if (!serverId.isPresent() || !projectId.isPresent()) {
			return Optional.empty();
		}

		// A successful result from mapResource is built from a present mapped resource, so this
		// get holds.
		MappedResource mappedResource = result.getMappedResource().get();
		// The branch is null when the resource has no primary branch, and the reference is then
		// built with a null branch.
		String branchName = CheckoutUtils.getPrimaryBranch(checkoutFactory, resource).orElse(null);

		RemoteResourceReference remoteResource;
		// Folders and files get different reference kinds, even for the same uniform path.
		if (resource.isFolder()) {
			remoteResource = RemoteResourceReference.forFolder(serverId.get(), projectId.get(), branchName,
					mappedResource.getUniformPath());
		} else {
			remoteResource = RemoteResourceReference.forFile(serverId.get(), projectId.get(), branchName,
					mappedResource.getUniformPath());
		}
		return Optional.of(MappingUris.createUri(remoteResource, serverManager.getServer(serverId.get())));
	}

}
