package org.solmerio.engine.core.core;

/**
 * A generic SolmeRio exception. All SolmeRio specific exceptions should extend this
 * class.
 */
public class SolmeRioException extends Exception {

	/** Serial version UID */
	private static final long serialVersionUID = 1;

	/** Constructor for a new exception without a cause. */
	public SolmeRioException(String message) {
		super(message);
	}

	/**
	 * Constructor for a new exception that wraps some other exception.
	 * 
	 * @param message
	 *            This message is prepended to the message of the cause.
	 * @param cause
	 *            The exception that caused this one. Can be null.
	 */
	public SolmeRioException(String message, Throwable cause) {
		super(createMessage(message, cause), cause);
	}

	/**
	 * Creates an exception message combining both the message passed by the
	 * caller, and the message of the causing exception.
	 */
	private static String createMessage(String message, Throwable cause) {
		if (cause != null && cause.getMessage() != null) {
			return message + "[" + cause.getMessage() + "]";
		}
		return message;
	}

	/** Convenience constructor *without* additional message, like e.g. IOException. */
	public SolmeRioException(Throwable cause) {
		super(cause);
	}

}
