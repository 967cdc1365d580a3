/*
 * Supplies an empty parameter map, so this filter contribution sets no marker filter parameters.
 */
package com.melnevo.ide.findings.view;

import java.util.Map;

import org.solmerio.lib.commons.collections.CollectionUtils;
import org.eclipse.ui.views.markers.FiltersContributionParameters;

public class AllFindingsParameters extends FiltersContributionParameters {

	@Override
	public Map getParameterValues() {
		return CollectionUtils.emptyMap();
	}

}
