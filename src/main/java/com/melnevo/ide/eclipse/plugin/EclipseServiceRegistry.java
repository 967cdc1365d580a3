/*
 * Builds the plugin's services in the constructor and registers each one with the inherited
 * registry, while getInstance fetches the registry that is published as an OSGi service in this
 * bundle's context. Several services are built around shared instances: notification uses resource
 * resolution, the web browser service reports through notification, the connector gets the state
 * broadcast service, and the pre-commit store gets the findings cache. A nested listener on the
 * pre-commit store refreshes finding markers for the workspace files touched by a finished
 * pre-commit analysis.
 */
package com.melnevo.ide.eclipse.plugin;

import com.melnevo.ide.commons.client.services.impl.MelnevoConnectorService;
import com.melnevo.ide.commons.findings.services.IFindingsCacheService;
import com.melnevo.ide.commons.findings.services.impl.FindingsCacheService;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.PreCommitResult;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsListener;
import com.melnevo.ide.commons.precommit.services.impl.PreCommitResultsStore;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;
import com.melnevo.ide.eclipse.IUiPreferences;
import com.melnevo.ide.eclipse.mappings.services.EclipseProjectSettingsService;
import com.melnevo.ide.eclipse.notification.services.EclipseNotificationService;
import com.melnevo.ide.eclipse.plugin.services.EclipseResourceResolutionService;
import com.melnevo.ide.eclipse.plugin.services.EclipseTaskExecutor;
import com.melnevo.ide.eclipse.plugin.services.EclipseWebBrowserService;
import com.melnevo.ide.eclipse.servers.services.EclipseMelnevoServerManager;
import com.melnevo.ide.eclipse.vcs.services.EclipseCheckoutFactory;
import com.melnevo.ide.findings.FindingsMarkerUtils;
import com.melnevo.ide.findings.LoadFindingMarkersJob;
import com.melnevo.ide.findings.NullJumpFinder;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** Service registry registered as OSGi service making services available application wide. */
public class EclipseServiceRegistry extends ServiceRegistry {

	/**
	 * Creates the registry and registers all Eclipse services.
	 */
	public EclipseServiceRegistry() {
		// Created first because the notification service needs it as a constructor argument.
		IResourceResolutionService resourceResolutionService = new EclipseResourceResolutionService();
		super.registerService(resourceResolutionService);

		INotificationService notificationService = new EclipseNotificationService(IUiPreferences.getInstance(),
				resourceResolutionService);
		// Created before registration so that the same instance can be registered later and also
		// handed to the pre-commit store, giving both one shared cache.
		IFindingsCacheService findingsCacheService = new FindingsCacheService();

		super.registerService(notificationService);
		super.registerService(new EclipseTaskExecutor());
		super.registerService(new EclipseWebBrowserService(notificationService));
		super.registerService(new EclipseCheckoutFactory());
		super.registerService(new EclipseMelnevoServerManager());
		// Kept in a variable so that the registered instance and the one given to the connector
		// are the same object.
		IServerStateBroadcastService serverStateBroadcastService = new ServerStateBroadcastService();
		super.registerService(serverStateBroadcastService);
		super.registerService(new MelnevoConnectorService(serverStateBroadcastService));
		super.registerService(new EclipseProjectSettingsService());
		super.registerService(findingsCacheService);
		PreCommitResultsStore preCommitResultsStore = new PreCommitResultsStore(findingsCacheService);
		// The listener is attached before the store is registered, so it is already in place when
		// the store can be fetched from the registry.
		preCommitResultsStore.addListener(new PreCommitResultsListener());
		super.registerService(preCommitResultsStore);
	}

	/**
	 * Returns the singleton instance.
	 *
	 * @return the instance
	 */
	public static IServiceRegistry getInstance() {
		// Looks the registry up by its interface in this bundle's context instead of constructing
		// one, so callers get the published instance.
		BundleContext bundleContext = FrameworkUtil.getBundle(EclipseServiceRegistry.class)
				.getBundleContext();
		return bundleContext.getService(bundleContext.getServiceReference(IServiceRegistry.class));
	}

	/**
	 * Reacts only when an analysis finishes; the start callback does nothing.
	 */
	private static class PreCommitResultsListener implements IPreCommitResultsListener {

		@Override
		public void preCommitAnalysisStarted(TargetSlot targetSlot) {
			/* Nothing to do */
		}

		@Override
		public void preCommitAnalysisFinished(TargetSlot targetSlot, PreCommitResult result) {
			// Maps each updated finding to its local resource URI, drops duplicate URIs, then
			// expands each URI to every workspace file at that location, which may be none or
			// several, and collects them into a set; for example, three updates in one file yield
			// one URI and one file.
			Set<IFile> affectedFiles = result.getFindingUpdates().stream().map(FindingUpdate::getUpdatedFinding)
					.map(finding -> finding.getLocalResource().toUri()).distinct()
					.flatMap(uri -> Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri)))
					.collect(Collectors.toSet());

			// Existing markers are removed before the reload job is scheduled, so a file does not
			// keep markers from the previous result.
			for (IFile file : affectedFiles) {
				FindingsMarkerUtils.removeAllMarkers(file);
				LoadFindingMarkersJob.schedule(file, new NullJumpFinder());
			}
		}

	}

}
