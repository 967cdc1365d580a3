/*
 * Server settings live in a ServerDetailsList, and OK, Cancel and Restore Defaults are applied to
 * that list before the base page's handling runs; the empty init means the base class never loads
 * baselines.
 */
package com.melnevo.ide.prefs;

import com.melnevo.ide.MelnevoIDEActivator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to configure Melnevo servers and create Melnevo
 * connections
 */
public class MelnevoServerPreferencePage
		extends MelnevoPreferencePageBase implements IWorkbenchPreferencePage {

	private ServerDetailsList serverList;

	/** constructor */
	public MelnevoServerPreferencePage() {
		setPreferenceStore(
				MelnevoIDEActivator.getDefault().getPreferenceStore());
		setDescription("Melnevo Servers");
		setTitle("Server preferences");
	}

	/** {@inheritDoc} */
	@Override
	protected Control createContents(Composite parent) {
		// performOk, performCancel and performDefaults all use this field, so they need
		// createContents to have run first.
		serverList = new ServerDetailsList(parent);
		return serverList;
	}

	/** {@inheritDoc} */
	@Override
	public void init(IWorkbench workbench) {
		// ignore
	}

	/**
	 * Nothing calls this here, because init above skips the base class's baseline loading.
	 */
	@Override
	protected void baselinesLoaded(String projectName) {
		// ignore (we don't need baselines in this preference page)
	}

	/** {@inheritDoc} */
	@Override
	public boolean performOk() {
		// Pending server edits are saved first; the base performOk then removes all finding
		// markers and reloads the findings view and the active editor's findings.
		serverList.persistTemporaryChanges();
		return super.performOk();
	}

	/** {@inheritDoc} */
	@Override
	public boolean performCancel() {
		serverList.revertChanges();
		return super.performCancel();
	}

	/** {@inheritDoc} */
	@Override
	protected void performDefaults() {
		serverList.clear();
		super.performDefaults();
	}
}
