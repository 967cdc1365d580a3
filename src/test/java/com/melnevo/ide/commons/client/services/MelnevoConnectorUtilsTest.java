package com.melnevo.ide.commons.client.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;

import java.net.URI;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.service.shared.client.ServiceCallException;

/** Tests how {@link MelnevoConnectorUtils} works out the server state. */
class MelnevoConnectorUtilsTest {

	/** Returns the state worked out from an error with the status code. */
	private static EMelnevoServerState stateFor(int statusCode) {
		return MelnevoConnectorUtils.deduceServerStateFromException(
				new ServiceCallException(URI.create("http://melnevo.example/api/version"), "reason", statusCode, ""));
	}

	/** 401 and 403 mean not authenticated, 500 not configured, anything else unreachable. */
	@Test
	void deducesStateFromStatusCode() {
		assertEquals(EMelnevoServerState.NOT_AUTHENTICATED, stateFor(401));
		assertEquals(EMelnevoServerState.NOT_AUTHENTICATED, stateFor(403));
		assertEquals(EMelnevoServerState.NOT_CONFIGURED, stateFor(500));
		assertEquals(EMelnevoServerState.UNREACHABLE, stateFor(502));
		assertEquals(EMelnevoServerState.UNREACHABLE,
				MelnevoConnectorUtils.deduceServerStateFromException(new ServiceCallException("connection refused")));
	}

	/** The quick lookup answers only for a disabled project or a server known to be reachable. */
	@Test
	void looksUpKnownState() {
		ServiceRegistry registry = new ServiceRegistry();
		ServerStateBroadcastService states = new ServerStateBroadcastService();
		registry.registerService(states);
		NamedServerDetails server = new NamedServerDetails("s", "http://melnevo.example", "u", "p");

		assertEquals(EMelnevoServerState.DISABLED_FOR_PROJECT,
				MelnevoConnectorUtils.getServerState(registry, server, false, false));
		states.updateServerState(server, EMelnevoServerState.UNREACHABLE);
		assertNull(MelnevoConnectorUtils.getServerState(registry, server, true, false));
		states.updateServerState(server, EMelnevoServerState.REACHABLE);
		assertEquals(EMelnevoServerState.REACHABLE, MelnevoConnectorUtils.getServerState(registry, server, true, false));
		assertNull(MelnevoConnectorUtils.getServerState(registry, server, true, true));
	}
}
