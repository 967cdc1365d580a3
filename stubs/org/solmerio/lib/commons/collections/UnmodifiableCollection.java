// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.Collection;
import java.util.Collections;

import com.google.common.collect.ForwardingCollection;

/** A read-only view of a collection. */
public class UnmodifiableCollection<E> extends ForwardingCollection<E> {

	/** The read-only view. */
	private final Collection<E> view;

	/** Constructor. */
	public UnmodifiableCollection(Collection<E> collection) {
		view = Collections.unmodifiableCollection(collection);
	}

	/** {@inheritDoc} */
	@Override
	protected Collection<E> delegate() {
		return view;
	}
}
