// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.HashMap;
import java.util.Map;

/** Counts how often each element was added. */
public class CounterSet<E> {

	/** The counts by element. */
	private final Map<E, Integer> counts = new HashMap<>();

	/** Increments the count of the element by one. */
	public void inc(E element) {
		counts.merge(element, 1, Integer::sum);
	}

	/** Returns the count of the element (0 if never added). */
	public int getValue(E element) {
		return counts.getOrDefault(element, 0);
	}
}
