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

	/** The request body. */
	private String requestBody = null;

	/** Constructor. */
	public ServiceCallException(URI requestUri, String statusMessage, int statusCode, String requestBody) {
		this(formatMessage(requestUri, statusMessage, statusCode, requestBody));
		this.statusMessage = statusMessage;
		this.statusCode = statusCode;
		this.requestBody = requestBody;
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
	private static String formatMessage(URI requestUri, String statusMessage, int statusCode, String requestBody) {
		String message = "Request to '" + requestUri + "' was not successful: " + statusCode + " " + statusMessage;
		if (!StringUtils.isEmpty(requestBody)) {
			message += "\n" + requestBody;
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

	/** Returns the request body of the request that caused this excpetion. */
	public String getRequestBody() {
		return requestBody;
	}
}
