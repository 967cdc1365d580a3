package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Provides access to the Melnevo servers that are configured in the plugin.
 */
public interface IMelnevoServerManager extends IPluginService {

	/** Returns all our servers. */
	Collection<NamedServerDetails> getServers();

	/** Returns the names of all our servers. */
	Collection<String> getServerNames();

	/** Returns true if at least one server is configured. */
	boolean hasServers();

	/**
	 * Returns the server with the given name, or null if there is no server matching the name.
	 */
	@Nullable
	NamedServerDetails getServer(String serverName);

	/**
	 * Replaces the given server by the new server.
	 */
	void replaceServer(String oldServerName, NamedServerDetails newServer);

	/**
	 * Removes the server with the given name. If no such server exists, nothing happens.
	 */
	void removeServer(String serverName);

	/**
	 * Sets the list of servers, overriding any previously existing server list.
	 *
	 * @param servers
	 * 		servers must have unique names.
	 */
	boolean setServers(Collection<NamedServerDetails> servers);
}
