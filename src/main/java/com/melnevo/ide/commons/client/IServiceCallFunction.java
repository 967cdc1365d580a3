package com.melnevo.ide.commons.client;

import org.solmerio.engine.service.shared.client.ServiceCallException;

/**
 * A {@link java.util.function.Function} that is allowed to throw a {@link ServiceCallException}.
 */
@FunctionalInterface
public interface IServiceCallFunction<T, R> {
    /**
     * @see java.util.function.Function#apply
     */
    R apply(T t) throws ServiceCallException;
}
