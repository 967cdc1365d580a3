// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

/** A list of pairs, kept as two parallel lists. */
public class PairList<S, T> {

	/** The first values. */
	private final List<S> firsts;

	/** The second values. */
	private final List<T> seconds;

	/** Constructor. */
	public PairList() {
		this(10);
	}

	/** Constructor with an initial capacity. */
	public PairList(int capacity) {
		firsts = new ArrayList<>(capacity);
		seconds = new ArrayList<>(capacity);
	}

	/** Adds a pair. */
	public void add(S first, T second) {
		firsts.add(first);
		seconds.add(second);
	}

	/** Returns the number of pairs. */
	public int size() {
		return firsts.size();
	}

	/** Returns the first value of the pair at the index. */
	public S getFirst(int index) {
		return firsts.get(index);
	}

	/** Returns the second value of the pair at the index. */
	public T getSecond(int index) {
		return seconds.get(index);
	}

	/** Returns the index of the first pair whose first value is the given one, if any. */
	public Optional<Integer> indexOfFirst(S first) {
		int index = firsts.indexOf(first);
		if (index < 0) {
			return Optional.empty();
		}
		return Optional.of(index);
	}

	/** Returns the first values, unmodifiable. */
	public List<S> getFirstList() {
		return Collections.unmodifiableList(firsts);
	}

	/** Returns the second values, unmodifiable. */
	public List<T> getSecondList() {
		return Collections.unmodifiableList(seconds);
	}

	/** Returns a map from first to second values (a later pair wins over an earlier with the same first). */
	public Map<S, T> toMap() {
		Map<S, T> map = new HashMap<>();
		forEach(map::put);
		return map;
	}

	/** Calls the action with each pair in order. */
	public void forEach(BiConsumer<? super S, ? super T> action) {
		for (int i = 0; i < firsts.size(); i++) {
			action.accept(firsts.get(i), seconds.get(i));
		}
	}
}
