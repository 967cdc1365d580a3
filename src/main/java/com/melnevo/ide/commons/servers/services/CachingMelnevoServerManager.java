package com.melnevo.ide.commons.servers.services;

import com.google.common.collect.ImmutableMap;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A caching wrapper around another {@link IMelnevoServerManager}, which avoids frequent queries to the delegate.
 *
 * If there is any chance of external changes to the underlying {@link IMelnevoServerManager}, this wrapper should not
 * be used, as it would then generate outdated values.
 */
public class CachingMelnevoServerManager extends MelnevoServerManagerBase {

	private final IMelnevoServerManager delegate;

	private ImmutableMap<String, NamedServerDetails> currentSnapshot = null;

	public CachingMelnevoServerManager(IMelnevoServerManager delegate) {
		this.delegate = delegate;
	}

	@Override
	public Collection<NamedServerDetails> getServers() {
		return getCache().values();
	}

	@Override
	public Collection<String> getServerNames() {
		return getCache().keySet();
	}

	@Override
	public boolean hasServers() {
		return !getCache().isEmpty();
	}

	@Override
	public @Nullable NamedServerDetails getServer(String serverName) {
		return getCache().get(serverName);
	}

	/**
	 * Lazily build and return the snapshot of servers.
	 */
	private synchronized Map<String, NamedServerDetails> getCache() {
		if (currentSnapshot == null) {
			currentSnapshot = buildSnapshot(delegate.getServers());
		}
		return currentSnapshot;
	}

	/**
	 * Persist the servers via the delegate, and remove the current snapshot, so that it gets rebuilt in the next query.
	 */
	@Override
	protected synchronized boolean doSetServers(Collection<NamedServerDetails> servers) {
		boolean persisted = delegate.setServers(servers);
		currentSnapshot = null;
		return persisted;
	}

	/**
	 * Build the snapshot based on the list of servers.
	 */
	private ImmutableMap<String, NamedServerDetails> buildSnapshot(Collection<NamedServerDetails> servers) {
		ImmutableMap.Builder<String, NamedServerDetails> builder = ImmutableMap.builder();
		for (NamedServerDetails server : servers) {
			builder.put(server.getSymbolicName(), server);
		}
		return builder.build();
	}
}
