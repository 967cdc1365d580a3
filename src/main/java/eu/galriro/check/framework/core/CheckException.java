package eu.galriro.check.framework.core;

/**
 * Thrown when a check cannot be loaded, set up or run.
 */
public class CheckException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public CheckException(String message) {
		super(message);
	}

	/** Constructor. */
	public CheckException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Constructor. */
	public CheckException(Throwable cause) {
		super(cause);
	}
}
