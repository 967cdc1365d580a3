package com.melnevo.ide.commons.plugin.services;

/** Receives the failure of a task; the cause may be {@code null} if the task gave up without an exception. */
@FunctionalInterface
public interface ITaskErrorCallback {

	/** Called when the task has failed. */
	void error(Exception e);
}
