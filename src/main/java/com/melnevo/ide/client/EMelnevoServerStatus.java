package com.melnevo.ide.client;

import com.melnevo.ide.ui.images.EMelnevoImage;

import org.eclipse.swt.graphics.Image;

/** Status of a single Melnevo server. */
public enum EMelnevoServerStatus {

	/** The user switched the server off. */
	DISABLED(EMelnevoImage.DISABLED),

	/** The last call reached the server. */
	REACHABLE(EMelnevoImage.REACHABLE),

	/** The last call did not reach the server: it stays temporarily disabled until it is checked again. */
	UNREACHABLE(EMelnevoImage.UNREACHABLE);

	/** The icon of the status. */
	private final EMelnevoImage image;

	/** Constructor. */
	EMelnevoServerStatus(EMelnevoImage image) {
		this.image = image;
	}

	/** Returns the icon of the status. */
	public Image getIcon() {
		return image.getImage();
	}
}
