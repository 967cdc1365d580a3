package com.melnevo.ide.eclipse;

import java.beans.PropertyChangeListener;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public interface IUiPreferences {

    /** Preference property name for whether to fetch pre-commit results. */
    String FETCH_PRE_COMMIT_RESULTS_PROPERTY = "fetchPreCommitResults";

    /** Adds a property change listener. */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /** Removes a property change listener. */
    void removePropertyChangeListener(PropertyChangeListener listener);

    boolean isFetchPreCommitResults();

    void setFetchPreCommitResults(boolean fetch);

    static IUiPreferences getInstance() {
        BundleContext bundleContext = FrameworkUtil.getBundle(IUiPreferences.class).getBundleContext();
        return bundleContext
                .getService(bundleContext.getServiceReference(IUiPreferences.class));
    }
}
