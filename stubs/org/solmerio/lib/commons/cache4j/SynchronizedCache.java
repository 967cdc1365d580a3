// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.cache4j;

import java.util.Map;

import org.solmerio.lib.commons.collections.CollectionUtils.FunctionWithException;

/** A thread-safe cache that computes missing values with a function and keeps them in a backend map. */
public class SynchronizedCache<K, V, X extends Exception> implements ICache<K, V, X> {

	/** The name of the cache. */
	private final String name;

	/** Computes the value of a key. */
	private final FunctionWithException<K, V, X> function;

	/** Holds the cached values (it evicts by its own strategy). */
	private final Map<K, V> backend;

	/** Constructor. */
	public SynchronizedCache(String name, FunctionWithException<K, V, X> function, Map<K, V> backend) {
		this.name = name;
		this.function = function;
		this.backend = backend;
	}

	/** {@inheritDoc} */
	@Override
	public synchronized V obtain(K key) throws X {
		if (backend.containsKey(key)) {
			return backend.get(key);
		}
		V value = function.apply(key);
		backend.put(key, value);
		return value;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return name;
	}
}
