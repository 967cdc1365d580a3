package com.melnevo.ide.commons.plugin;

/** Marker for the services that an {@link IServiceRegistry} holds. */
public interface IPluginService {
	// marker interface
}
