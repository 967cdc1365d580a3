/*
 * Keeps the last reported state of each server in a map keyed by the server details object. Both
 * methods are synchronized on the service, so reads and updates from different threads do not
 * interleave on the map.
 */
package com.melnevo.ide.commons.servers.services.impl;

import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;

import java.util.HashMap;
import java.util.Map;

/** Keeps the server states in memory. */
public class ServerStateBroadcastService implements IServerStateBroadcastService {

	/** Last known state per server. */
	private final Map<NamedServerDetails, EMelnevoServerState> states = new HashMap<>();

	@Override
	public synchronized EMelnevoServerState getServerState(NamedServerDetails server) {
		// Null until a state has been recorded for this server.
		return states.get(server);
	}

	@Override
	public synchronized void updateServerState(NamedServerDetails server, EMelnevoServerState state) {
		states.put(server, state);
	}
}
