package com.melnevo.ide.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.ide.MelnevoIDEActivator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableMap;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The Melnevo servers known to the plug-in, by symbolic name, kept in the plug-in's preferences. The preference page
 * changes them temporarily and then persists or restores them.
 */
public class MelnevoConnectionRegistry {

	/** Preference key under which the servers are stored (as JSON). */
	private static final String SERVERS_KEY = "servers";

	/** Reads and writes the stored form. */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The shared instance. */
	private static MelnevoConnectionRegistry instance;

	/** Where the servers are kept. */
	private final IPreferenceStore preferenceStore;

	/** The servers, including temporary changes, by symbolic name. */
	private final Map<String, NamedServerDetails> servers = new LinkedHashMap<>();

	/** Creates a registry with the servers stored in the given preferences. */
	/* package */ MelnevoConnectionRegistry(IPreferenceStore preferenceStore) {
		this.preferenceStore = preferenceStore;
		restoreServers();
	}

	/** Returns the shared instance, which keeps the servers in the plug-in's preferences. */
	public static synchronized MelnevoConnectionRegistry getInstance() {
		if (instance == null) {
			instance = new MelnevoConnectionRegistry(MelnevoIDEActivator.getDefault().getPreferenceStore());
		}
		return instance;
	}

	/** Returns the server with the given name, or null if unknown. */
	public synchronized NamedServerDetails getServer(String symbolicName) {
		return servers.get(symbolicName);
	}

	/** Returns whether any server is configured. */
	public synchronized boolean hasServers() {
		return !servers.isEmpty();
	}

	/** Returns whether a server with the given name is configured. */
	public synchronized boolean containsServer(String symbolicName) {
		return servers.containsKey(symbolicName);
	}

	/** Returns the names of the enabled servers. */
	public synchronized List<String> getEnabledServerNames() {
		return servers.values().stream().filter(NamedServerDetails::isEnabled)
				.map(NamedServerDetails::getSymbolicName).collect(Collectors.toList());
	}

	/** Returns all servers by symbolic name. */
	public synchronized UnmodifiableMap<String, NamedServerDetails> getAllServers() {
		return CollectionUtils.asUnmodifiable(new LinkedHashMap<>(servers));
	}

	/** Adds or replaces a server and persists all servers. */
	public synchronized void putServer(String symbolicName, NamedServerDetails server) {
		putServerTemporarily(symbolicName, server);
		persistServers();
	}

	/** Adds or replaces a server until the servers are persisted or restored. */
	public synchronized void putServerTemporarily(String symbolicName, NamedServerDetails server) {
		servers.put(symbolicName, server);
	}

	/** Removes a server until the servers are persisted or restored. */
	public synchronized void removeServerTemporarily(String symbolicName) {
		servers.remove(symbolicName);
	}

	/** Removes all servers until the servers are persisted or restored. */
	public synchronized void removeAllServersTemporarily() {
		servers.clear();
	}

	/** Stores the servers, with the temporary changes, in the preferences. */
	public void persistServers() {
		synchronized (this) {
			List<Map<String, Object>> stored = new ArrayList<>();
			for (NamedServerDetails server : servers.values()) {
				Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("name", server.getSymbolicName());
				entry.put("url", server.getUrl());
				entry.put("username", server.getUsername());
				entry.put("password", server.getPassword());
				entry.put("enabled", server.isEnabled());
				stored.add(entry);
			}
			try {
				preferenceStore.setValue(SERVERS_KEY, MAPPER.writeValueAsString(stored));
				if (preferenceStore instanceof IPersistentPreferenceStore) {
					((IPersistentPreferenceStore) preferenceStore).save();
				}
			} catch (IOException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		}
		MelnevoServerStatus.getInstance().fireStatusChanged();
	}

	/** Drops the temporary changes and reads the servers from the preferences. */
	public synchronized void restoreServers() {
		servers.clear();
		String json = preferenceStore.getString(SERVERS_KEY);
		if (json.isEmpty()) {
			return;
		}
		try {
			Collection<Map<String, Object>> stored = MAPPER.readValue(json,
					new TypeReference<List<Map<String, Object>>>() {
						// type capture
					});
			for (Map<String, Object> entry : stored) {
				String name = (String) entry.get("name");
				servers.put(name, new NamedServerDetails(name, (String) entry.get("url"),
						(String) entry.get("username"), (String) entry.get("password"),
						Boolean.TRUE.equals(entry.get("enabled"))));
			}
		} catch (IOException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}
	}
}
