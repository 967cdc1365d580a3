package com.melnevo.ide.prefs;

import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.client.MelnevoServiceClientJobBase;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;
import com.melnevo.ide.findings.FindingsMarkerUtils;
import com.melnevo.ide.findings.LoadFindingMarkersJob;
import com.melnevo.ide.findings.view.FindingsMarkerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/** Base class for preference pages dealing with Melnevo */
public abstract class MelnevoPreferencePageBase extends PreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Maps the name of a melnevo project to a list of baselines of the same
	 * name.
	 */
	private final Map<String, List<String>> baselinesByProjectNameMap = new HashMap<>();

	/** @return the names of the melnevo projects present in this workspace. */
	protected Set<String> getProjectNames() {
		return baselinesByProjectNameMap.keySet();
	}

	/**
	 * @param projectName
	 *            the melnevo project's name.
	 * @return a list of baseline names for the provided melnevo project.
	 */
	protected List<String> getBaselineNames(String projectName) {
		synchronized (baselinesByProjectNameMap) {
			return baselinesByProjectNameMap.get(projectName);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void init(IWorkbench workbench) {
		collectUsedMelnevoProjectsWithBaselines();
	}

	/**
	 * Notification method that should be called from the subclass's performOK()
	 * override to perform the operations defined in
	 * {@link IPreferencePage#performOk()} and in addition perform additional
	 * actions.
	 */
	@Override
	public boolean performOk() {
		removeAllFindingMarkersFromWorkspace();
		refreshFindingsView();
		refreshFindingsForActiveEditor();
		// then call the super class implementation to persist settings.
		return super.performOk();
	}

	private static void removeAllFindingMarkersFromWorkspace() {
		IProject[] workspaceProjects = getWorkspaceProjects();
		for (IProject project : workspaceProjects) {
			FindingsMarkerUtils.removeAllMarkers(project);
		}
	}

	private static void refreshFindingsView() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		FindingsMarkerView view = (FindingsMarkerView) page
				.findView(FindingsMarkerView.VIEW_ID);

		if (view != null) {
			view.refresh();
		}
	}

	private static void refreshFindingsForActiveEditor() {
		IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor instanceof ITextEditor) {
			LoadFindingMarkersJob.scheduleJobForEditor((ITextEditor) editor);
		}
	}

	private static IProject[] getWorkspaceProjects() {
		return ResourcesPlugin.getWorkspace().getRoot().getProjects();
	}

	private void collectUsedMelnevoProjectsWithBaselines() {
		// we may have the same melnevo project over different
		// eclipse projects and need to load baselines for each distinct
		// melnevo project
		IProject[] projects = getWorkspaceProjects();
		Set<String> loadedProjects = new HashSet<>();

		boolean hadProjectsForBaselineLoading = false;
		for (IProject project : projects) {
			if (project.isAccessible()) {
				PrefixMappingRegistry mappingRegistry = PrefixMappingRegistry
						.getInstance(project);
				String projectName = mappingRegistry.getMelnevoProject();
				if (!loadedProjects.contains(projectName)) {
					loadedProjects.add(projectName);
					NamedServerDetails serverDetails = MelnevoConnectionRegistry
							.getInstance()
							.getServer(mappingRegistry.getMelnevoServer());

					if (loadBaselinesForProject(projectName, serverDetails)) {
						hadProjectsForBaselineLoading = true;
					}
				}
			}
		}

		if (!hadProjectsForBaselineLoading) {
			Display.getDefault()
					.asyncExec(this::noProjectsForBaselineLoadingFound);
		}
	}

	private boolean loadBaselinesForProject(String projectName,
			NamedServerDetails serverDetails) {
		if (serverDetails == null) {
			return false;
		}

		// get all baseline names for the given project
		MelnevoServiceClientJobBase job = new BaselineLoaderJob(serverDetails,
				projectName);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();

		return true;
	}

	/**
	 * Invoked when the (async) load of baselines completed and the results are
	 * present in {@link #baselinesByProjectNameMap}.
	 */
	protected abstract void baselinesLoaded(String projectName);

	/**
	 * Invoked when no melnevo projects could be found that required the
	 * loading of baselines.
	 */
	protected void noProjectsForBaselineLoadingFound() {
		// does nothing by default; subclasses may override
	}

	private class BaselineLoaderJob extends MelnevoServiceClientJobBase {

		/**
		 * Use {@link MelnevoPreferencePageBase#loadBaselinesForProject(String, NamedServerDetails)}
		 * for scheduling this job.
		 */
		private BaselineLoaderJob(NamedServerDetails serverDetails,
				String projectName) {
			super("Loading baselines for: " + projectName, projectName,
					serverDetails);
		}

		@Override
		protected IStatus doRun(IProgressMonitor monitor)
				throws ServiceCallException {
			monitor.subTask("Loading baselines...");
			List<String> baselines = connectorService.getBaselines(
					LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails),
					projectName);
			if (baselines != null) {
				/*
				 * Synchronize on the map to ensure visibility and protect
				 * against concurrent modifications.
				 */
				synchronized (baselinesByProjectNameMap) {
					baselinesByProjectNameMap.put(projectName, baselines);
				}
				Display.getDefault()
						.asyncExec(() -> baselinesLoaded(projectName));
			}

			return Status.OK_STATUS;
		}
	}
}
