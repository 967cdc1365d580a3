/*
 * Fetches the findings of a file or project from the connector service, replaces the findings
 * markers with fresh ones, and shows a summary message in the findings view. doJob does nothing
 * while showing findings is disabled. For a file, it first opens the editor at the jump finder's
 * marker if there is one. It then loads the markers and adjusts their locations in a single
 * workspace modify operation under the job's rule. For other resources it only loads markers.
 * Adjusting a location hands the adjuster to the jump location finder and moves each marker that
 * has no line number yet, deleting any marker whose location cannot be mapped.
 */
package com.melnevo.ide.findings;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.EclipseMelnevoConnectorServiceFacade;
import com.melnevo.ide.client.MappedResource;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.ResourceJobBase;
import com.melnevo.ide.findings.view.FindingsMarkerView;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.LocationAdjuster;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.ide.commons.ui.editor.EditorUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Load the findings of a resource (file or project) and create appropriate markers.
 */
public class LoadFindingMarkersJob extends ResourceJobBase
{

	/** Provides the location to jump to after the findings are loaded. */
	private final IJumpLocationFinder jumpLocationFinder;

	/**
	 * Schedules a job that loads the findings of the given resource.
	 */
	public static LoadFindingMarkersJob schedule(final IResource resource, IJumpLocationFinder jumpFinder)
	{
		LoadFindingMarkersJob job = new LoadFindingMarkersJob(resource, jumpFinder);
		// The job is returned so that callers can wait for it with join.
		schedule(job);
		return job;
	}

	public static void scheduleJobForEditor(ITextEditor editor)
	{
		IFile file = EditorUtils.getEditorFile(editor);
		// Editors without a workspace file schedule nothing.
		if (file != null)
		{
			LoadFindingMarkersJob.schedule(file, new NullJumpFinder());
		}
	}

	private LoadFindingMarkersJob(IResource resource, IJumpLocationFinder jumpLocationFinder)
	{
		super("Loading Findings...", resource);
		// The jump finder is called without a null check later, so it must be present.
		CCSMAssert.isNotNull(jumpLocationFinder);
		this.jumpLocationFinder = jumpLocationFinder;
	}

	/**
	 * Loads the findings for the given file into the markers and adjusts locations if needed.
	 */
	private void loadAdjustedMarkersForFile(IFile file) throws CoreException
	{
		// The jump uses the marker as it exists before the markers are reloaded.
		IMarker marker = jumpLocationFinder.getJumpLocation();
		if (marker != null)
		{
			jumpToMarker(marker);
		}

		// Loading and adjusting run in one workspace operation, so adjustLocations sees the
		// markers that loadMarkers has just created.
		runWorkspaceModifyOperation(new IWorkspaceRunnable()
		{
			@Override
			public void run(IProgressMonitor monitor) throws CoreException
			{
				loadMarkers();
				adjustLocations(file);
			}
		});

	}

