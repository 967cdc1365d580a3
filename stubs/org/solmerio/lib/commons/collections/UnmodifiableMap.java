// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.collections;

import java.util.Collections;
import java.util.Map;

import com.google.common.collect.ForwardingMap;

/** A read-only view of a map. */
public class UnmodifiableMap<K, V> extends ForwardingMap<K, V> {

	/** The read-only view. */
	private final Map<K, V> view;

	/** Constructor. */
	public UnmodifiableMap(Map<K, V> map) {
		view = Collections.unmodifiableMap(map);
	}

	/** {@inheritDoc} */
	@Override
	protected Map<K, V> delegate() {
		return view;
	}

	/** {@inheritDoc} */
	@Override
	public UnmodifiableCollection<V> values() {
		return new UnmodifiableCollection<>(view.values());
	}
}
