package com.melnevo.ide.commons.util;

/** Something that listeners of type {@code L} can subscribe to. */
public interface IEventListenable<L> {

	/** Adds a listener. */
	void addListener(L listener);

	/** Removes a listener. */
	void removeListener(L listener);
}
