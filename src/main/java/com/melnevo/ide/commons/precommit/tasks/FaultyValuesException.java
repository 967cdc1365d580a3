package com.melnevo.ide.commons.precommit.tasks;

/** Thrown when the files for a pre-commit upload cannot be collected. */
public class FaultyValuesException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public FaultyValuesException(String message) {
		super(message);
	}

	/** Constructor. */
	public FaultyValuesException(String message, Throwable cause) {
		super(message, cause);
	}
}
