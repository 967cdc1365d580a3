package org.solmerio.engine.service.shared;

/** MIME types of service requests and answers. */
public enum EMimeType {

	/** JSON. */
	JSON("application/json"),

	/** XML. */
	XML("application/xml"),

	/** Plain text. */
	PLAIN("text/plain");

	/** The MIME type. */
	private final String type;

	/** Constructor. */
	EMimeType(String type) {
		this.type = type;
	}

	/** Returns the MIME type, e.g. {@code application/json}. */
	public String getType() {
		return type;
	}
}
