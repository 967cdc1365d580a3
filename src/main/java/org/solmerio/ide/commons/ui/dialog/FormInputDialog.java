package org.solmerio.ide.commons.ui.dialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog with a title area over a form of labelled fields. Text fields may carry a validator; the first failing
 * validator's message is shown as error, and subclasses learn through {@link #formValidationStatusChanged(boolean)}
 * whether all fields are valid.
 */
public abstract class FormInputDialog extends TitleAreaDialog {

	/** Title of the dialog's window. */
	private final String windowTitle;

	/** Title shown in the title area. */
	private final String title;

	/** Message shown in the title area while there is no error. */
	private final String message;

	/** The validators of the text fields, in the order of the fields. */
	private final Map<Text, TextValidatorBase> validators = new LinkedHashMap<>();

	/** The composite that holds the fields, two columns (label, field). */
	private Composite formGrid;

	/** Whether the form is shown completely, so that validation may address the buttons. */
	private boolean created;

	/** Constructor. */
	public FormInputDialog(Shell parentShell, String windowTitle, String title, String message) {
		super(parentShell);
		this.windowTitle = windowTitle;
		this.title = title;
		this.message = message;
	}

	/** Creates the fields of the form in the given two-column grid. */
	protected abstract void createFields(Composite formGrid);

	/** Called whenever the fields have been validated, with whether all of them are valid. */
	protected abstract void formValidationStatusChanged(boolean allValid);

	/** {@inheritDoc} */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(windowTitle);
	}

	/**
	 * Creates the dialog and validates the form once the buttons exist. Errors of this first validation are not shown:
	 * an empty form is no mistake yet, the buttons are merely disabled.
	 */
	@Override
	public void create() {
		super.create();
		setTitle(title);
		setMessage(message);
		created = true;
		formValidationStatusChanged(validate() == null);
	}

	/** {@inheritDoc} */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		formGrid = new Composite(area, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(formGrid);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(formGrid);
		createFields(formGrid);
		return area;
	}

	/**
	 * Adds a labelled text field with the given initial content and additional SWT style. The validator may be null
	 * for fields that accept any text.
	 */
	protected Text addText(String label, String initialText, int style, TextValidatorBase validatorOrNull) {
		new Label(formGrid, SWT.NONE).setText(label);
		Text text = new Text(formGrid, SWT.BORDER | style);
		text.setText(initialText);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		if (validatorOrNull != null) {
			validators.put(text, validatorOrNull);
			text.addModifyListener(event -> revalidate());
		}
		return text;
	}

	/** Adds a check box over both columns. */
	protected Button addCheckBox(String label, boolean initialSelection) {
		Button checkBox = new Button(formGrid, SWT.CHECK);
		checkBox.setText(label);
		checkBox.setSelection(initialSelection);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(checkBox);
		return checkBox;
	}

	/** Enables or disables all fields of the form; the fields keep their own enabled state. */
	protected void setFormEnabled(boolean enabled) {
		formGrid.setEnabled(enabled);
	}

	/** Validates all fields, shows the first error and tells the subclass the result. */
	private void revalidate() {
		if (!created) {
			return;
		}
		String error = validate();
		setErrorMessage(error);
		formValidationStatusChanged(error == null);
	}

	/** Returns the message of the first failing validator, or null if all fields are valid. */
	private String validate() {
		for (Map.Entry<Text, TextValidatorBase> entry : validators.entrySet()) {
			String error = entry.getValue().validate(entry.getKey().getText());
			if (error != null) {
				return error;
			}
		}
		return null;
	}

	/** Checks the text of one field. */
	protected abstract static class TextValidatorBase {

		/** Returns an error message for the text, or null if it is valid. */
		protected abstract String validate(String text);
	}
}
