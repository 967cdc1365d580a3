/*
 * Fills in a project's missing branch by asking the connector service for the server's default
 * branch of the registry's project, then saves the registry to the project preferences;
 * PrefixMappingRegistry.restore schedules this job when no branch is stored.
 */
package com.melnevo.ide.client;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Loads the default branch of the registry's Melnevo project from the server in case no branch is set, and persists
 * it in the registry.
 */
public class LoadDefaultBranchIfMissingJob extends ServerDetailsJobBase {

	private final PrefixMappingRegistry registry;

	private final IMelnevoConnectorService connectorService;

	public LoadDefaultBranchIfMissingJob(NamedServerDetails serverDetails, PrefixMappingRegistry registry) {
		super("Loading default branch for project " + registry.getMelnevoProject(), serverDetails);
		this.registry = registry;
		connectorService = EclipseServiceRegistry.getInstance().getService(IMelnevoConnectorService.class);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Checked again when the job runs, because setBranch may have supplied a branch after
		// scheduling; in that case nothing is fetched and OK is returned.
		if (registry.getBranch() == null) {
			monitor.beginTask("Loading default branch from server", 1);
			try {
				registry.setBranch(connectorService.getDefaultBranch(
						LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails),
						registry.getMelnevoProject()));
				// persist writes every registry field, not only the branch, and flushes the
				// preferences.
				registry.persist();
				monitor.done();
			} catch (ServiceCallException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
				// On failure the branch stays null and nothing is persisted; the error is logged
				// and also returned as the job's status.
				return new Status(IStatus.ERROR, "com.melnevo.ide", "Unable to contact Melnevo.", e);
			}
		}
		return Status.OK_STATUS;
	}
}
