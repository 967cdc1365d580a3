/*
 * Implements the read queries on top of getServers and routes every write (replace, remove, set)
 * through setServers, which rejects duplicate names before handing the list to doSetServers.
 */
package com.melnevo.ide.commons.servers.services;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.solmerio.lib.commons.collections.CollectionUtils;

/**
 * Basis for {@link IMelnevoServerManager} implementations.
 */
public abstract class MelnevoServerManagerBase implements IMelnevoServerManager {

	@Override
	public Collection<String> getServerNames() {
		return getServers().stream().map(NamedServerDetails::getSymbolicName).collect(Collectors.toSet());
	}

	@Override
	public boolean hasServers() {
		return !getServers().isEmpty();
	}

	@Override
	public @Nullable NamedServerDetails getServer(String serverName) {
		// Linear scan returning the first server whose name equals serverName; serverName must not
		// be null because equals is called on it.
		return getServers().stream()
				.filter(server -> serverName.equals(server.getSymbolicName()))
				.findFirst()
				.orElse(null);
	}

	@Override
	public final void replaceServer(String oldServerName, NamedServerDetails newServer) {
		// Keeps the order and swaps every entry with the old name for newServer; with no match the
		// unchanged list is still written, and a newServer whose name another entry already uses
		// makes setServers throw.
		List<NamedServerDetails> updatedServers = getServers().stream()
				.map(server -> {
					if (server.getSymbolicName().equals(oldServerName)) {
						return newServer;
					}
					return server;
				})
				.collect(Collectors.toList());
		setServers(updatedServers);
	}

	@Override
	public final void removeServer(String serverName) {
		setServers(getServers().stream()
				.filter(server -> !serverName.equals(server.getSymbolicName()))
				.collect(Collectors.toList()));
	}

	/**
	 * Final, like replaceServer and removeServer, so subclasses cannot bypass the duplicate-name
	 * check and implement only doSetServers.
	 */
	@Override
	public final boolean setServers(Collection<NamedServerDetails> servers) {
		List<String> serverNameList = servers.stream()
				.map(NamedServerDetails::getSymbolicName)
				.collect(Collectors.toList());
		// A list containing name a twice fails this check, and checkArgument throws
		// IllegalArgumentException before anything reaches doSetServers.
		Preconditions.checkArgument(CollectionUtils.getDuplicates(serverNameList).isEmpty(),
				"Cannot update server list with duplicate server names.");
		return doSetServers(servers);
	}

	/**
	 * Returns true iff the servers were persisted.
	 */
	protected abstract boolean doSetServers(Collection<NamedServerDetails> servers);
}
