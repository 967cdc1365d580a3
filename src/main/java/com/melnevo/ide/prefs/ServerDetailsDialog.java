package com.melnevo.ide.prefs;

import com.melnevo.ide.client.ConnectionValidationJob;
import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.MelnevoConnectionRegistry;

import org.solmerio.engine.service.shared.ServiceUtils;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.ide.commons.ui.dialog.FormInputDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Dialog to configure details for a Melnevo server. */
public class ServerDetailsDialog extends FormInputDialog {

	/** ID used for the Validate button. */
	private static final int VALIDATE_BUTTON_ID = IDialogConstants.CLIENT_ID;

	/** Initial server name. */
	private String name;

	/** Initial server URL. */
	private String url;

	/** Initial server username. */
	private String username;

	/** Initial server password. */
	private String password;

	/** Initial enabled state. */
	private boolean enabled;

	/** Text field for server name. */
	private Text nameText;

	/** Text field for server URL. */
	private Text urlText;

	/** Text field for username. */
	private Text usernameText;

	/** Text field for password. */
	private Text passwordText;

	/** Checkbox for enabled state. */
	private Button enabledCheckBox;

	/** Validate button. Stored to enable / disable it. */
	private Button validationButton;

	/** Currently running connection validation job (if any). */
	private ConnectionValidationJob connectionValidationJob;

	/** Allow saving a configuration that is disabled */
	private Boolean allowToAddDisabledServer = true;

	/** Constructor. */
	public ServerDetailsDialog(Shell parentShell, String title) {
		this(parentShell, "", "", "", "", true, title);
	}

	/** Constructor. */
	public ServerDetailsDialog(Shell parentShell, String title, Boolean allowToAddDisabledServer) {
		this(parentShell, "", "", "", "", true, title);
		this.allowToAddDisabledServer = allowToAddDisabledServer;
	}

	/** Constructor. */
	public ServerDetailsDialog(Shell parentShell, String initialServerName, String initialUrl,
			String initialUsername, String initialPassword, boolean initialEnabled, String title) {
		super(parentShell, title, title, "Please enter the server details.");
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);

		name = initialServerName;
		url = initialUrl;
		username = initialUsername;
		password = initialPassword;
		enabled = initialEnabled;
	}

	/** Return the current name of the server. */
	public String getServerName() {
		return name;
	}

	/** Return the current server URL. */
	public String getServerUrl() {
		return url;
	}

	/** Return the current server username. */
	public String getUsername() {
		return username;
	}

	/** Return the current server password. */
	public String getPassword() {
		return password;
	}

	/** Return true iff the server is enabled. */
	public boolean isEnabled() {
		return enabled;
	}

	/** {@inheritDoc} */
	@Override
	protected void createFields(Composite formGrid) {
		createNameField();
		createUrlField();
		createUsernameField();
		createPasswordField();
		createEnabledField();
	}

	/** Create the name field. */
	private void createNameField() {
		nameText = addText("Name:", name, SWT.NONE, new TextValidatorBase() {
			@Override
			protected String validate(String text) {
				if (text.isEmpty()) {
					return "Missing name";
				}
				if (!text.equals(name)) {
					MelnevoConnectionRegistry registry = MelnevoConnectionRegistry.getInstance();
					if (registry.containsServer(text)) {
						return "Name already used.";
					}
				}

				return null;
			}
		});
	}

	/** Create the URL field. */
	private void createUrlField() {
		urlText = addText("URL:", url, SWT.NONE, new TextValidatorBase() {
			@Override
			protected String validate(String text) {
				if (text.isEmpty()) {
					return "Missing URL";
				}

				if (!ServiceUtils.isValidServerAddress(text)) {
					return "Malformed URL";
				}

				return null;
			}
		});
	}

	/** Create the username field. */
	private void createUsernameField() {
		usernameText = addText("Username:", username, SWT.NONE, new TextValidatorBase() {
			@Override
			protected String validate(String text) {
				if (text.isEmpty()) {
					return "Missing username";
				}

				return null;
			}
		});
	}

	/** Create the password field. */
	private void createPasswordField() {
		passwordText = addText("IDE Access Key:", password, SWT.PASSWORD, new TextValidatorBase() {
			@Override
			protected String validate(String text) {
				if (text.isEmpty()) {
					return "Missing password";
				}

				return null;
			}
		});
	}

	/** Create the enabled field. */
	private void createEnabledField() {
		enabledCheckBox = addCheckBox("Enabled", enabled);
		enabledCheckBox.setEnabled(allowToAddDisabledServer);
	}

	/** {@inheritDoc} */
	@Override
	protected void formValidationStatusChanged(boolean allValid) {
		getButton(IDialogConstants.OK_ID).setEnabled(allValid);
		validationButton.setEnabled(allValid);
	}

	/** {@inheritDoc} */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		validationButton = createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
	}

	/** {@inheritDoc} */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == VALIDATE_BUTTON_ID) {
			validateConnection();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void cancelPressed() {
		cancelConnectionValidationJob();
		super.cancelPressed();
	}

	/** {@inheritDoc} */
	@Override
	protected void okPressed() {
		cancelConnectionValidationJob();

		name = nameText.getText();
		url = urlText.getText();
		username = usernameText.getText();
		password = passwordText.getText();
		enabled = enabledCheckBox.getSelection();

		super.okPressed();
	}

	/**
	 * Validates the connection to the server using the entered server
	 * information. This call does not block until the connection is validated,
	 * rather it kicks off a background job and passes the current target URL
	 * and credentials to it.
	 * <p>
	 * The background job will execute a callback when the validation is
	 * finished to update the GUI accordingly.
	 */
	private void validateConnection() {
		setMessage("Validating connection settings...");
		validationButton.setEnabled(false);
		setFormEnabled(false);

		connectionValidationJob = new ConnectionValidationJob("Validate Melnevo server connection",
				new NamedServerDetails("dummy", urlText.getText(), usernameText.getText(), passwordText.getText(), false),
				new ConnectionValidationJobCallback());
		connectionValidationJob.schedule();
	}

	/**
	 * A callback that is executed by the asynchronous validation job. It
	 * displays the result after validation to the users.
	 */
	private class ConnectionValidationJobCallback implements ConnectionValidationJob.ValidationFinishedCallback {

		/** {@inheritDoc} */
		@Override
		public void execute(ServerDetails serverDetails, boolean isReachable, String errorMessage) {
			Shell shell = getShell();
			if (shell == null || shell.isDisposed()) {
				// dialog has already been closed
				return;
			}
			shell.getDisplay().asyncExec(() -> {
				if (validationButton == null || validationButton.isDisposed()) {
					// dialog has already been disposed
					return;
				}

				validationButton.setEnabled(true);
				setFormEnabled(true);
				if (isReachable) {
					setMessage("Successfully connected to server.", IMessageProvider.INFORMATION);
				} else {
					setMessage("Could not connect to server: " + errorMessage, IMessageProvider.ERROR);
				}
			});
		}

	}

	/**
	 * Cancels a running connection validation job. If no job is currently
	 * running, does nothing.
	 */
	private void cancelConnectionValidationJob() {
		if (connectionValidationJob != null) {
			connectionValidationJob.cancel();
			connectionValidationJob = null;
		}
	}

}
