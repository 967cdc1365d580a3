package com.melnevo.ide.eclipse;

import com.melnevo.ide.MelnevoIDEActivator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The {@link IUiPreferences} of the plug-in, kept in its preference store; registered as an OSGi service by the
 * component in {@code OSGI-INF}.
 */
public class UiPreferences implements IUiPreferences {

	/** Tells the listeners about changes. */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/** Where the preferences are kept. */
	private final IPreferenceStore preferenceStore;

	/** Creates the preferences kept in the plug-in's preference store. */
	public UiPreferences() {
		preferenceStore = MelnevoIDEActivator.getDefault().getPreferenceStore();
	}

	/** {@inheritDoc} */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isFetchPreCommitResults() {
		return preferenceStore.getBoolean(FETCH_PRE_COMMIT_RESULTS_PROPERTY);
	}

	/** {@inheritDoc} */
	@Override
	public void setFetchPreCommitResults(boolean fetch) {
		boolean old = isFetchPreCommitResults();
		preferenceStore.setValue(FETCH_PRE_COMMIT_RESULTS_PROPERTY, fetch);
		changeSupport.firePropertyChange(FETCH_PRE_COMMIT_RESULTS_PROPERTY, old, fetch);
	}
}
