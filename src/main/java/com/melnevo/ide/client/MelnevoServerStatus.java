package com.melnevo.ide.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the status of each Melnevo server of the {@link MelnevoConnectionRegistry} as the calls to it found it, and
 * tells listeners about changes.
 */
public class MelnevoServerStatus {

	/** The shared instance. */
	private static final MelnevoServerStatus INSTANCE = new MelnevoServerStatus();

	/** The status found by the last call, per symbolic server name. */
	private final Map<String, EMelnevoServerStatus> foundStatus = new ConcurrentHashMap<>();

	/** The listeners. */
	private final List<IMelnevoServerStatusChangeListener> listeners = new CopyOnWriteArrayList<>();

	/** Returns the shared instance. */
	public static MelnevoServerStatus getInstance() {
		return INSTANCE;
	}

	/** Adds a listener. */
	public void addStatusChangeListener(IMelnevoServerStatusChangeListener listener) {
		listeners.add(listener);
	}

	/** Removes a listener. */
	public void removeStatusChangeListener(IMelnevoServerStatusChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the status of the server: {@link EMelnevoServerStatus#DISABLED} if the user switched it off, otherwise
	 * what the last call found (reachable until a call fails). Returns null for an unknown server.
	 */
	public EMelnevoServerStatus getStatus(String symbolicName) {
		NamedServerDetails server = MelnevoConnectionRegistry.getInstance().getServer(symbolicName);
		if (server == null) {
			return null;
		}
		if (!server.isEnabled()) {
			return EMelnevoServerStatus.DISABLED;
		}
		return foundStatus.getOrDefault(symbolicName, EMelnevoServerStatus.REACHABLE);
	}

	/** Records the status that a call found and tells the listeners if it changed. */
	public void setStatus(String symbolicName, EMelnevoServerStatus status) {
		if (foundStatus.put(symbolicName, status) != status) {
			fireStatusChanged();
		}
	}

	/** Returns the status of all enabled servers together. */
	public EMelnevoGlobalServerStatus getGlobalStatus() {
		boolean anyReachable = false;
		boolean anyUnreachable = false;
		for (String name : MelnevoConnectionRegistry.getInstance().getEnabledServerNames()) {
			if (getStatus(name) == EMelnevoServerStatus.REACHABLE) {
				anyReachable = true;
			} else {
				anyUnreachable = true;
			}
		}
		if (anyReachable && anyUnreachable) {
			return EMelnevoGlobalServerStatus.MIXED;
		}
		if (anyReachable) {
			return EMelnevoGlobalServerStatus.REACHABLE;
		}
		if (anyUnreachable) {
			return EMelnevoGlobalServerStatus.UNREACHABLE;
		}
		return EMelnevoGlobalServerStatus.DISABLED;
	}

	/** Tells all listeners that a status or the set of servers changed. */
	public void fireStatusChanged() {
		for (IMelnevoServerStatusChangeListener listener : listeners) {
			listener.statusChanged();
		}
	}
}
