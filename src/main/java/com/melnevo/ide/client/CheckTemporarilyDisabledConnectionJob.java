/*
 * Asks the connector service in a background job whether one server answers. Either outcome ends
 * with an OK status, so a failed check never shows up as a job error; only the findings view and
 * the shared server status reflect it.
 */
package com.melnevo.ide.client;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;
import com.melnevo.ide.findings.view.FindingsMarkerView;

import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks whether a server that was temporarily disabled because it could not be reached answers again; if so it is
 * enabled again and the findings view reloads.
 */
public class CheckTemporarilyDisabledConnectionJob extends ServerDetailsJobBase {

	/** Constructor. */
	public CheckTemporarilyDisabledConnectionJob(NamedServerDetails serverDetails) {
		super("Checking connection to Melnevo server " + serverDetails.getSymbolicName(), serverDetails);
	}

	/** {@inheritDoc} */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		boolean reachable;
		try {
			// A ServiceCallException is treated the same as a false answer, so the server stays
			// temporarily disabled in both cases.
			reachable = EclipseServiceRegistry.getInstance().getService(IMelnevoConnectorService.class)
					.canConnect(LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails));
		} catch (ServiceCallException e) {
			reachable = false;
		}
		if (!reachable) {
			FindingsMarkerView.displayTemporarilyDisabledMessage(serverDetails.getSymbolicName());
			return Status.OK_STATUS;
		}
		// setStatus tells listeners only when the recorded status actually changes, so re-marking
		// a server that is already reachable fires nothing.
		MelnevoServerStatus.getInstance().setStatus(serverDetails.getSymbolicName(), EMelnevoServerStatus.REACHABLE);
		FindingsMarkerView.removeErrorMessage();
		FindingsMarkerView.changeView(FindingsMarkerView::refresh);
		return Status.OK_STATUS;
	}
}
