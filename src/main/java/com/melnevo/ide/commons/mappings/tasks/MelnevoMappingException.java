package com.melnevo.ide.commons.mappings.tasks;

/** Thrown when prefix mappings cannot be computed. */
public class MelnevoMappingException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public MelnevoMappingException(String message) {
		super(message);
	}
}
