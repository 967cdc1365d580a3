package com.melnevo.ide;

import com.melnevo.ide.testcoverage.TestCoverageAnnotator;
import com.melnevo.ide.ui.images.EMelnevoImage;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** The activator of the Melnevo plug-in: keeps the shared instance, its images and the toggle states. */
public class MelnevoIDEActivator extends AbstractUIPlugin {

	/** The bundle symbolic name. */
	public static final String PLUGIN_ID = "com.melnevo.ide";

	/** Id of the toggle command that switches fetching findings on and off. */
	public static final String SHOW_FINDINGS_COMMAND_ID = "com.melnevo.ide.showFindings";

	/** The annotator of the test coverage, set by the startup once the workbench is up. */
	public static TestCoverageAnnotator testCoverageAnnotator;

	/** The shared instance. */
	private static MelnevoIDEActivator plugin;

	/** {@inheritDoc} */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/** {@inheritDoc} */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** Returns the shared instance. */
	public static MelnevoIDEActivator getDefault() {
		return plugin;
	}

	/** Returns the annotator of the test coverage, or null if the startup did not run. */
	public TestCoverageAnnotator getTestCoverageAnnotator() {
		return testCoverageAnnotator;
	}

	/** {@inheritDoc} */
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		EMelnevoImage.registerImages(registry);
	}

	/** Returns the image descriptor of the image at the given path in this bundle. */
	public static ImageDescriptor getImageDescriptor(String bundleRelativePath) {
		return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, bundleRelativePath)
				.orElse(ImageDescriptor.getMissingImageDescriptor());
	}

	/** Returns whether the toggle state of the given command is on; false if the workbench is not running. */
	public static boolean isCommandEnabled(String commandId) {
		if (!Platform.isRunning() || !PlatformUI.isWorkbenchRunning()) {
			return false;
		}
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commandService.getCommand(commandId);
		State state = command.getState(RegistryToggleState.STATE_ID);
		return state != null && Boolean.TRUE.equals(state.getValue());
	}

	/** Returns whether fetching findings from the Melnevo servers is switched on. */
	public static boolean isShowFindingsCommandEnabled() {
		return isCommandEnabled(SHOW_FINDINGS_COMMAND_ID);
	}
}
