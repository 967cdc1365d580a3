package com.melnevo.ide.findings.view;

import com.melnevo.ide.MelnevoIDEActivator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.views.markers.MarkerFieldFilter;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Base class for field filters on attributes of markers.
 */
public abstract class FieldFilterBase extends MarkerFieldFilter {

	/**
	 * Attribute under which the set of all filter values is stored in the memento.
	 */
	private static final String FILTER_VALUES_MEMENTO_KEY = "filter-values";

	/**
	 * Values of the marker attribute that are filtered out.
	 */
	private List<String> filteredValues = new ArrayList<>();

	/** Name of the marker attribute to filter on. */
	private final String filterAttributeName;

	/** Constructor. */
	public FieldFilterBase(String filterAttributeName) {
		this.filterAttributeName = filterAttributeName;
	}

	/** Sets the filtered values. */
	public void setFilteredValues(List<String> filteredValues) {
		this.filteredValues = filteredValues;
	}

	/** Returns the filtered values. */
	public List<String> getFilteredValues() {
		return filteredValues;
	}

	@Override
	public void populateWorkingCopy(MarkerFieldFilter filter) {
		super.populateWorkingCopy(filter);
		if (filter instanceof FieldFilterBase) {
			((FieldFilterBase) filter).filteredValues = filteredValues;
		}
	}

	@Override
	public boolean select(MarkerItem item) {
		try {
			return !filteredValues.contains(item.getMarker().getAttribute(filterAttributeName));
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			return true;
		}
	}

	@Override
	public void saveSettings(IMemento memento) {
		memento.putString(FILTER_VALUES_MEMENTO_KEY, StringUtils.concat(filteredValues, ";"));
	}

	@Override
	public void loadSettings(IMemento memento) {
		String value = memento.getString(FILTER_VALUES_MEMENTO_KEY);
		if (!StringUtils.isEmpty(value)) {
			this.filteredValues = Arrays.asList(value.split(";"));
		}
	}
}
