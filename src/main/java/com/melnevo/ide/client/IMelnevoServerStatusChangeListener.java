package com.melnevo.ide.client;

/** Listener that is told when the status of a Melnevo server or the set of servers changes. */
public interface IMelnevoServerStatusChangeListener {

	/** Called after a change; may be called from any thread. */
	void statusChanged();
}
