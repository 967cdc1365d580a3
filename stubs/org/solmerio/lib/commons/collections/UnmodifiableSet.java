// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.Collections;
import java.util.Set;

import com.google.common.collect.ForwardingSet;

/** A read-only view of a set. */
public class UnmodifiableSet<E> extends ForwardingSet<E> {

	/** The read-only view. */
	private final Set<E> view;

	/** Constructor. */
	public UnmodifiableSet(Set<E> set) {
		view = Collections.unmodifiableSet(set);
	}

	/** {@inheritDoc} */
	@Override
	protected Set<E> delegate() {
		return view;
	}
}
