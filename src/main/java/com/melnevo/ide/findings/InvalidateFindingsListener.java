package com.melnevo.ide.findings;

import com.melnevo.ide.MelnevoIDEActivator;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.ide.commons.ui.editor.EditorUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.collections.PairList;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Triggers a refresh of finding markers when a relevant {@link IResourceChangeEvent} occurs. Such
 * {@link IResourceChangeEvent}s occur, e.g. when code changes.
 */
public class InvalidateFindingsListener implements IResourceChangeListener
{
	/** The job collecting the resources whose markers are removed for the current event. */
	private RemoveMarkersJob job;

	/** List of all open files. */
	private List<IFile> openFiles;

	@Override
	public void resourceChanged(IResourceChangeEvent event)
	{
		job = new RemoveMarkersJob();

		openFiles = listOpenFiles();
		try
		{
			event.getDelta().accept(new InvalidatingVisitor());
		}
		catch (CoreException e)
		{
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}

		job.schedule();
	}

	/**
	 * Get a list of all open files.
	 */
	private static List<IFile> listOpenFiles()
	{
		List<IFile> openFiles = new ArrayList<>();

		IWorkbench workbench = PlatformUI.getWorkbench();
		for (IWorkbenchWindow workbenchWindow : workbench.getWorkbenchWindows())
		{
			for (IWorkbenchPage workbenchPage : workbenchWindow.getPages())
			{
				listOpenFiles(workbenchPage, openFiles);
			}
		}

		return openFiles;
	}

	/**
	 * The same as listOpenFiles but only for one page.
	 */
	private static void listOpenFiles(IWorkbenchPage page, List<IFile> openFiles)
	{
		for (IEditorReference editorRef : page.getEditorReferences())
		{
			IEditorPart editorPart = editorRef.getEditor(false);
			if (editorPart instanceof ITextEditor)
			{
				IFile file = EditorUtils.getEditorFile((ITextEditor) editorPart);
				if (file != null)
				{
					openFiles.add(file);
				}
			}
		}
	}

	private class InvalidatingVisitor implements IResourceDeltaVisitor
	{

		@Override
		public boolean visit(IResourceDelta delta)
		{
			if (delta.getKind() != IResourceDelta.CHANGED)
			{
				// e.g. resource added or removed: we don't care about this
				return false;
			}

			if (delta.getFlags() == IResourceDelta.MARKERS)
			{
				// only markers changed
				return false;
			}

			IResource resource = delta.getResource();
			if (!(resource instanceof IFile))
			{
				// descend until files are reached
				return true;
			}

			// findings are only regenerated for files that are open in an editor
			job.addResource(resource, openFiles.contains(resource));
			return false;
		}

	}

	private static class RemoveMarkersJob extends WorkspaceJob
	{
		private final PairList<IResource, Boolean> resources = new PairList<>();

		public RemoveMarkersJob()
		{
			super("Removing Finding Markers");
			setSystem(true);
		}

		public void addResource(IResource resource, boolean shouldRegenerateFindings)
		{
			resources.add(resource, shouldRegenerateFindings);
		}

		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor)
		{
			for (int idx = 0; idx < resources.size(); idx++)
			{
				IResource resource = resources.getFirst(idx);
				boolean shouldRegenerateFindings = resources.getSecond(idx);
				FindingsMarkerUtils.removeAllMarkers(resource);
				if (shouldRegenerateFindings)
				{
					LoadFindingMarkersJob job = LoadFindingMarkersJob.schedule(resource, new NullJumpFinder());
					if (job != null)
					{
						waitForJob(job);
					}
				}
			}
			return Status.OK_STATUS;
		}

		private static void waitForJob(LoadFindingMarkersJob job)
		{
			try
			{
				job.join();
			}
			catch (InterruptedException e)
			{
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		}
	}
}
