/*
 * Opens a server resource's page in the web browser. createUri, which the base class's run calls,
 * looks up the resource's server by id and lets MappingUris build the URI from the resource and
 * the server details. An unknown server id is reported to the user and gives an empty result, so
 * nothing is opened.
 */
package com.melnevo.ide.commons.mappings.tasks;

import com.melnevo.ide.commons.mappings.MappingUris;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.tasks.OpenInBrowserTaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

/** Opens a resource of the Melnevo server in the browser. */
public class OpenRemoteResourceInBrowserTask extends OpenInBrowserTaskBase {

	/** The resource to show. */
	private final RemoteResourceReference remoteResource;

	/** Knows the server of the resource. */
	private final IMelnevoServerManager serverManager;

	/** Constructor. */
	public OpenRemoteResourceInBrowserTask(IServiceRegistry serviceRegistry, RemoteResourceReference remoteResource) {
		super(serviceRegistry, "Opening remote resource in browser");
		// Rejects a null resource at construction, so createUri can use it without a check.
		this.remoteResource = Objects.requireNonNull(remoteResource);
		this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
	}

	@Override
	protected Optional<URI> createUri() {
		NamedServerDetails server = serverManager.getServer(remoteResource.getServerId());
		if (server == null) {
			notificationService.showServerIdNotFoundError(remoteResource.getServerId());
			return Optional.empty();
		}
		return Optional.of(MappingUris.createUri(remoteResource, server));
	}
}
