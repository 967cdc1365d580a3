/*
 * At workbench startup, sets up test coverage and findings support. On the display thread it
 * creates the shared test coverage annotator. If a workbench window is active, it also attaches an
 * editor part listener, activates the marker selection cache and schedules marker loading for an
 * editor that is already open. The workspace resource listener is registered right away on the
 * calling thread, possibly before that display work has run.
 */
package com.melnevo.ide.findings;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.testcoverage.TestCoverageAnnotator;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/** An {@link IStartup} to register the external file editor (mainly findings marker) listener. */
public class EditorPartListenerStartup implements IStartup {

	/** {@inheritDoc} */
	@Override
	public void earlyStartup() {
		final IWorkbench workbench = PlatformUI.getWorkbench();

		// IStartup.earlyStartup is called off the UI thread, so workbench window and page access
		// is posted to the display thread.
		workbench.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MelnevoIDEActivator.testCoverageAnnotator = new TestCoverageAnnotator(workbench,
						MelnevoIDEActivator.isCommandEnabled("com.melnevo.ide.showTestCoverage"));
				IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
				// With no active window, the part listener, marker cache and initial loading are
				// all skipped.
				if (activeWorkbenchWindow != null) {
					registerPartListener(activeWorkbenchWindow);

					MarkerSelectionCache.activate(activeWorkbenchWindow);
					loadFindings(activeWorkbenchWindow);
				}
			}
		});
		registerResourceListener();
	}

	/** Registers listener that invalidates findings marker whenever resources are changed. */
	private static void registerResourceListener() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new InvalidateFindingsListener(),
				IResourceChangeEvent.POST_CHANGE);
	}

	/** Add listener for all parts. */
	private static void registerPartListener(IWorkbenchWindow activeWorkbenchWindow) {
		// Only the active page of the given window receives the listener.
		activeWorkbenchWindow.getActivePage().addPartListener(new EditorPartListener());
	}

	/** Load marker for active editor. */
	private static void loadFindings(IWorkbenchWindow activeWorkbenchWindow) {
		IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
		// Non-text editors, and the case of no active editor, get no marker loading.
		if (activeEditor instanceof ITextEditor) {
			LoadFindingMarkersJob.scheduleJobForEditor((ITextEditor) activeEditor);
		}
	}
}
