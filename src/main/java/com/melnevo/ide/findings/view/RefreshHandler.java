/*
 * Toolbar handler that looks up the findings view in the active page and asks it to reload the
 * markers of its current resource.
 */
package com.melnevo.ide.findings.view;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

/** The refresh handler for a toolbar button */
public class RefreshHandler extends AbstractHandler {

	/** {@inheritDoc} */
	@Override
	public Object execute(ExecutionEvent event) {
		FindingsMarkerView view = (FindingsMarkerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage()
				.findView(FindingsMarkerView.VIEW_ID);
		// findView gives null when the view is not open in the active page, and then the command
		// does nothing.
		if (view != null) {
			view.refresh();
		}
		return null;
	}
}
