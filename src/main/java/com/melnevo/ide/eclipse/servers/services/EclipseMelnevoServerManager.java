/*
 * Bridges the IDE core's server list to the plug-in's connection registry, converting each server
 * between the plug-in's own type and the core type. Saving replaces the registry's servers
 * wholesale and keeps each existing server's enabled state.
 */
package com.melnevo.ide.eclipse.servers.services;

import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.MelnevoServerManagerBase;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import java.util.Collection;
import java.util.stream.Collectors;

/** The server manager of the IDE core on top of the plug-in's {@link MelnevoConnectionRegistry}. */
public class EclipseMelnevoServerManager extends MelnevoServerManagerBase {

	/** {@inheritDoc} */
	@Override
	public Collection<NamedServerDetails> getServers() {
		return MelnevoConnectionRegistry.getInstance().getAllServers().values().stream()
				.map(LegacyConversionUtils::toCommonsNamedServerDetails).collect(Collectors.toList());
	}

	/** {@inheritDoc} */
	@Override
	protected boolean doSetServers(Collection<NamedServerDetails> servers) {
		MelnevoConnectionRegistry registry = MelnevoConnectionRegistry.getInstance();
		// Holding the registry's lock keeps code that also locks it from seeing the list while it
		// is empty.
		synchronized (registry) {
			registry.restoreServers();
			Collection<String> knownNames = registry.getAllServers().keySet();
			Collection<String> enabledNames = registry.getEnabledServerNames();
			registry.removeAllServersTemporarily();
			for (NamedServerDetails server : servers) {
				String name = server.getSymbolicName();
				// A new name comes in enabled; a known name keeps its old state, so a known,
				// disabled "ci" stays disabled.
				registry.putServerTemporarily(name, new com.melnevo.ide.client.NamedServerDetails(name,
						server.getUrl(), server.getUsername(), server.getPassword(),
						!knownNames.contains(name) || enabledNames.contains(name)));
			}
			// The servers put above are stored only here.
			registry.persistServers();
		}
		return true;
	}
}
