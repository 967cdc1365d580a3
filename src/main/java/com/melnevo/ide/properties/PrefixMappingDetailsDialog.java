package com.melnevo.ide.properties;

import com.melnevo.ide.client.PrefixMappingRegistry;

import org.solmerio.ide.commons.ui.dialog.FormInputDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Input dialog for manipulating information about one specific mapping between
 * local prefix and remote Melnevo prefix.
 */
public class PrefixMappingDetailsDialog extends FormInputDialog {

	/** Error message to be displayed if the user used an existing local prefix. */
	private static final String PREFIX_ALREADY_EXISTS = "Prefix already exists";

	/** Text field for the local prefix. */
	private Text localPrefixText;

	/** Text field for the Melnevo prefix. */
	private Text melnevoPrefixText;

	/** The user's input for the local prefix. */
	private String localPrefix;

	/** The user's input for the Melnevo prefix. */
	private String melnevoPrefix;

	/**
	 * {@code true} iff an existing mapping is edited, so its own local prefix
	 * is accepted again.
	 */
	private boolean editMode;

	/** The {@link PrefixMappingRegistry} that contains the mappings. */
	private final PrefixMappingRegistry mappingRegistry;

	/**
	 * Creates a new dialog with empty prefixes.
	 *
	 * @param title
	 *            The dialog title to display.
	 */
	public PrefixMappingDetailsDialog(Shell parentShell,
			PrefixMappingRegistry mappingRegistry, String title) {
		this(parentShell, mappingRegistry, title, "", "");
	}

	/** Constructor */
	public PrefixMappingDetailsDialog(Shell parentShell,
			PrefixMappingRegistry mappingRegistry, String title,
			String initialLocalPrefix, String initialMelnevoPrefix) {
		super(parentShell, title, title,
				"Please enter the mapping's details.");

		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);

		localPrefix = initialLocalPrefix;
		melnevoPrefix = initialMelnevoPrefix;
		this.mappingRegistry = mappingRegistry;
	}

	/** {@inheritDoc} */
	@Override
	public void create() {
		super.create();
		Point size = new Point(350, 280);
		getShell().setSize(size);
		getShell().setMinimumSize(size);
	}

	/** {@inheritDoc} */
	@Override
	protected void createFields(Composite formGrid) {
		localPrefixText = addText("Local Prefix:", localPrefix,
				SWT.NONE, new TextValidatorBase() {
					@Override
					protected String validate(String text) {
						if ((editMode && text.equals(localPrefix))
								|| !mappingRegistry.localPrefixExists(text)) {
							return null;
						}
						return PREFIX_ALREADY_EXISTS;
					}
				});
		melnevoPrefixText = addText("Melnevo Prefix:", melnevoPrefix,
				SWT.NONE, null);
	}

	/**
	 * When the user edits a mapping, another validation of the local prefix is
	 * required since this is just a change of an existing one.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/** {@inheritDoc} */
	@Override
	protected void formValidationStatusChanged(boolean valid) {
		getButton(IDialogConstants.OK_ID).setEnabled(valid);
	}

	/**
	 * Triggers updating the {@link #localPrefix} and the
	 * {@link #melnevoPrefix} before passing through.
	 */
	@Override
	protected void okPressed() {
		localPrefix = localPrefixText.getText();
		melnevoPrefix = melnevoPrefixText.getText();
		super.okPressed();
	}

	/** @return the entered local prefix, or {@code null}. */
	public String getLocalPrefix() {
		return localPrefix;
	}

	/** @return the entered Melnevo prefix, or {@code null}. */
	public String getMelnevoPrefix() {
		return melnevoPrefix;
	}
}