	private void runWorkspaceModifyOperation(final IWorkspaceRunnable runnable) throws CoreException
	{
		// The operation runs under the job's own scheduling rule.
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation(getRule())
		{
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				runnable.run(monitor);
			}
		};
		try
		{
			// No progress monitor is passed. Interruption, or a failure wrapped in
			// InvocationTargetException, is rethrown as a CoreException with cancel status.
			operation.run(null);
		}
		catch (InvocationTargetException | InterruptedException e)
		{
			throw new CoreException(Status.CANCEL_STATUS);
		}

	}

	private void jumpToMarker(final IMarker marker)
	{
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// syncExec blocks this job's thread until the editor has opened on the UI thread, so
		// loading starts after the jump.
		workbench.getDisplay().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					IWorkbenchPage page = window.getActivePage();
					IDE.openEditor(page, marker);
				}
				catch (PartInitException e)
				{
					LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
				}

				// cleanup runs even when opening the editor failed.
				jumpLocationFinder.cleanup();
			}

		});
	}

	private void loadMarkers()
	{
		try
		{
			MappedResource mappedResource = EclipseMelnevoConnectorServiceFacade.getMappedResource(resource);
			// Resources without a mapping get no markers and no message.
			if (mappedResource == null)
			{
				return;
			}

			if (resource.isAccessible())
			{
				EclipseMelnevoConnectorServiceFacade.FetchedFindings response = EclipseMelnevoConnectorServiceFacade
						.getFindings(resource, mappedResource);
				createAndShowMarkers(mappedResource, response);
			}
			else
			{
				handleUnaccessableResource();
			}
		}
		catch (ServiceCallException e)
		{
			// After a service failure the error is logged and shown in the view; existing markers
			// are left as they are.
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			FindingsMarkerView.setErrorMessage(e.getMessage());
		}
	}

	/** Cleanup UI and display error message. */
	private void handleUnaccessableResource()
	{
		// Removes only this resource's markers, unlike the project-wide removal in
		// createAndShowMarkers.
		FindingsMarkerUtils.removeAllMarkers(resource);
		FindingsMarkerView.setErrorMessage(
				"Unable to get findings for the currently selected resource.\nMaybe you configured a non existing baseline.");
	}

	/**
	 * Methods for deleting all findings markers on the given project and creating new markers based on the
	 * {@link EclipseMelnevoConnectorServiceFacade.FetchedFindings}
	 */
	private void createAndShowMarkers(MappedResource mappedResource,
			EclipseMelnevoConnectorServiceFacade.FetchedFindings response)
	{
		IProject project = resource.getProject();
		// All findings markers of the whole project are cleared, not just those of the resource,
		// before markers are created for the resource.
		FindingsMarkerUtils.removeAllMarkers(project);
		FindingsMarkerView.removeErrorMessage();
		FindingsMarkerUtils.createMarkers(response, resource);
		String branchName = mappedResource.getBranch();
		// Adds a default tag when the mapped branch equals the project's registered branch.
		if (branchName.equals(PrefixMappingRegistry.getInstance(project).getBranch()))
		{
			branchName += " (default)";
		}

		int flaggedFindingsCount = response.getFlaggedFindingsCount();
		// Example: 12 findings overall with 2 flagged gives 10 available.
		int availableFindingsCount = response.getOverallFindingsCount() - flaggedFindingsCount;
		String infoMessage = getShownFindingsInfoMessage(branchName, availableFindingsCount,
				response.getReturnedFindingsCount(), flaggedFindingsCount);
		FindingsMarkerView.setInfoMessage(infoMessage);
	}

	/**
	 * Creates an info message describing what findings are currently displayed to the user.
	 */
	@VisibleForTesting
	static String getShownFindingsInfoMessage(String branchName, int availableFindingsCount, int shownFindingsCount,
											  int flaggedFindingsCount)
	{
		String numberOfShownFindingsText;
		// Example: with 10 available and 5 shown, branch "main (default)" and 2 flagged, the
		// message is "Showing 5 of 10 findings for branch main (default). (2 further findings have
		// been flagged and are hence not shown.)".
		if (availableFindingsCount != shownFindingsCount)
		{
			numberOfShownFindingsText = MessageFormat.format("{1} of {0,choice,1#{0} finding|1<{0} findings}",
					availableFindingsCount, shownFindingsCount);
		}
		else
		{
			// Used when everything available is shown: 0 gives "0 findings" and 1 gives "1
			// finding".
			numberOfShownFindingsText = MessageFormat.format("{0,choice,0#{0} findings|1#{0} finding|1<{0} findings}",
					shownFindingsCount);
		}

		// The 0 case gives an empty string, so nothing is added after the first sentence.
		String flaggedFindingsText = MessageFormat.format(
				"{0,choice,0#|1# ({0} further finding has been flagged and is hence not shown.)|1< ({0} further findings have been flagged and are hence not shown.)}",
				flaggedFindingsCount);

		return MessageFormat.format("Showing {1} for branch {0}.{2}", branchName, numberOfShownFindingsText,
				flaggedFindingsText);
	}

	/**
	 * Adjusts the locations of the markers of the given file using a {@link LocationAdjuster} for the file, which is
	 * also handed to the {@link IJumpLocationFinder}.
	 */
	private void adjustLocations(IFile file) throws CoreException
	{
		// A deleted file has nothing to adjust.
		if (!file.exists())
		{
			return;
		}

		IMarker[] markers = file.findMarkers(FindingsMarkerUtils.MARKER_ID, true,
				IResource.DEPTH_INFINITE);

		LocationAdjuster locationAdjuster = FindingsMarkerUtils.createLocationAdjuster(file);

		// Without an adjuster, markers keep their stored locations and the jump finder receives no
		// adjuster.
		if (locationAdjuster == null)
		{
			return;
		}

		jumpLocationFinder.setLocationAdjuster(locationAdjuster);
		for (IMarker marker : markers)
		{
			// Only markers that have no line number yet are adjusted. The exists check skips
			// markers deleted since findMarkers ran.
			if (marker.exists() && marker.getAttribute(IMarker.LINE_NUMBER) == null)
			{
				adjustLocation(marker, locationAdjuster);
			}
		}
	}

	/**
	 * Adjust the location of a single marker using the given {@link LocationAdjuster}.
	 */
	private static void adjustLocation(IMarker marker, LocationAdjuster locationAdjuster) throws CoreException
	{
		TrackedFinding finding = FindingsMarkerUtils.getFindingFromMarker(marker).orElse(null);
		// Markers whose finding cannot be read are left untouched.
		if (finding == null)
		{
			return;
		}
		ElementLocation location = locationAdjuster.adjustLocation(finding.getLocation());
		if (location == null)
		{
			LoggingUtils.warn(MelnevoIDEActivator.getDefault(),
					"Failed to adjust finding location for finding '" + finding + "' with location '"
							+ finding.getLocation() + "'. Deleting corresponding marker.");
			// A location that cannot be mapped to the current file content removes the marker.
			marker.delete();
			return;
		}
		FindingsMarkerUtils.setLocation(marker, location);
	}

	/** {@inheritDoc} */
	@Override
	protected void doJob() throws CoreException
	{
		if (!MelnevoIDEActivator.isShowFindingsCommandEnabled())
		{
			// showing findings is disabled
			return;
		}

		// Only files get the jump and the location adjustment; projects and folders just load
		// markers.
		if (this.resource instanceof IFile)
		{
			loadAdjustedMarkersForFile((IFile) resource);
		}
		else
		{
			loadMarkers();
		}
	}

}
