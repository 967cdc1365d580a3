package com.melnevo.ide.commons.plugin;

/** Gives access to the {@link IPluginService}s of the IDE plug-in. */
public interface IServiceRegistry {

	/** Returns the service that implements the given type; throws if there is none. */
	<T extends IPluginService> T getService(Class<T> serviceClass);

	/** Returns whether a service implements the given type. */
	<T extends IPluginService> boolean hasService(Class<T> serviceClass);
}
