package com.melnevo.ide.properties;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.ServerDetailsJobBase;
import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.ide.commons.ui.adt.AdtUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The property page extension for Melnevo mappings.
 */
@SuppressWarnings("restriction")
public class MelnevoPropertyPage extends PropertyPage {

	/** The ID of the page as specified within the plugin.xml. */
	public static final String PROPERTY_PAGE_ID = "com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage";

	/** Message for a server that does not support branches. */
	public static final String NO_BRANCH_SUPPORT_TEXT = "This server does not support branches";

	/** Combo that stores all the enabled server names */
	private Combo serverNameCombo;

	/** Combo that stores all available projects for the selected server */
	private Combo projectNameCombo;

	/** List of known servers. */
	private final List<String> serverList;

	/**
	 * Combo that stores the branches for the selected project and the default branch if there are no matching branches
	 * for the project.
	 */
	private Combo branchNameCombo;

	/** Checkbox which enables Melnevo mode in eclipse plugin */
	private Button melnevoEnabledCheckBox;

	/** Widget for viewing as well as editing the mappings. */
	private PrefixMappingListWidget mappingList;

	/** Button to invoke auto mapping for this project */
	private Button autoProjectMapping;

	/** Initializes the server name list */
	public MelnevoPropertyPage() {
		serverList = CollectionUtils
				.sort(MelnevoConnectionRegistry.getInstance().getEnabledServerNames());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Label melnevoEnabledLabel = new Label(composite, SWT.NONE);
		melnevoEnabledLabel.setText("Enable Melnevo:");

		melnevoEnabledCheckBox = createMelnevoEnabledCheckBox(composite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(melnevoEnabledCheckBox);

		// Server Name

		Label serverNameLabel = new Label(composite, SWT.NONE);
		serverNameLabel.setText("Server Name:");
		createServerNameCombo(composite);

		// Project Name

		Label projectNameLabel = new Label(composite, SWT.NONE);
		projectNameLabel.setText("Project Name:");

		projectNameCombo = new Combo(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).applyTo(projectNameCombo);

		projectNameCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String project = projectNameCombo.getText();
				projectSelected(project);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});

		// Branches

		Label branchNameLabel = new Label(composite, SWT.NONE);
		branchNameLabel.setText("Default Branch Name (?):");
		branchNameLabel.setToolTipText(
				"This is the default branch name. It is used if it is not possible to determine the current branch for the projct or if the local branch does not exist on the server.");

		branchNameCombo = new Combo(composite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).applyTo(branchNameCombo);

		createTryAutoMappingButton(composite);

		mappingList = new PrefixMappingListWidget(composite, getRegistry());
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(mappingList);

		restoreUIState();

		try {
			if (AdtUtils.isAdtProject(getProject())) {
				// Hide these elements in ADT projects.
				mappingList.setVisible(false);
				autoProjectMapping.setVisible(false);
			}
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}

