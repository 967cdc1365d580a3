/*
 * Shows Melnevo notifications in Eclipse as JFace message dialogs and a workbench notification
 * popup. Every method passes its dialog to DisplayUtils.asyncExec, and the dialog uses the
 * display's active shell as its parent. Server-related warnings link to the Melnevo server
 * preference page. Project-related warnings link to the Melnevo property page of the project that
 * contains the given mapping root, which resourceResolutionService looks up. Pre-commit results
 * appear as a popup whose link opens the pre-commit results view and turns on fetching through
 * uiPreferences.
 */
package com.melnevo.ide.eclipse.notification.services;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.notification.services.impl.NotificationServiceBase;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.eclipse.IUiPreferences;
import com.melnevo.ide.eclipse.Icons;
import com.melnevo.ide.eclipse.util.dialogs.MessageDialogWithLink;
import com.melnevo.ide.eclipse.util.swt.DisplayUtils;

import java.text.MessageFormat;
import java.util.Collection;

import org.solmerio.ide.commons.ui.ui.WorkbenchUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Eclipse-specific implementation of {@link INotificationService}. */
public class EclipseNotificationService extends NotificationServiceBase {

	/**
	 * Written when the user clicks the pre-commit popup link, which enables fetching of pre-commit
	 * results.
	 */
	private final IUiPreferences uiPreferences;
	/**
	 * Maps a mapping root reference back to its containing IDE project so its property page can be
	 * opened.
	 */
	private final IResourceResolutionService resourceResolutionService;

	/** Constructor. */
	public EclipseNotificationService(IUiPreferences uiPreferences,
			IResourceResolutionService resourceResolutionService) {
		this.uiPreferences = uiPreferences;
		this.resourceResolutionService = resourceResolutionService;
	}

	@Override
	public void showConnectionError(String message) {
		// The link text's anchor opens the server preference page through
		// openMelnevoServerPreferences when it is clicked.
		DisplayUtils.asyncExec(
				display -> MessageDialogWithLink.openError(display.getActiveShell(), "Connnection Error", message,
						"Check Melnevo servers on the <a>'Melnevo'</a> preference page.",
						SelectionListener.widgetSelectedAdapter(EclipseNotificationService::openMelnevoServerPreferences)));
	}

	@Override
	protected void showResourceOutsideMappingRootWarning(ResourceReference resource) {
		DisplayUtils.asyncExec(
				display -> MessageDialog.openWarning(display.getActiveShell(), "Warning",
						MessageFormat.format("The resource {0} does not belong to a project.", resource.toDisplayString())));
	}

	@Override
	protected void showNoServersConfiguredWarning() {
		DisplayUtils.asyncExec(display -> MessageDialogWithLink.openWarning(display.getActiveShell(),
				"No Melnevo Servers Configured", "No Melnevo servers have been configured.",
				"Configure your Melnevo servers on the <a>'Melnevo'</a> preference page.",
				SelectionListener.widgetSelectedAdapter(EclipseNotificationService::openMelnevoServerPreferences)));
	}

	@Override
	protected void showMelnevoServerUnknownWarning(ResourceReference mappingRoot, String serverName) {
		// The link resolves mappingRoot to its project when clicked, not when the dialog is built.
		DisplayUtils.asyncExec(display -> MessageDialogWithLink.openWarning(display.getActiveShell(),
				"Melnevo Server Unknown",
				"The Melnevo server " + serverName + " specified in the project mapping is unknown.\n"
						+ "Please update your project mappings.",
				"Configure your Melnevo servers on the <a>'Melnevo'</a> property page.",
				SelectionListener.widgetSelectedAdapter(event -> openMelnevoProjectProperties(event, mappingRoot))));
	}

