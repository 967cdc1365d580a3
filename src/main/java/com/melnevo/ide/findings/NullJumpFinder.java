package com.melnevo.ide.findings;

import org.solmerio.engine.commons.findings.location.LocationAdjuster;
import org.eclipse.core.resources.IMarker;

/**
 * Implements the null-object pattern with {@link IJumpLocationFinder}.
 */
public class NullJumpFinder implements IJumpLocationFinder {
	@Override
	public IMarker getJumpLocation() {
		return null;
	}

	@Override
	public void cleanup() {
		// we don't need to clean up anything here
	}

	@Override
	public void setLocationAdjuster(LocationAdjuster locationAdjuster) {
		// we ignore the locationAdjuster here because we don't need or want to do anything
	}
}
