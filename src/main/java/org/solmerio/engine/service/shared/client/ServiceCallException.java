package org.solmerio.engine.service.shared.client;

import java.net.URI;

import org.solmerio.lib.commons.string.StringUtils;

/** Indicates that a REST call was not successful */
public class ServiceCallException extends Exception {

	/** Version for serialization. */
	private static final long serialVersionUID = 1;

	/** The message of the status. */
	private String statusMessage = null;

	/** The HTTP status code. */
	private int statusCode = 0;

	/** The body of the server's response. */
	private String responseBody = null;

	/** Constructor. */
	public ServiceCallException(URI requestUri, String statusMessage, int statusCode, String responseBody) {
		this(formatMessage(requestUri, statusMessage, statusCode, responseBody));
		this.statusMessage = statusMessage;
		this.statusCode = statusCode;
		this.responseBody = responseBody;
	}

	/** Constructor. */
	public ServiceCallException(String message) {
		super(message);
	}

	/** Constructor. */
	public ServiceCallException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Constructor. */
	public ServiceCallException(Throwable cause) {
		this(cause.getMessage(), cause);
	}

	/** Format an appropriate exception message. */
	private static String formatMessage(URI requestUri, String statusMessage, int statusCode, String responseBody) {
		String message = "Request to '" + requestUri + "' was not successful: " + statusCode + " " + statusMessage;
		if (!StringUtils.isEmpty(responseBody)) {
			message += "\n" + responseBody;
		}
		return message;
	}

	/** Returns status message. */
	public String getStatusMessage() {
		return statusMessage;
	}

	/** Returns HTTP status code. */
	public int getStatusCode() {
		return statusCode;
	}

	/** Returns the body of the server's response that caused this exception. */
	public String getResponseBody() {
		return responseBody;
	}
}
