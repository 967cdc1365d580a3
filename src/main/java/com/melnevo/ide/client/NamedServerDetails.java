package com.melnevo.ide.client;

import org.solmerio.engine.service.shared.client.ServerDetails;

/**
 * A {@link ServerDetails} instance with additional connection info, i.e. a symbolic name and an enabled flag.
 */
public class NamedServerDetails extends ServerDetails {

	private final String symbolicName;

	private Boolean enabled;

	public NamedServerDetails(String symbolicName, String url, String username, String password, boolean enabled) {
		super(url, username, password);
		this.symbolicName = symbolicName;
		this.enabled = enabled;
	}

	/**
	 * @return the symbolic name with which this server is registered in the
	 *         {@link MelnevoConnectionRegistry}.
	 */
	public String getSymbolicName() {
		return symbolicName;
	}

	/**
	 * Sets whether this server is enabled and should be contacted by the IDE
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns whether this server is enabled and should be contacted by the IDE.
	 */
	public boolean isEnabled() {
		if (enabled == null) {
			enabled = true;
		}
		return enabled;
	}

}
