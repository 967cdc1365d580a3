// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.cache4j.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Strategies that decide which entries a cache backend keeps. */
public enum ECachingStrategy {

	/** Keeps the most recently used entries up to a size. */
	LRU;

	/** Returns a new backend of this strategy that holds at most the given number of entries. */
	public <K, V> Map<K, V> getBackend(int maxSize) {
		return new LinkedHashMap<K, V>(16, 0.75f, true) {

			/** Version for serialization. */
			private static final long serialVersionUID = 1L;

			/** {@inheritDoc} */
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}
}
