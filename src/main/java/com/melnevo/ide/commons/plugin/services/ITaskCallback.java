package com.melnevo.ide.commons.plugin.services;

/** Receives the outcome of a task. */
public interface ITaskCallback<T> {

	/** Called with the result when the task has succeeded. */
	void success(T result);

	/** Called with the cause when the task has failed. */
	void error(Throwable e);
}
