package org.solmerio.engine.service.shared.client;

/** Versions of the legacy service API that clients tell apart. */
public enum EServiceApiVersion {

	/** Version 7: typed finding flags, project mappings by POST. */
	VERSION_7(7);

	/** The version number. */
	private final int versionNumber;

	/** Constructor. */
	EServiceApiVersion(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	/** Returns the version number. */
	public int getVersionNumber() {
		return versionNumber;
	}
}
