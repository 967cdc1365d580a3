package com.melnevo.ide.client;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Checks in the background whether a server can be reached with the given details and reports the outcome. */
public class ConnectionValidationJob extends ServerDetailsJobBase {

	/** Told the outcome. */
	private final ValidationFinishedCallback callback;

	/** Constructor. */
	public ConnectionValidationJob(String name, NamedServerDetails serverDetails, ValidationFinishedCallback callback) {
		super(name, serverDetails);
		this.callback = callback;
	}

	/** {@inheritDoc} */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IMelnevoConnectorService connectorService = EclipseServiceRegistry.getInstance()
				.getService(IMelnevoConnectorService.class);
		boolean reachable = false;
		String errorMessage = null;
		try {
			reachable = connectorService.canConnect(LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails));
			if (!reachable) {
				errorMessage = "The server did not answer.";
			}
		} catch (ServiceCallException e) {
			errorMessage = e.getMessage();
		}
		if (!monitor.isCanceled()) {
			callback.execute(serverDetails, reachable, errorMessage);
		}
		return Status.OK_STATUS;
	}

	/** Told the outcome of the validation. */
	public interface ValidationFinishedCallback {

		/** Called with the validated server, whether it was reached, and the error message if not. */
		void execute(ServerDetails serverDetails, boolean isReachable, String errorMessage);
	}
}
