// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.google.common.collect.ForwardingSet;

/** A set that compares its elements by identity, not by equals. */
public class IdentityHashSet<E> extends ForwardingSet<E> {

	/** The set that holds the elements. */
	private final Set<E> elements = Collections.newSetFromMap(new IdentityHashMap<>());

	/** {@inheritDoc} */
	@Override
	protected Set<E> delegate() {
		return elements;
	}
}
