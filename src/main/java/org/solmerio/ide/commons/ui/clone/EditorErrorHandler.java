package org.solmerio.ide.commons.ui.clone;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Keeps an error found while an editor is initialized and shows it in place of the editor's content. */
public class EditorErrorHandler {

	/** Title of the error, null while there is none. */
	private String title;

	/** Details of the error. */
	private String detail;

	/** Records an error to be shown by {@link #displayErrorPage(Composite)}. */
	public void setErrorMessage(String title, String detail) {
		this.title = title;
		this.detail = detail;
	}

	/** Fills the parent with the recorded error and returns true, or returns false if there is no error. */
	public boolean displayErrorPage(Composite parent) {
		if (title == null) {
			return false;
		}
		GridLayoutFactory.swtDefaults().applyTo(parent);
		Label titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setText(title);
		Label detailLabel = new Label(parent, SWT.WRAP);
		detailLabel.setText(detail);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(detailLabel);
		return true;
	}
}