		return composite;
	}

	/**
	 * Helper to creates the auto mapping button which invokes the
	 * {@link com.melnevo.ide.properties.MelnevoPropertyPage#doAutoMapping}.
	 */
	private void createTryAutoMappingButton(Composite parent) {
		autoProjectMapping = new Button(parent, SWT.NONE);
		autoProjectMapping.setText("Automatically configure Melnevo");
		autoProjectMapping.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				doAutoMapping();
			}
		});

	}

	/** Helper to creates the name of the server combo box. */
	private void createServerNameCombo(Composite parent) {
		serverNameCombo = new Combo(parent, SWT.NONE);
		serverNameCombo.setItems(CollectionUtils.toArray(serverList, String.class));
		GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).applyTo(serverNameCombo);

		serverNameCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				loadProjects(null);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});
	}

	/**
	 * Restores the UI from the persisted ({@link PrefixMappingRegistry}) state.
	 */
	private void restoreUIState() {
		boolean melnevoEnabled = getRegistry().isMelnevoEnabled();
		melnevoEnabledCheckBox.setSelection(melnevoEnabled);
		setEnabled(melnevoEnabled);

		String serverName = getRegistry().getMelnevoServer();
		if (serverName != null) {
			serverNameCombo.setText(serverName);
		} else {
			serverNameCombo.select(0);
		}
		loadProjects(getRegistry().getMelnevoProject());

		String branch = getRegistry().getBranch();
		if (!StringUtils.isEmpty(branch)) {
			branchNameCombo.setText(branch);
		}
	}

	/** Loads branches after selecting the project. */
	private void projectSelected(String projectName) {
		NamedServerDetails serverDetails = MelnevoConnectionRegistry.getInstance()
				.getServer(serverNameCombo.getText());

		if (serverDetails != null) {
			new LoadBranchesJob(serverDetails, projectName).schedule();
		}
	}

	/** Loads projects after selecting the server. */
	private void loadProjects(String projectName) {
		NamedServerDetails serverDetails = MelnevoConnectionRegistry.getInstance()
				.getServer(serverNameCombo.getText());
		if (serverDetails != null) {
			getRegistry().setMelnevoServer(serverNameCombo.getText());
			new LoadProjectsJob(serverDetails, projectName).schedule();
		}
	}

	/** Job that loads all branch names for a given project for a given server. */
	private class LoadBranchesJob extends ServerDetailsJobBase {

		private final String projectName;
		private final IMelnevoConnectorService connectorService;

		public LoadBranchesJob(NamedServerDetails serverDetails, String projectName) {
			super("Loading branches", serverDetails);
			this.projectName = projectName;

			connectorService = EclipseServiceRegistry.getInstance().getService(IMelnevoConnectorService.class);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			try {
				List<String> branches = connectorService.getBranches(
						LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails), projectName).stream()
						.sorted().collect(Collectors.toList());

				Display.getDefault().asyncExec(() -> {
					if (branchNameCombo.isDisposed()) {
						return;
					}
					branchNameCombo.setItems(branches.toArray(new String[0]));
					String branch = getRegistry().getBranch();
					if (!StringUtils.isEmpty(branch)) {
						branchNameCombo.setText(branch);
					} else {
						branchNameCombo.select(0);
					}
				});
				return Status.OK_STATUS;
			} catch (ServiceCallException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
				return new Status(IStatus.ERROR, "com.melnevo.ide", e.toString(), e);
			}
		}
	}

	/** Job that loads all projects for the selected server. */
	private class LoadProjectsJob extends ServerDetailsJobBase {

		private final String projectName;
		private final IMelnevoConnectorService connectorService;

		public LoadProjectsJob(NamedServerDetails serverDetails, String projectName) {
			super("Loading project list", serverDetails);
			this.projectName = projectName;

			connectorService = EclipseServiceRegistry.getInstance().getService(IMelnevoConnectorService.class);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			try {
				Set<String> projects = connectorService
						.getProjects(LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails));
				String[] projectList = projects.stream().sorted().toArray(i -> new String[i]);

				// The combo is updated on the UI thread, as SWT must not be accessed from a non-UI thread
				setProjectsComboItems(projectList);
				return Status.OK_STATUS;
			} catch (ServiceCallException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
				return new Status(IStatus.ERROR, "com.melnevo.ide", e.toString(), e);
			}
		}

		private void setProjectsComboItems(String[] projects) {
			Display.getDefault().asyncExec(() -> {
				if (projectNameCombo.isDisposed()) {
					return;
				}
				projectNameCombo.setItems(projects);
				if (projectName != null && Arrays.asList(projects).contains(projectName)) {
					projectNameCombo.setText(projectName);
				} else if (projectNameCombo.getItemCount() > 0) {
					projectNameCombo.select(0);
				}
				projectSelected(projectNameCombo.getText());
			});
		}
	}

	/**
	 * Helper to creates the checkbox to enable the Melnevo plugin functionality to the UI
	 *
	 * @return the checkbox to enable the Melnevo plugin functionality.
	 */

	private Button createMelnevoEnabledCheckBox(Composite parent) {
		Button checkBox = new Button(parent, SWT.CHECK);
		checkBox.setText("Enable Melnevo for this project");

		checkBox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				widgetDefaultSelected(event);

				if (checkBox.getSelection()) {
					doAutoMapping();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				Button button = (Button) event.getSource();
				setEnabled(button.getSelection());
			}
		});
		return checkBox;
	}

	/**
	 * When the {@link MelnevoPropertyPage#autoProjectMapping}-Button is clicked an {@link AutoMapping} is performed
	 */
	private void doAutoMapping() {
		IProject project = getElement().getAdapter(IProject.class);
		AutoMapping autoMapper = new AutoMapping(project, serverNameCombo.getText(), projectNameCombo.getText());
		autoMapper.tryAutoMapping(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				restoreUIState();
				mappingList.refresh();
			}
		});
		getRegistry().setMelnevoEnabled(true);
	}

	/**
	 * Sets the enabled state of the mapping configuration UI.
	 */
	private void setEnabled(boolean enabled) {
		serverNameCombo.setEnabled(enabled);
		projectNameCombo.setEnabled(enabled);
		mappingList.setEnabled(enabled);
		autoProjectMapping.setEnabled(enabled);
		branchNameCombo.setEnabled(enabled);
	}

	@Override
	public boolean performOk() {
		PrefixMappingRegistry registry = getRegistry();
		registry.setMelnevoEnabled(melnevoEnabledCheckBox.getSelection());
		registry.setMelnevoServer(serverNameCombo.getText());
		registry.setMelnevoProject(projectNameCombo.getText());
		String branch = branchNameCombo.getText();
		registry.setBranch(branch);

		registry.persist();
		return true;
	}

	@Override
	public boolean performCancel() {
		getRegistry().restore();
		return true;
	}

	/** Returns the current {@link PrefixMappingRegistry}. */
	private PrefixMappingRegistry getRegistry() {
		return PrefixMappingRegistry.getInstance(getProject());
	}

	/**
	 * Returns the current project.
	 */
	private IProject getProject() {
		IProject project = getElement().getAdapter(IProject.class);

		CCSMAssert.isNotNull(project);
		return project;
	}
}
