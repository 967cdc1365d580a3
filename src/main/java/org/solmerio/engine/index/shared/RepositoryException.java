package org.solmerio.engine.index.shared;

/** Indicates a problem in accessing a version control repository. */
public class RepositoryException extends Exception {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public RepositoryException(String message) {
		super(message);
	}

	/** Constructor. */
	public RepositoryException(Throwable cause) {
		super(cause);
	}

	/** Constructor. */
	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
