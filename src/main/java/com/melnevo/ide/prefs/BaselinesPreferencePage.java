package com.melnevo.ide.prefs;

import com.melnevo.ide.MelnevoIDEActivator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to select a baseline for corresponding projects.
 */
public class BaselinesPreferencePage extends MelnevoPreferencePageBase
		implements IWorkbenchPreferencePage {

	private static final String NO_BASELINE = "No baseline";

	private static final String INCLUDE_CHANGED_CODE_FINDINGS = "Include Changed Code Findings";

	/** Mapping from project name to baseline combo. */
	private final Map<String, Combo> comboMap = new HashMap<>();

	/** Mapping from project name to changed code checkbox. */
	private final Map<String, Button> checkboxMap = new HashMap<>();

	/** Container group for the baseline widgets. */
	private Group baselineGroup;

	/** Constructor. */
	public BaselinesPreferencePage() {
		setPreferenceStore(MelnevoIDEActivator.getDefault().getPreferenceStore());
		setDescription("Configure baselines for connected Melnevo projects");
	}

	/** {@inheritDoc} */
	@Override
	protected Control createContents(Composite parent) {
		baselineGroup = new Group(parent, SWT.NONE);
		baselineGroup.setLayoutData(GridDataFactory.fillDefaults().create());
		baselineGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());
		baselineGroup.setText("Active projects");

		return baselineGroup;
	}

	/** Return the baseline selections for the given project. */
	private String[] getBaselineSelectionsForProject(String projectName) {
		List<String> baselines = new ArrayList<>(getBaselineNames(projectName));
		baselines.add(0, NO_BASELINE);

		return CollectionUtils.toArray(baselines, String.class);
	}

	/** Initialize the selections with the current values. */
	private void initializeValues() {
		resetToDefaults();

		Map<String, BaselineConfiguration> configurationsMap = BaselineConfiguration
				.load(getPreferenceStore());

		for (String projectName : comboMap.keySet()) {
			BaselineConfiguration config = configurationsMap.get(projectName);

			Combo combo = comboMap.get(projectName);
			CCSMAssert.isNotNull(combo);
			Button checkbox = checkboxMap.get(projectName);
			CCSMAssert.isNotNull(checkbox);

			if (config != null) {
				combo.setText(config.getBaselineName());
				checkbox.setSelection(config.isIncludeChangedCodeFindings());
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean performOk() {
		storeValues();
		return super.performOk();
	}

	/** Store the current values in the preference store. */
	private void storeValues() {
		// Projects without a row (their baselines did not arrive) keep their stored configuration.
		Map<String, BaselineConfiguration> configurationsToProjectMap = BaselineConfiguration
				.load(getPreferenceStore());

		for (String projectName : comboMap.keySet()) {
			Combo combo = comboMap.get(projectName);
			Button checkbox = checkboxMap.get(projectName);

			if (combo.getSelectionIndex() <= 0) {
				// If no baseline is selected drop this project's configuration
				configurationsToProjectMap.remove(projectName);
				continue;
			}

			configurationsToProjectMap.put(projectName,
					new BaselineConfiguration(combo.getText(), checkbox.getSelection()));
		}

		BaselineConfiguration.store(configurationsToProjectMap, getPreferenceStore());
	}

	/** {@inheritDoc} */
	@Override
	protected void performDefaults() {
		resetToDefaults();
		super.performDefaults();
	}

	/** Sets the box and the checkbox back to their default values. */
	private void resetToDefaults() {
		for (String projectName : comboMap.keySet()) {
			comboMap.get(projectName).setText(NO_BASELINE);
			checkboxMap.get(projectName).setSelection(false);
		}
	}

	/**
	 * This method is called when a new project was added or an existing project
	 * got baselines. The GUI components should be added for the project in this
	 * method.
	 */
	@Override
	protected void baselinesLoaded(String projectName) {
		if (baselineGroup.isDisposed()) {
			// The preferences dialog was closed before the baselines arrived.
			return;
		}
		Label projectNameLabel = new Label(baselineGroup, SWT.NONE);
		projectNameLabel.setText(projectName);

		// Create read-only baseline ComboBox.
		Combo baselineNameCombo = new Combo(baselineGroup, SWT.READ_ONLY);
		baselineNameCombo.setItems(getBaselineSelectionsForProject(projectName));
		baselineNameCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Create changed code checkbox
		Button changedCodeFindingsCheckbox = new Button(baselineGroup, SWT.CHECK);
		changedCodeFindingsCheckbox.setText(INCLUDE_CHANGED_CODE_FINDINGS);

		comboMap.put(projectName, baselineNameCombo);
		checkboxMap.put(projectName, changedCodeFindingsCheckbox);

		baselineGroup.layout();

		// We try to read out saved values.
		initializeValues();
	}

	/**
	 * This method is called when no project is found for loading the baselines.
	 * It should show a hint message to the user in the GUI.
	 */
	@Override
	protected void noProjectsForBaselineLoadingFound() {
		Label label = new Label(baselineGroup, SWT.WRAP);
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		label.setText(
				"Baselines are only shown for Melnevo projects with corresponding Eclipse projects in your workspace. "
						+ "Please add or configure an Eclipse project first.");

		baselineGroup.layout();
	}
}
