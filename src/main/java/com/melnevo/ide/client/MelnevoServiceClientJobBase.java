package com.melnevo.ide.client;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;

import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/** Base class of jobs that call a Melnevo server about one of its projects. */
public abstract class MelnevoServiceClientJobBase extends Job {

	/** The service that calls the servers. */
	protected final IMelnevoConnectorService connectorService;

	/** The server to call. */
	protected final NamedServerDetails serverDetails;

	/** The Melnevo project. */
	protected final String projectName;

	/** Constructor. */
	public MelnevoServiceClientJobBase(String name, String projectName, NamedServerDetails serverDetails) {
		super(name);
		this.projectName = projectName;
		this.serverDetails = serverDetails;
		connectorService = EclipseServiceRegistry.getInstance().getService(IMelnevoConnectorService.class);
	}

	/** {@inheritDoc} */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			return doRun(monitor);
		} catch (ServiceCallException e) {
			return new Status(IStatus.ERROR, MelnevoIDEActivator.PLUGIN_ID,
					"Call to Melnevo server '" + serverDetails.getSymbolicName() + "' failed: " + e.getMessage(), e);
		} finally {
			monitor.done();
		}
	}

	/** Does the work of the job. */
	protected abstract IStatus doRun(IProgressMonitor monitor) throws ServiceCallException;
}
