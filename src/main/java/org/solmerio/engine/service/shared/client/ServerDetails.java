package org.solmerio.engine.service.shared.client;

/** Contains details about a Melnevo server. */
public class ServerDetails {

	private static final int DEFAULT_TIMEOUT_SECONDS = 10;

	/**
	 * The base URL of the Melnevo service (i.e. excluding an /api/... in
	 * case of the REST API)
	 */
	private final String url;

	/** Melnevo username to use for requests. */
	private final String username;

	/** Melnevo password to use for requests. */
	private final String password;

	/** The time out for network requests. */
	private final int timeoutSeconds;

	/** Creates a server details object with the default timeout. */
	public ServerDetails(String url, String username, String password) {
		this(url, username, password, DEFAULT_TIMEOUT_SECONDS);
	}

	/** Creates a server details object. */
	public ServerDetails(String url, String username, String password, int timeoutSeconds) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.timeoutSeconds = timeoutSeconds;
	}

	/** Returns the rooted URL */
	public String getUrl() {
		return url;
	}

	/** Returns the username */
	public String getUsername() {
		return username;
	}

	/** Returns the password */
	public String getPassword() {
		return password;
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

	/** Checks whether the URLs match. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServerDetails))
			return false;
		return url.equals(((ServerDetails) obj).url);
	}

	@Override
	public String toString() {
		return username + "@" + url;
	}

	/** Returns the timeout for network requests. */
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	/** Returns a new ServerDetails object with the provided timeout out. */
	public ServerDetails withTimeOut(int timeOutSeconds) {
		return new ServerDetails(url, username, password, timeOutSeconds);
	}

}
