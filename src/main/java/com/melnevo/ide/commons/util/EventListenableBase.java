package com.melnevo.ide.commons.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Keeps the listeners of an {@link IEventListenable} and notifies them. */
public abstract class EventListenableBase<L> implements IEventListenable<L> {

	/** The listeners; safe to change while they are notified. */
	private final List<L> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(L listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(L listener) {
		listeners.remove(listener);
	}

	/** Hands every listener to the given action. */
	protected void notifyListeners(Consumer<L> action) {
		listeners.forEach(action);
	}
}
