package com.melnevo.ide.commons.client.tasks;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.service.shared.client.ServiceCallException;

/** Updates the server state, i.e. whether it is reachable. */
public class ServerStateUpdateTask extends TaskBase {

	private static final Logger LOGGER = LogManager.getLogger(ServerStateUpdateTask.class);

	private final NamedServerDetails server;

	private final IMelnevoConnectorService connectorService;

	/**
	 * Constructor.
	 * 
	 * @param serviceRegistry The registry with available services
	 * @param server          The server to perform the check on
	 */
	public ServerStateUpdateTask(IServiceRegistry serviceRegistry, NamedServerDetails server) {
		super(server, "Querying server state");
		this.server = server;
		this.connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
	}

	@Override
	protected void run() {
		try {
			connectorService.canConnect(server);
		} catch (ServiceCallException e) {
			LOGGER.catching(e);
		}
	}

}
