package com.melnevo.ide.commons.plugin.services;

/** How much a running {@link TaskBase} shows itself to the user. */
public enum ETaskVisibility {

	/** Runs as a system task that the user does not see. */
	INVISIBLE,

	/** Shows up in the progress display without disturbing the user. */
	UNOBSTRUSIVE,

	/** Runs as a task that the user started and watches. */
	OBVIOUS
}
