package org.solmerio.ide.commons.ui.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;

/** Creates and removes markers of a given type. */
public final class MarkerUtils {

	/** No instances. */
	private MarkerUtils() {
	}

	/** Creates a marker of the given type with the given message on the resource. */
	public static IMarker createMarker(IResource resource, String message, String markerType) throws CoreException {
		IMarker marker = resource.createMarker(markerType);
		marker.setAttribute(IMarker.MESSAGE, message);
		return marker;
	}

	/** Removes the markers of the given type (and its subtypes) from the resource and all its members. */
	public static void removeMarkers(IResource resource, String markerType) {
		try {
			resource.deleteMarkers(markerType, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			ILog.of(MarkerUtils.class).log(e.getStatus());
		}
	}
}
