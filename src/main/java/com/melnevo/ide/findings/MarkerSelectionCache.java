package com.melnevo.ide.findings;

import org.solmerio.ide.commons.ui.selection.SelectionUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/** Caches the last selected {@link IMarker} */
public class MarkerSelectionCache {
	/**
	 * Holds the last selected {@link IMarker} or null if none is selected.
	 */
	private static IMarker lastSelectedMarker = null;

	/**
	 * Timeout after a selected marker is set to invalid.
	 */
	private static final int INVALIDATION_TIMEOUT = 1000;

	/**
	 * Subscribe to the active workbench window
	 *
	 * @param window
	 *            The window to subscribe to.
	 */
	public static void activate(IWorkbenchWindow window) {
		window.getSelectionService().addSelectionListener(new MarkerSelectionListener());
	}

	/** Returns the lastSelectedMarker */
	public static IMarker getLastSelectedMarker() {
		return lastSelectedMarker;
	}

	/**
	 * The {@link ISelectionListener} that sets the lastSelectedMarker and
	 * schedules a {@link Job} to reset its value.
	 */
	private static class MarkerSelectionListener implements ISelectionListener {
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			IAdaptable adaptable = SelectionUtils.checkAndPickFirstSafe(selection, IAdaptable.class);
			if (adaptable == null) {
				return;
			}
			IMarker marker = adaptable.getAdapter(IMarker.class);
			if (marker == null || !marker.exists()) {
				return;
			}

			try {
				String type = marker.getType();
				if (type.equals(FindingsMarkerUtils.MARKER_ID)) {
					lastSelectedMarker = marker;
					InvalidateCacheJob.scheduleInvalidation();
				} else {
					lastSelectedMarker = null;
				}
			} catch (CoreException e) {
				// ignore
			}

		}
	}

	/**
	 * A job that invalidates the cache after a timeout defined in
	 * {@link #INVALIDATION_TIMEOUT}.
	 */
	private static class InvalidateCacheJob extends Job {

		private InvalidateCacheJob() {
			super("Invalidate Findings Marker Cache");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			lastSelectedMarker = null;
			return Status.OK_STATUS;
		}

		@Override
		public boolean belongsTo(Object family) {
			return family.equals(FAMILY);
		}

		/** The family of the job so that all cache invalidate jobs are able to cancel the older ones. */
		public static final Object FAMILY = "com.melnevo.ide.clearSelectedMarkerJob";

		/**
		 * Schedules this job in an invalidation fashion, which means older runs
		 * of the job are canceled and the {@link #INVALIDATION_TIMEOUT} starts
		 * anew.
		 */
		public static void scheduleInvalidation() {
			Job.getJobManager().cancel(FAMILY);
			new InvalidateCacheJob().schedule(INVALIDATION_TIMEOUT);
		}
	}
}
