package com.melnevo.ide.findings;

import org.eclipse.core.resources.IMarker;

/**
 * Returns the given marker as jump target.
 */
public class MarkerJumpLocationFinder extends NullJumpFinder {

	/** The marker where to jump to */
	private final IMarker marker;

	public MarkerJumpLocationFinder(IMarker marker) {
		this.marker = marker;
	}

	/** {@inheritDoc} */
	@Override
	public IMarker getJumpLocation() {
		return marker;
	}

}
