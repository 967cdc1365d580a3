// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.Collections;
import java.util.List;

import com.google.common.collect.ForwardingList;

/** A read-only view of a list. */
public class UnmodifiableList<E> extends ForwardingList<E> {

	/** The read-only view. */
	private final List<E> view;

	/** Constructor. */
	public UnmodifiableList(List<E> list) {
		view = Collections.unmodifiableList(list);
	}

	/** {@inheritDoc} */
	@Override
	protected List<E> delegate() {
		return view;
	}
}
