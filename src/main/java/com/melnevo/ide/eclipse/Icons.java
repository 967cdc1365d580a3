/*
 * Builds image descriptors for the plugin's views, toolbar actions, objects and overlays once,
 * when the class initializes, and exposes them as constants. Each constant passes a
 * bundle-relative resource path through createImageDescriptor. That method wraps the path in a
 * platform:/plugin URL for the com.melnevo.ide bundle, from which JFace loads the image.
 */
package com.melnevo.ide.eclipse;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

/** Helper class for getting the {@link ImageDescriptor} of icons used by the UI. */
public class Icons {

	public static final ImageDescriptor FINDINGS_VIEW_ICON = createImageDescriptor(
			"icons/view16/finding.png");

	public static final ImageDescriptor PRE_COMMIT_RESULTS_VIEW_ICON = createImageDescriptor(
			"icons/view16/pre-commit-results.png");

	public static final ImageDescriptor BROWSER_ICON = createImageDescriptor(
			"icons/obj16/browser.png");

	public static final ImageDescriptor GO_TO_EDITOR = createImageDescriptor(
			"icons/elcl16/go-to-editor.png");

	public static final ImageDescriptor PRE_COMMIT_BRANCH_ICON = createImageDescriptor(
			"icons/obj16/pre-commit-branch.png");

	public static final ImageDescriptor REFRESH = createImageDescriptor(
			"icons/elcl16/refresh.png");

	public static final ImageDescriptor ADDED_OVERLAY = createImageDescriptor(
			"icons/ovr16/added.png");

	public static final ImageDescriptor MODIFIED_OVERLAY = createImageDescriptor(
			"icons/ovr16/modified.png");

	public static final ImageDescriptor REMOVED_OVERLAY = createImageDescriptor(
			"icons/ovr16/removed.png");

	public static final ImageDescriptor WAITING_OVERLAY = createImageDescriptor(
			"icons/ovr16/waiting.png");

	private static ImageDescriptor createImageDescriptor(String resourcePath) {
		return ImageDescriptor.createFromURL(createUrl(resourcePath));
	}

	private static URL createUrl(String resourcePath) {
		try {
			// For example, icons/obj16/browser.png becomes
			// platform:/plugin/com.melnevo.ide/icons/obj16/browser.png.
			return new URL(String.format("platform:/plugin/%s/%s",
					"com.melnevo.ide",
					resourcePath));
		} catch (MalformedURLException e) {
			// The URL text is built from fixed parts. If this Error were ever raised during static
			// initialization, the class would fail to load and no icon would be available.
			throw new AssertionError(e);
		}
	}
}
