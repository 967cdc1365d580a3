package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;

/** Keeps the last known {@link EMelnevoServerState} of each server for everyone who asks. */
public interface IServerStateBroadcastService extends IPluginService {

	/** Returns the last known state of the server, or {@code null} if none is known. */
	EMelnevoServerState getServerState(NamedServerDetails server);

	/** Records the current state of the server. */
	void updateServerState(NamedServerDetails server, EMelnevoServerState state);
}
