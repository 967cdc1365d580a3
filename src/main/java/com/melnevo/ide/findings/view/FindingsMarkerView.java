package com.melnevo.ide.findings.view;

import com.melnevo.ide.EclipseUtils;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.CheckTemporarilyDisabledConnectionJob;
import com.melnevo.ide.client.EMelnevoGlobalServerStatus;
import com.melnevo.ide.client.IMelnevoServerStatusChangeListener;
import com.melnevo.ide.client.LoadDefaultBranchIfMissingJob;
import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.client.MelnevoServerStatus;
import com.melnevo.ide.findings.FindingsMarkerUtils;
import com.melnevo.ide.findings.LoadFindingMarkersJob;
import com.melnevo.ide.findings.MarkerJumpLocationFinder;
import com.melnevo.ide.findings.MarkerSelectionCache;
import com.melnevo.ide.properties.AutoMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.solmerio.ide.commons.ui.adt.AdtUtils;
import org.solmerio.ide.commons.ui.editor.EditorUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.ide.commons.ui.ui.WorkbenchUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.markers.MarkerItem;
import org.eclipse.ui.views.markers.MarkerSupportView;

/** View to display Melnevo findings as markers in Eclipse. */
public class FindingsMarkerView extends MarkerSupportView
		implements ISelectionListener, IMelnevoServerStatusChangeListener {

	/** The view id. */
	public static final String VIEW_ID = "com.melnevo.ide.findingsView";

	/** The current resource for which markers are displayed. */
	private IResource currentResource = null;

	/** Switches between the marker content and the message content. */
	private StackLayout stackLayout;
	private Composite parentComposite;

	private Composite markerComposite;
	private Composite errorComposite;

	/** A list of markers currently selected in the {@link FindingsMarkerView}. */
	private List<IMarker> selectedMarkers = new ArrayList<>();

	/** Whether an error message is currently displayed in the {@link FindingsMarkerView} */
	private boolean isErrorMessageDisplayed;

	/** Used to display error messages in the Eclipse IDE */
	private Label messageLabel;

	/** Used to display the info label in the findings view */
	private Label infoLabel;

	/** Used to interact with the user when an error occurs in the {@link FindingsMarkerView} */
	private Button errorButton;

	/** The listener that is currently triggered when the {@link #errorButton} is clicked */
	private SelectionListener errorButtonListener;

	/** Constructor. */
	public FindingsMarkerView() {
		super("com.melnevo.ide.findingsMarkerContentGenerator");
	}

	/** {@inheritDoc} */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		site.getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		MelnevoServerStatus.getInstance().addStatusChangeListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void selectionChanged(IWorkbenchPart sourcePart, ISelection selection) {
		handleSelectedMarkers(selection);
		handleDisabledProject();

		boolean handled = false;
		if (sourcePart != FindingsMarkerView.this) {
			handled = handleRefresh(selection);
		}
		if (!handled) {
			handleEditorChanged();
		}
	}

	/**
	 * Displays an error message if the project of the current resource is closed, or prompts the user to enable
	 * Melnevo if it is disabled for that project.
	 */
	private void handleDisabledProject() {
		if (currentResource != null) {
			if (!currentResource.getProject().isAccessible()) {
				setErrorMessage("Project is closed. Open it to see findings.");
			} else if(!PrefixMappingRegistry.getInstance(currentResource.getProject()).isMelnevoEnabled()) {
				FindingsMarkerUtils.removeAllMarkers(currentResource);
				changeView(view -> view.showErrorMessageWithButton("Melnevo is disabled for this project.",
						"Enable Melnevo for this project", getAutoMappingButtonListener(currentResource)));
			}
		}
	}

	/**
	 * Handles refresh, returns true if it actually refreshed anything.
	 */
	private boolean handleRefresh(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;

			Object firstElement = structuredSelection.getFirstElement();
			if (firstElement instanceof IResource) {
				return refreshNewResource((IResource) firstElement);
			} else if (firstElement instanceof IAdaptable) {
				IAdaptable adaptableFirstElement = (IAdaptable) firstElement;
				IResource newResource = adaptableFirstElement.getAdapter(IResource.class);
				return refreshNewResource(newResource);
			}
		}
		return false;
	}

	/** Method that is triggered when the selected editor changes. */
	private boolean handleEditorChanged() {
		IWorkbenchPart activePart = WorkbenchUtils.getActiveWorkbenchPart();
		if (activePart instanceof IEditorPart) {
			IResource newResource = EditorUtils.getEditorFile((IEditorPart) activePart);
			return refreshNewResource(newResource);
		}
		return false;
	}

	/**
	 * Checks if the view displays findings of the given resource and refreshes the view if necessary.
	 */
	private boolean refreshNewResource(IResource newResource) {
		if (newResource != null && !newResource.equals(currentResource)) {
			currentResource = newResource;
			refresh();
			return true;
		}
		return false;
	}

	/** Remembers the selected markers in the view. */
	private void handleSelectedMarkers(ISelection selection) {
		if (selection instanceof TreeSelection) {
			TreeSelection treeSelection = (TreeSelection) selection;
			List<IMarker> markers = new ArrayList<>();
			for (TreePath path : treeSelection.getPaths()) {
				Object first = path.getFirstSegment();
				if (first instanceof MarkerItem) {
					MarkerItem item = (MarkerItem) first;
					markers.add(item.getMarker());
				}
			}
			selectedMarkers = markers;
		}
	}

	/** @return the findings markers currently selected in the view. */
	public List<IMarker> getSelectedMarkersFromView() {
		return selectedMarkers;
	}

	/**
	 * Reloads the findings markers of the current resource, jumping to the last selected marker if it is still
	 * available.
	 */
	public void refresh() {
		if (currentResource != null && currentResource.isAccessible() &&
				MelnevoIDEActivator.isShowFindingsCommandEnabled() &&
				PrefixMappingRegistry.getInstance(currentResource.getProject()).isMelnevoEnabled()) {
			IMarker marker = MarkerSelectionCache.getLastSelectedMarker();
			LoadFindingMarkersJob.schedule(currentResource, new MarkerJumpLocationFinder(marker));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		MelnevoServerStatus.getInstance().removeStatusChangeListener(this);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		super.dispose();
	}

	@Override
	public void statusChanged() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(this::updateDisplayedMessage);
	}

	/**
	 * Method that updates the displayed message in the
	 * {@link FindingsMarkerView} depending on the current server status.
	 */
	public void updateDisplayedMessage() {
		if (isErrorMessageDisplayed) {
			// an error should never be replaced by a server status message
			return;
		}

		EMelnevoGlobalServerStatus status = MelnevoServerStatus.getInstance().getGlobalStatus();
		if (status == EMelnevoGlobalServerStatus.DISABLED) {
			if (MelnevoConnectionRegistry.getInstance().hasServers()) {
				showMessage("Currently no servers are enabled!");
				return;
			}
			showMessage("Currently no servers are configured!");
			return;
		}

		if (status == EMelnevoGlobalServerStatus.UNREACHABLE) {
			showMessage("No server is reachable!");
			return;
		}

		hideMessage();
	}

	/** Stops showing an error message and shows the normal content view instead */
	private void hideErrorMessage() {
		if (isErrorMessageDisplayed) {
			isErrorMessageDisplayed = false;
			updateDisplayedMessage();
		}
	}

	/**
	 * Shows the given error message with an accompanied button to fix the error if an action is given for the button.
	 */
	private void showErrorMessageWithButton(String errorMessage, String buttonText, SelectionListener listener) {
		isErrorMessageDisplayed = true;
		showMessage(errorMessage, buttonText, listener);
	}

	/** Shows the given message without a button. */
	private void showMessage(String errorMessage) {
		showMessage(errorMessage, null, null);
	}

	/** Shows a message in the view with a button underneath if the buttonText is not null. */
	private void showMessage(String errorMessage, String buttonText, SelectionListener listener) {
		messageLabel.setText(errorMessage);
		if (buttonText != null) {
			errorButton.setText(buttonText);
			if (errorButtonListener != null) {
				errorButton.removeSelectionListener(errorButtonListener);
			}
			errorButtonListener = listener;
			errorButton.addSelectionListener(errorButtonListener);
			errorButton.pack();
		}
		stackLayout.topControl = errorComposite;
		parentComposite.pack();
		parentComposite.layout();
		errorButton.setVisible(buttonText != null);
	}

	/** Stops showing a message and shows the normal content view instead */
	private void hideMessage() {
		stackLayout.topControl = markerComposite;
		parentComposite.pack();
		parentComposite.layout();
	}

	/**
	 * This is the initial view creation (lifecycle method of Eclipse).
	 * it is like a constructor and not intended to be called a second time after construction.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parentComposite = parent;
		stackLayout = new StackLayout();
		parent.setLayout(stackLayout);

		GridLayout markerLayout = new GridLayout(1, true);
		markerComposite = new Composite(parent, SWT.NONE);
		markerComposite.setLayout(markerLayout);
		infoLabel = new Label(markerComposite, SWT.NONE);
		infoLabel.setToolTipText(
				"The current branch shown may differ from the actual branch in Eclipse if it does not exist in Melnevo.");
		Composite markerDetailsView = new Composite(markerComposite, SWT.NONE);
		super.createPartControl(markerDetailsView);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(markerDetailsView);
		markerComposite.layout();
		markerComposite.pack();

		createMessageView(parent);
		updateDisplayedMessage();
	}

	/** Creates the composite used to show errors in the passed parent. */
	private void createMessageView(Composite parent) {
		stackLayout.topControl = markerComposite;
		GridLayout messageLayout = new GridLayout();
		errorComposite = new Composite(parent, SWT.NONE);
		errorComposite.setLayout(messageLayout);
		messageLabel = new Label(errorComposite, SWT.CENTER);
		messageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		errorButton = new Button(errorComposite, SWT.PUSH);
		errorButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
	}

	/** Return the {@link FindingsMarkerView} of the currently open window. */
	private static Optional<FindingsMarkerView> getView(IWorkbench workbench) {
		CCSMAssert.isNotNull(workbench);
		return Optional.ofNullable((FindingsMarkerView) workbench.getActiveWorkbenchWindow().getActivePage()
				.findView(FindingsMarkerView.VIEW_ID));
	}

	/** Sets the error message to be displayed in the {@link FindingsMarkerView} */
	public static void setErrorMessage(String errorMessage) {
		changeView(view -> view.showErrorMessageWithButton(errorMessage, null, null));
	}

	/** Applies the given function to the {@link FindingsMarkerView} of the active window, if it is open. */
	public static void changeView(Consumer<? super FindingsMarkerView> function) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(() -> {
			getView(workbench).ifPresent(function);
		});

	}

	/** Method that removes the currently displayed error message in the {@link FindingsMarkerView} */
	public static void removeErrorMessage() {
		changeView(FindingsMarkerView::hideErrorMessage);
	}

	/**
	 * Displays a message in the {@link FindingsMarkerView} that the server is temporarily not available.
	 *
	 * @param symbolicName symbolic name of the melnevo server that is temporarily not available
	 */
	public static void displayTemporarilyDisabledMessage(String symbolicName) {
		SelectionAdapter buttonListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NamedServerDetails details = MelnevoConnectionRegistry.getInstance().getServer(symbolicName);
				new CheckTemporarilyDisabledConnectionJob(details).schedule();
			}
		};

		changeView(view -> view.
				showErrorMessageWithButton(new StringBuilder().append("Server '").append(symbolicName)
						.append("' is temporarily not available!").toString()
				, "Re-enable server", buttonListener));
	}

	/**
	 * Reports an error that could not be initialized correctly to the user in the findings view.
	 *
	 * @param errorMessage the message that informs the user about the problem
	 */
	public static void displayNoMatchingFound(String errorMessage, IResource resource) {
		changeView(view -> view.showErrorMessageWithButton(errorMessage,
				"Automatically configure Melnevo for this project", getAutoMappingButtonListener(resource)));
		FindingsMarkerUtils.removeAllMarkers(resource.getProject());
	}

	/**
	 * Returns the button listener that enables Melnevo and triggers the auto mapping for the project of the given
	 * {@link IResource}.
	 */
	private static SelectionAdapter getAutoMappingButtonListener(IResource resource) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// User actively wants to use Melnevo for this project!
				PrefixMappingRegistry.getInstance(resource.getProject()).setMelnevoEnabled(true);
				try {
					if (AdtUtils.isAdtResource(resource)) {
						EclipseUtils.openMelnevoProjectPreferencePage(resource.getProject());
						refreshView(resource);
						return;
					}
				} catch (CoreException exception) {
					LoggingUtils.error(MelnevoIDEActivator.getDefault(), exception);
					return;
				}
				determineBranchAndPerformAutoMapping(resource);
			}

			/** Performs the steps to automatically map the project to Melnevo. */
			private void determineBranchAndPerformAutoMapping(IResource resource) {
				IProject eclipseProject = resource.getProject();
				PrefixMappingRegistry registry = PrefixMappingRegistry.getInstance(eclipseProject);
				NamedServerDetails serverDetails = MelnevoConnectionRegistry.getInstance()
						.getServer(registry.getMelnevoServer());
				if (serverDetails == null) {
					displayErrorAndOpenProjectPreferences(eclipseProject, "server");
					return;
				}
				if (registry.getMelnevoProject() == null) {
					displayErrorAndOpenProjectPreferences(eclipseProject, "project");
					return;
				}

				// Load the default main branch if missing, then perform the auto mapping.
				LoadDefaultBranchIfMissingJob job = new LoadDefaultBranchIfMissingJob(serverDetails, registry);
				job.addJobChangeListener(new LoadMainBranchJobChangeAdapter(resource, registry));
				job.schedule();
			}

			/**
			 * Displays a dialog immediately and then opens the Melnevo project preference page.
			 */
			public void displayErrorAndOpenProjectPreferences(IProject project, String missingConfigurationOption) {
				MessageDialog.openError(EclipseUtils.getActiveShell(),
						"No Melnevo " + missingConfigurationOption + " configured", "There is no Melnevo "
								+ missingConfigurationOption + " configured. Please configure the server manually.");
				EclipseUtils.openMelnevoProjectPreferencePage(project);
			}
		};
	}

	/** Performs the auto mapping once the default branch has been loaded successfully. */
	static class LoadMainBranchJobChangeAdapter extends JobChangeAdapter {
		final IResource resource;
		final PrefixMappingRegistry registry;

		public LoadMainBranchJobChangeAdapter(IResource resource, PrefixMappingRegistry registry) {
			this.resource = resource;
			this.registry = registry;
		}

		@Override
		public void done(IJobChangeEvent event) {
			// Fetching the default branch name was not successful
			if (!event.getResult().isOK()) {
				return;
			}

			String path = null;
			if (resource instanceof IFile) {
				path = resource.getProjectRelativePath().toString();
			}

			JobChangeAdapter persistAndRefreshAdapter = new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						registry.persist();
						refreshView(resource);
					}
				}
			};

			new AutoMapping(resource.getProject(), path, true)
					.tryAutoMapping(persistAndRefreshAdapter);
		}
	}

	/**
	 * Sets the given resource as the current resource of the view and refreshes it.
	 */
	static void refreshView(IResource resource) {
		changeView(view -> {
			view.currentResource = resource;
			view.refresh();
		});
	}

	/** Shows the given info message above the markers. */
	public static void setInfoMessage(String infoMessage) {
		changeView(view -> {
			view.infoLabel.setText(infoMessage);
			view.markerComposite.layout();
		});
	}


	/**
	 * Displays an error in the {@link FindingsMarkerView} along with a button to open
	 * the Melnevo project preference page.
	 * @param message the error message
	 * @param resource the resource whose project's Melnevo preference page is opened
	 */
	public static void displayErrorWithPropertyPageButton(String message, IResource resource) {
		SelectionAdapter buttonListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EclipseUtils.openMelnevoProjectPreferencePage(resource.getProject());
				refreshView(resource);
			}
		};
		changeView(view -> view.showErrorMessageWithButton(message, "Open properties", buttonListener));
	}
}
