package org.solmerio.engine.service.shared.client;

import org.apache.http.impl.client.CloseableHttpClient;

/** A service call made with a given HTTP client. */
@FunctionalInterface
public interface ServiceClientCallable<T> {

	/** Makes the call and returns its result. */
	T call(CloseableHttpClient client) throws ServiceCallException;
}
