/*
 * Adds a single toolbar button to the clone pair editor's action bars that closes every clone pair
 * editor open on the active workbench page. The action is one static instance shared by all
 * contributors. When run, it collects the editor references whose id equals ClonePairEditor.ID and
 * closes them together in one call.
 */
package org.solmerio.ide.commons.ui.clone;

import com.melnevo.ide.ui.images.EMelnevoImage;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.ide.commons.ui.ui.WorkbenchUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.EditorActionBarContributor;

/** Provides the toolbar buttons specific for the {@link ClonePairEditor}. */
public class ClonePairEditorActionBarContributor extends EditorActionBarContributor {

	/**
	 * Static action to close all pair editors.
	 */
	private static final Action CLOSE_ALL_PAIREDITORS_ACTION = new Action("Close all clone compare views", EMelnevoImage.CLOSE_ALL_CLONE_COMPARE_VIEWS.getImageDescriptor()) {
		@Override
		public void run() {
			IWorkbenchPage page = WorkbenchUtils.getActiveWorkbenchPage();
			List<IEditorReference> toClose = new ArrayList<IEditorReference>();
			for (IEditorReference editor : page.getEditorReferences()) {
				if (ClonePairEditor.ID.equals(editor.getId())) {
					toClose.add(editor);
				}
			}

			// Passing false closes the editors without asking to save them.
			page.closeEditors(toClose.toArray(new IEditorReference[toClose.size()]), false);
		}
	};

	/** Contributes the actions into the toolbar. */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(CLOSE_ALL_PAIREDITORS_ACTION);
	}
}
