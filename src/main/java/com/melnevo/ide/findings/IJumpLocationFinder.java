package com.melnevo.ide.findings;

import org.solmerio.engine.commons.findings.location.LocationAdjuster;
import org.eclipse.core.resources.IMarker;

/**
 * An interface to a {@link org.eclipse.ui.ide.IDE} jump location finder. This interface is outside of
 * {@link LoadFindingMarkersJob} so that other places can implement their specific jump location lookups.
 */
public interface IJumpLocationFinder
{

	/** Returns the location where the IDE shall jump */
	IMarker getJumpLocation();

	/** Gets called after the {@link IMarker} Jump is done. */
	void cleanup();

	/** Sets the {@link LocationAdjuster} for the resource that is still to be adjusted. */
	void setLocationAdjuster(LocationAdjuster locationAdjuster);

}
