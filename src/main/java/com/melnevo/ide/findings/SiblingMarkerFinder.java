package com.melnevo.ide.findings;

import com.melnevo.ide.MelnevoIDEActivator;

import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.LocationAdjuster;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.ide.commons.ui.marker.MarkerUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Finds a {@link IJumpLocationFinder} location in a sibling file.
 */
public class SiblingMarkerFinder implements IJumpLocationFinder {
	private final IFile siblingFile;
	private final ElementLocation siblingLocation;
	private LocationAdjuster locationAdjuster;

	private IMarker marker = null;

	/**
	 * Creates a new {@link IJumpLocationFinder} that will try to find the given location in the given
	 * sibling file. The location will be relocated using a {@link LocationAdjuster}.
	 */
	public SiblingMarkerFinder(IFile siblingFile, ElementLocation siblingLocation) {
		this.siblingFile = siblingFile;
		this.siblingLocation = siblingLocation;
	}

	@Override
	public IMarker getJumpLocation() {
		if (locationAdjuster == null) {
			// the adjuster is created lazily on first access of the jump location
			locationAdjuster = FindingsMarkerUtils.createLocationAdjuster(siblingFile);
			if (locationAdjuster == null) {
				return null;
			}
		}

		ElementLocation adjustedLocation = locationAdjuster.adjustLocation(siblingLocation);
		if (adjustedLocation == null) {
			return null;
		}

		try {
			cleanup();
			marker = MarkerUtils.createMarker(siblingFile, "", IMarker.MARKER);
			FindingsMarkerUtils.setLocation(marker, adjustedLocation);
			return marker;
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			cleanup();
		}
		return null;
	}

	@Override
	public void cleanup() {
		if (marker != null) {
			try {
				marker.delete();
				marker = null;
			} catch (CoreException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		}
	}

	@Override
	public void setLocationAdjuster(LocationAdjuster locationAdjuster) {
		this.locationAdjuster = locationAdjuster;
	}
}
