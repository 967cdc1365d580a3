package com.melnevo.ide.client;

/** Thrown if a resource cannot be mapped between the workspace and a Melnevo project. */
public class ResourceMapperException extends Exception {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ResourceMapperException(String message) {
		super(message);
	}

	/** Constructor. */
	public ResourceMapperException(String message, Throwable cause) {
		super(message, cause);
	}
}
