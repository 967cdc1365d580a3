// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Helpers for collections. Lists and sets that they create are mutable unless the name says otherwise. */
public class CollectionUtils {

	/** A function that may throw a checked exception. */
	@FunctionalInterface
	public interface FunctionWithException<T, R, E extends Exception> {

		/** Applies the function. */
		R apply(T input) throws E;
	}

	/** Returns a hash set of the elements. */
	@SafeVarargs
	public static <T> HashSet<T> asHashSet(T... elements) {
		return new HashSet<>(Arrays.asList(elements));
	}

	/** Returns a hash map of the pairs. */
	@SafeVarargs
	public static <K, V> Map<K, V> asMap(Pair<K, V>... pairs) {
		Map<K, V> map = new HashMap<>();
		for (Pair<K, V> pair : pairs) {
			map.put(pair.getFirst(), pair.getSecond());
		}
		return map;
	}

	/** Returns a read-only view of the collection. */
	public static <T> UnmodifiableCollection<T> asUnmodifiable(Collection<T> collection) {
		return new UnmodifiableCollection<>(collection);
	}

	/** Returns a read-only view of the list. */
	public static <T> UnmodifiableList<T> asUnmodifiable(List<T> list) {
		return new UnmodifiableList<>(list);
	}

	/** Returns a read-only view of the set. */
	public static <T> UnmodifiableSet<T> asUnmodifiable(Set<T> set) {
		return new UnmodifiableSet<>(set);
	}

	/** Returns a read-only view of the map. */
	public static <K, V> UnmodifiableMap<K, V> asUnmodifiable(Map<K, V> map) {
		return new UnmodifiableMap<>(map);
	}

	/** Returns an empty read-only list. */
	public static <T> UnmodifiableList<T> emptyList() {
		return new UnmodifiableList<>(Collections.emptyList());
	}

	/** Returns an empty read-only set. */
	public static <T> UnmodifiableSet<T> emptySet() {
		return new UnmodifiableSet<>(Collections.emptySet());
	}

	/** Returns an empty read-only map. */
	public static <K, V> UnmodifiableMap<K, V> emptyMap() {
		return new UnmodifiableMap<>(Collections.emptyMap());
	}

	/** Returns the elements that the filter accepts, in order. */
	public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> filter) {
		return collection.stream().filter(filter).collect(Collectors.toCollection(ArrayList::new));
	}

	/** Returns the mapped values of the elements that the filter accepts, in order. */
	public static <S, T> List<T> filterAndMap(Collection<S> collection, Predicate<? super S> filter,
			Function<? super S, ? extends T> mapper) {
		return collection.stream().filter(filter).map(mapper).collect(Collectors.toCollection(ArrayList::new));
	}

	/** Returns the elements that occur more than once (by equals). */
	public static <T> Set<T> getDuplicates(Collection<T> collection) {
		Set<T> seen = new HashSet<>();
		Set<T> duplicates = new LinkedHashSet<>();
		for (T element : collection) {
			if (!seen.add(element)) {
				duplicates.add(element);
			}
		}
		return duplicates;
	}

	/** Returns the last element of the list. */
	public static <T> T getLast(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** Returns a mutable list of the mapped elements, in order. */
	public static <S, T> List<T> map(Collection<S> collection, Function<? super S, ? extends T> mapper) {
		List<T> result = new ArrayList<>(collection.size());
		for (S element : collection) {
			result.add(mapper.apply(element));
		}
		return result;
	}

	/** Returns a hash map with the keys and values of the map each mapped. */
	public static <K, V, K2, V2> Map<K2, V2> map(Map<K, V> map, Function<? super K, ? extends K2> keyMapper,
			Function<? super V, ? extends V2> valueMapper) {
		Map<K2, V2> result = new HashMap<>();
		map.forEach((key, value) -> result.put(keyMapper.apply(key), valueMapper.apply(value)));
		return result;
	}

	/** Returns a sorted list of the elements. */
	public static <T extends Comparable<? super T>> List<T> sort(Collection<T> collection) {
		List<T> result = new ArrayList<>(collection);
		Collections.sort(result);
		return result;
	}

	/** Returns a list of the elements sorted by the comparator. */
	public static <T> List<T> sort(Collection<T> collection, Comparator<? super T> comparator) {
		List<T> result = new ArrayList<>(collection);
		result.sort(comparator);
		return result;
	}

	/** Returns the part of the list from the index to its end. */
	public static <T> List<T> subListFrom(List<T> list, int fromIndex) {
		return list.subList(fromIndex, list.size());
	}

	/** Returns an array of the elements with the given component type. */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<? extends T> collection, Class<T> type) {
		return collection.toArray((T[]) Array.newInstance(type, collection.size()));
	}

	/** Returns a hash set of the elements of all the collections. */
	@SafeVarargs
	public static <T> Set<T> unionSet(Collection<T>... collections) {
		Set<T> result = new HashSet<>();
		for (Collection<T> collection : collections) {
			result.addAll(collection);
		}
		return result;
	}
}
