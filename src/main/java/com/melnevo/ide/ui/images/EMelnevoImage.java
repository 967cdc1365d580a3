package com.melnevo.ide.ui.images;

import com.melnevo.ide.MelnevoIDEActivator;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/** Types of Images used in the UI. */
public enum EMelnevoImage {

	/** Indicates a Melnevo Project that's disabled */
	DISABLED, /** Indicates a Melnevo Project that's reachable */
	REACHABLE, /** Indicates a Melnevo Project that's partially reachable */
	MIXED, /** Indicates a Melnevo Project that's not reachable */
	UNREACHABLE, /** Indicates a Melnevo Project that's disabled and fetching state */
	FETCHING_DISABLED,

	/** Icon for closing all clone compare views */
	CLOSE_ALL_CLONE_COMPARE_VIEWS;

	/** Registers all Melnevo images at the image registry. */
	public static void registerImages(ImageRegistry imageRegistry) {
		for (EMelnevoImage image : EMelnevoImage.values()) {
			String imageName = image.getImageName();
			CCSMAssert.isTrue(imageRegistry.getDescriptor(imageName) == null,
					"Image " + imageName + " has already been registered");
			imageRegistry.put(imageName, MelnevoIDEActivator.getImageDescriptor(image.getImagePath()));
		}
	}

	/** Returns the {@link ImageRegistry} of the Melnevo plugin. */
	private static ImageRegistry getRegistry() {
		return MelnevoIDEActivator.getDefault().getImageRegistry();
	}

	/** Returns the image. Calls {@link #getRegistry()}. */
	public Image getImage() {
		return getRegistry().get(getImageName());
	}

	/** Returns the image descriptor. Calls {@link #getRegistry()}. */
	public ImageDescriptor getImageDescriptor() {
		return getRegistry().getDescriptor(getImageName());
	}

	/** Returns the plain image name without path and .png suffix. */
	private String getImageName() {
		return name().toLowerCase();
	}

	/** Returns the path including icons/ and .png suffix. */
	private String getImagePath() {
		StringBuilder builder = new StringBuilder();
		builder.append("icons/");
		builder.append(getImageName());
		builder.append(".png");
		return builder.toString();
	}

}
