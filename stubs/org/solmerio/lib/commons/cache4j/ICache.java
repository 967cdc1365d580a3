// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.cache4j;

/** A cache that obtains a value for a key, computing it where it is not cached. */
public interface ICache<K, V, X extends Exception> {

	/** Returns the value for the key, from the cache or freshly computed. */
	V obtain(K key) throws X;
}
