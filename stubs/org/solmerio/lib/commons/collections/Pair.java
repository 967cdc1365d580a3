// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.Comparator;
import java.util.Objects;

/** A pair of two values, ordered by the first value and then by the second. */
public class Pair<S, T> implements Comparable<Pair<S, T>> {

	/** Orders comparable values, nulls first. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static final Comparator<Object> VALUE_ORDER = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));

	/** The first value. */
	private final S first;

	/** The second value. */
	private final T second;

	/** Constructor. */
	public Pair(S first, T second) {
		this.first = first;
		this.second = second;
	}

	/** Creates a pair. */
	public static <S, T> Pair<S, T> createPair(S first, T second) {
		return new Pair<>(first, second);
	}

	/** Returns the first value. */
	public S getFirst() {
		return first;
	}

	/** Returns the second value. */
	public T getSecond() {
		return second;
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(Pair<S, T> other) {
		int result = VALUE_ORDER.compare(first, other.first);
		if (result != 0) {
			return result;
		}
		return VALUE_ORDER.compare(second, other.second);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Pair)) {
			return false;
		}
		Pair<?, ?> pair = (Pair<?, ?>) other;
		return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
