// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.equals;

/** Decides whether two objects count as equal, in place of their own equals. */
public interface IEquator<T> {

	/** Returns whether the two objects count as equal. */
	boolean equals(T first, T second);
}