	@Override
	protected void showNoMelnevoServerWarning(ResourceReference mappingRoot) {
		DisplayUtils.asyncExec(display -> MessageDialogWithLink.openWarning(display.getActiveShell(),
				"No Melnevo Server", MessageFormat.format("No Melnevo server has been set for the project at {0}.", mappingRoot.toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionListener.widgetSelectedAdapter(event -> openMelnevoProjectProperties(event, mappingRoot))));
	}

	@Override
	protected void showNoMelnevoProjectWarning(ResourceReference mappingRoot) {
		DisplayUtils.asyncExec(display -> MessageDialogWithLink.openWarning(display.getActiveShell(),
				"No Melnevo Project", MessageFormat.format("No Melnevo project has been set for the project at {0}.", mappingRoot.toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionListener.widgetSelectedAdapter(event -> openMelnevoProjectProperties(event, mappingRoot))));
	}

	@Override
	protected void showMappingRootNotConfiguredWarning(ResourceReference mappingRoot) {
		DisplayUtils.asyncExec(display -> MessageDialogWithLink.openWarning(display.getActiveShell(),
				"Project Not Configured For Melnevo", MessageFormat.format("The project at {0} has not been configured for Melnevo yet.",mappingRoot.toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionListener.widgetSelectedAdapter(event -> openMelnevoProjectProperties(event, mappingRoot))));
	}

	@Override
	protected void showNoMappingFoundWarning(ResourceReference resource, ResourceReference mappingRoot) {
		// The message names the resource that could not be mapped, but the link opens the
		// properties of the project at mappingRoot.
		DisplayUtils.asyncExec(display -> MessageDialogWithLink.openWarning(display.getActiveShell(), "No Mapping Found",
				MessageFormat.format("Could not map the local resource {0} to a resource on the Melnevo server.", resource.toDisplayString()),
				"Configure your project on the <a>'Melnevo'</a> property page.",
				SelectionListener.widgetSelectedAdapter(event -> openMelnevoProjectProperties(event, mappingRoot))));
	}

	@Override
	public void showPreCommitResultsAvailableInfo(TargetSlot targetSlot,
			Collection<FindingUpdate> findingUpdates) {
		// create() must be called before open() so the popup's shell and content exist before it
		// is shown.
		DisplayUtils.asyncExec(display -> {
			AbstractNotificationPopup popup = new PreCommitResultsNotification(targetSlot, findingUpdates);
			popup.create();
			popup.open();
		});
	}

	/**
	 * Non-static so the link listener can reach the outer uiPreferences field.
	 */
	private final class PreCommitResultsNotification extends AbstractNotificationPopup {
		private final TargetSlot targetSlot;
		private final Collection<FindingUpdate> findingUpdates;

		private PreCommitResultsNotification(TargetSlot targetSlot,
				Collection<FindingUpdate> findingUpdates) {
			// The popup is bound to the workbench display, not to the display passed to the
			// asyncExec callback.
			super(PlatformUI.getWorkbench().getDisplay());
			this.targetSlot = targetSlot;
			this.findingUpdates = findingUpdates;
		}

		@Override
		protected Image getPopupShellImage(int maximumHeight) {
			// The image comes from the popup's resources field.
			return resources.createImage(Icons.PRE_COMMIT_RESULTS_VIEW_ICON);
		}

		@Override
		protected String getPopupShellTitle() {
			// The title is the summary of the target slot that the results belong to.
			return INotificationService.summarize(targetSlot);
		}

		@Override
		protected void createContentArea(Composite parent) {
			Link link = new Link(parent, SWT.NONE);
			// All summary lines are joined with newlines inside one anchor, so the whole text is a
			// single clickable link. For example, the lines "2 new" and "1 fixed" become <a>2
			// new\n1 fixed</a>.
			link.setText(String.format("<a>%s</a>", String.join("\n", INotificationService.summarize(findingUpdates))));
			// A click shows the pre-commit results view, enables fetching and closes the popup
			// with the OK return code.
			link.addListener(SWT.Selection, event -> {
				WorkbenchUtils.showView("com.melnevo.ide.eclipse.descriptors.preCommitResults");
				uiPreferences.setFetchPreCommitResults(true);
				setReturnCode(Window.OK);
				close();
			});
		}
	}

	@Override
	public void reportUserFriendlyError(String message) {
		DisplayUtils.asyncExec(display -> MessageDialog.openError(display.getActiveShell(), "Error", message));
	}

	@Override
	public void reportUserFriendlyWarning(String message) {
		DisplayUtils.asyncExec(display -> MessageDialog.openWarning(display.getActiveShell(), "Warning", message));
	}

	@Override
	public void reportUserFriendlyInfo(String message) {
		DisplayUtils.asyncExec(display -> MessageDialog.openInformation(display.getActiveShell(), "Information", message));
	}

	/**
	 * Opens the preference dialog on the Melnevo server page by its page id, with no extra page
	 * filter and no data.
	 */
	private static void openMelnevoServerPreferences(TypedEvent event) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(event.display.getActiveShell(),
				"com.melnevo.ide.IndexServerPreferencePage", null,
				null);
		dialog.open();
	}

	private void openMelnevoProjectProperties(TypedEvent event, ResourceReference mappingRoot) {
		// If no containing project is found, nothing opens. The cast assumes that the project's
		// getProject returns an Eclipse IProject.
		resourceResolutionService.getContainingProject(mappingRoot).ifPresent(project -> openMelnevoProjectProperties(event, (IProject) project.getProject()));
	}

	/**
	 * Opens the property dialog of the given project on the Melnevo resource mapping page.
	 */
	private static void openMelnevoProjectProperties(TypedEvent event, IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(event.display.getActiveShell(),
				project,
				"com.melnevo.ide.properties.MelnevoResourceMappingPropertyPage", null,
				null);
		dialog.open();
	}
}
