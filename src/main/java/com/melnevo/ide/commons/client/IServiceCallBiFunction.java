package com.melnevo.ide.commons.client;

import org.solmerio.engine.service.shared.client.ServiceCallException;

/**
 * A {@link java.util.function.Function} using two arguments that is allowed to throw a {@link ServiceCallException}.
 */
@FunctionalInterface
public interface IServiceCallBiFunction<T, U, R> {
    /**
     * @see java.util.function.Function#apply
     */
    R apply(T t, U u) throws ServiceCallException;
}
