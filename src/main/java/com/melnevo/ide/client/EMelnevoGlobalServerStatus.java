package com.melnevo.ide.client;

import com.melnevo.ide.ui.images.EMelnevoImage;

import org.eclipse.jface.resource.ImageDescriptor;

/** Status of all enabled Melnevo servers together. */
public enum EMelnevoGlobalServerStatus {

	/** No server is configured or enabled. */
	DISABLED(EMelnevoImage.DISABLED),

	/** Every enabled server is reachable. */
	REACHABLE(EMelnevoImage.REACHABLE),

	/** Some enabled servers are reachable, others not. */
	MIXED(EMelnevoImage.MIXED),

	/** No enabled server is reachable. */
	UNREACHABLE(EMelnevoImage.UNREACHABLE);

	/** The icon of the status. */
	private final EMelnevoImage image;

	/** Constructor. */
	EMelnevoGlobalServerStatus(EMelnevoImage image) {
		this.image = image;
	}

	/** Returns the icon of the status. */
	public ImageDescriptor getIconDescriptor() {
		return image.getImageDescriptor();
	}
}
