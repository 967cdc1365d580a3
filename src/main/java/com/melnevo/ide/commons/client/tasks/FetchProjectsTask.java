/*
 * Loads the set of project names for one configured server as a background task, reporting through
 * a callback instead of returning a value. At run time the server id is resolved to its details
 * through the server manager, the connector service queries the server, and the outcome goes to
 * either success or error on the callback.
 */
package com.melnevo.ide.commons.client.tasks;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskCallback;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import java.util.Collections;
import java.util.Set;

import org.solmerio.engine.service.shared.client.ServiceCallException;

/** Fetches the list of projects from the Melnevo server. */
public class FetchProjectsTask extends TaskBase {

	private final ITaskCallback<Set<String>> callback;

	private final String serverId;

	private final IMelnevoConnectorService connectorService;

	private final IMelnevoServerManager serverManager;

	/**
	 * Constructor.
	 * 
	 * @param serviceRegistry The registry with available services
	 * @param serverId        Unique identifier for the server
	 * @param callback        Callback to connect an async execution
	 */
	public FetchProjectsTask(IServiceRegistry serviceRegistry, String serverId,
			ITaskCallback<Set<String>> callback) {
		super(serverId, "Fetching projects");
		this.serverId = serverId;
		this.callback = callback;
		// Both services are looked up once, at construction, so the registry must already hold
		// them when the task is created.
		this.connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
		this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
	}

	@Override
	protected void run() {
		NamedServerDetails serverDetails = serverManager.getServer(serverId);
		// An unknown or removed server id is reported as success with an empty set, not as an
		// error.
		if (serverDetails == null) {
			callback.success(Collections.emptySet());
			return;
		}

		try {
			callback.success(connectorService.getProjects(serverDetails));
		} catch (ServiceCallException e) {
			callback.error(e);
		}
	}
}
