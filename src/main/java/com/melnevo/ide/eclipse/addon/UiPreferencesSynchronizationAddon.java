/*
 * Keeps the menu item tagged for fetching pre-commit results checked or unchecked to match the UI
 * preference. The addon listens for preference changes between its post-construct and pre-destroy
 * hooks. When that property changes, it asks the base class to re-sync only that tag, and the base
 * class reads the current value back through getSelection.
 */
package com.melnevo.ide.eclipse.addon;

import com.melnevo.ide.eclipse.IUiPreferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

/**
 * Synchronizes UI items of the application menu with changes of {@link IUiPreferences}.
 */
public class UiPreferencesSynchronizationAddon extends ItemSelectionSynchronizationAddonBase implements PropertyChangeListener {

    private static final String FETCH_PRE_COMMIT_RESULTS_TAG =
            "com.melnevo.ide.eclipse.tags.fetchPreCommitResults";

    private final IUiPreferences uiPreferences;

    @Inject
    public UiPreferencesSynchronizationAddon(IUiPreferences uiPreferences) {
        super(FETCH_PRE_COMMIT_RESULTS_TAG);
        this.uiPreferences = uiPreferences;
    }

    @PostConstruct
    public void register() {
        uiPreferences.addPropertyChangeListener(this);
    }

    @PreDestroy
    public void unregister() {
        uiPreferences.removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            // Changes to any other property are ignored, since the switch has no default branch.
            case IUiPreferences.FETCH_PRE_COMMIT_RESULTS_PROPERTY:
                synchronizeSelections(Collections.singletonList(FETCH_PRE_COMMIT_RESULTS_TAG));
                break;
        }
    }

    @Override
    protected boolean getSelection(String tag) {
        switch (tag) {
            case FETCH_PRE_COMMIT_RESULTS_TAG:
                return uiPreferences.isFetchPreCommitResults();
            default:
                // Only the single tag given to the superclass constructor, also used in
                // propertyChange, is passed here. Any other tag means that tag list and this
                // switch no longer match.
                throw new IllegalArgumentException("Unexpected tag: " + tag);
        }
    }
}
