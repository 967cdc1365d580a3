// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A map from keys to lists of values, keeping the keys in the order they were first added. */
public class ListMap<K, V> {

	/** The lists by key. */
	private final Map<K, List<V>> map = new LinkedHashMap<>();

	/** Creates a map of the given pairs, as strings, skipping null pairs and null or empty values. */
	public static ListMap<String, String> fromNonEmptyPairs(Pair<?, ?>... pairs) {
		ListMap<String, String> result = new ListMap<>();
		for (Pair<?, ?> pair : pairs) {
			if (pair == null || pair.getSecond() == null) {
				continue;
			}
			String value = pair.getSecond().toString();
			if (!value.isEmpty()) {
				result.add(String.valueOf(pair.getFirst()), value);
			}
		}
		return result;
	}

	/** Creates a map from alternating keys and values. */
	public static ListMap<String, String> of(String... keysAndValues) {
		if (keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("Keys and values must alternate");
		}
		ListMap<String, String> result = new ListMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			result.add(keysAndValues[i], keysAndValues[i + 1]);
		}
		return result;
	}

	/** Adds the value to the list of the key. */
	public void add(K key, V value) {
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	/** Returns the keys. */
	public Set<K> getKeys() {
		return map.keySet();
	}

	/** Returns the list of values of the key, or null if it has none. */
	public List<V> getCollection(K key) {
		return map.get(key);
	}
}
