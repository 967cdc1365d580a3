package org.solmerio.engine.service.shared.data;

import java.io.Serializable;

/** The API version of a legacy server, as an integer. */
public class ServiceApiInfo implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The API version. */
	private final int apiVersion;

	/** Constructor. */
	public ServiceApiInfo(int apiVersion) {
		this.apiVersion = apiVersion;
	}

	/** Returns the API version. */
	public int getApiVersion() {
		return apiVersion;
	}
}
