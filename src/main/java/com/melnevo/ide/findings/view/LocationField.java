/*
 * Supplies the location column of the findings marker table: it shows each marker's location
 * attribute and sorts rows by the parsed location pair.
 */
package com.melnevo.ide.findings.view;

import com.melnevo.ide.findings.FindingsMarkerUtils;

import org.solmerio.lib.commons.collections.Pair;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/** {@link MarkerField} for the location of an issue. */
public class LocationField extends MarkerField {

	/** {@inheritDoc} */
	@Override
	public String getValue(MarkerItem item) {
		return item.getMarker().getAttribute(IMarker.LOCATION, "");
	}

	/** {@inheritDoc} */
	@Override
	public int compare(MarkerItem item1, MarkerItem item2) {
		String stringValue1 = getValue(item1);
		String stringValue2 = getValue(item2);

		// Only two non-empty locations go through splitLocationString; if either side is empty,
		// plain string order is used, so an empty location sorts before any non-empty one.
		if (!stringValue1.equals("") && !stringValue2.equals("")) {
			Pair<Integer, Integer> location1 = FindingsMarkerUtils.splitLocationString(stringValue1);
			Pair<Integer, Integer> location2 = FindingsMarkerUtils.splitLocationString(stringValue2);

			return location1.compareTo(location2);
		}

		return stringValue1.compareTo(stringValue2);
	}
}
