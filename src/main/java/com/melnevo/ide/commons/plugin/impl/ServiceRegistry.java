/*
 * Keeps one service instance per concrete class and answers lookups by any supertype.
 * registerService stores each service under its runtime class. hasService and getService both go
 * through findService, which scans the entries for the first key assignable to the requested type.
 */
package com.melnevo.ide.commons.plugin.impl;

import com.google.common.base.Preconditions;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Map-based implementation of {@link IServiceRegistry}.
 */
public class ServiceRegistry implements IServiceRegistry {

    private final Map<Class<? extends IPluginService>, IPluginService> services = new HashMap<>();

    public void registerService(IPluginService service) {
        Class<? extends IPluginService> serviceClass = service.getClass();

        // The key is the concrete runtime class, so registering a second instance of the same
        // class fails with IllegalStateException. Two different classes that implement the same
        // interface are both accepted.
        Preconditions.checkState(!services.containsKey(serviceClass),
                                 "Duplicate service registration: " + serviceClass);

        services.put(serviceClass, service);
    }

    @Override
    public <T extends IPluginService> boolean hasService(Class<T> serviceClass) {
        return findService(serviceClass).isPresent();
    }

    @Override
    public <T extends IPluginService> T getService(Class<T> serviceClass) {
        return findService(serviceClass)
                .orElseThrow(() -> new IllegalArgumentException("Could not find service for " + serviceClass));
    }

    private <T extends IPluginService> Optional<T> findService(Class<T> serviceClass) {
        // A scan is used instead of a direct get so a caller can ask for an interface and receive
        // the service registered under its implementing class. If several registered classes
        // match, HashMap iteration order decides which one is returned.
        for (Map.Entry<Class<? extends IPluginService>, IPluginService> classEntry : services.entrySet()) {
            /*
             * The following cast is safe by the following contract of the API:
             * Any service registered at key X implements X.
             */
            if (serviceClass.isAssignableFrom(classEntry.getKey())) {
                T service = serviceClass.cast(classEntry.getValue());
                return Optional.of(service);
            }
        }
        return Optional.empty();
    }
}
