// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.predicate;

import java.util.function.Predicate;

/** Helpers for predicates. */
public class PredicateUtils {

	/** Returns the negation of the predicate. */
	public static <T> Predicate<T> not(Predicate<T> predicate) {
		return Predicate.not(predicate);
	}
}
