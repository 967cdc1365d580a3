package com.melnevo.ide.commons.servers;

/** State of the connection to a Melnevo server. */
public enum EMelnevoServerState {

	/** The server answers. */
	REACHABLE("Melnevo server is reachable."),

	/** The server does not answer. */
	UNREACHABLE("Melnevo server is not reachable."),

	/** The server refused the credentials. */
	NOT_AUTHENTICATED("Please check the username and access key of the server."),

	/** The server answers with an internal error, e.g. the project is not set up. */
	NOT_CONFIGURED("Please check the configuration of the server and the project."),

	/** The server speaks an API version that the plug-in does not support. */
	API_VERSION_MISMATCH("The API version of the server is not supported."),

	/** Melnevo is switched off for the project. */
	DISABLED_FOR_PROJECT("Melnevo is disabled for this project.");

	/** Text shown to the user. */
	private final String description;

	/** Constructor. */
	EMelnevoServerState(String description) {
		this.description = description;
	}

	/** Returns the text shown to the user. */
	public String getDescription() {
		return description;
	}
}
