// Stand-in for Subversive core's AbstractActionOperation (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.operation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** An operation that records whether it succeeded. */
public abstract class AbstractActionOperation {

	/** The outcome, {@link Status#OK_STATUS} until the operation fails. */
	private IStatus status = Status.OK_STATUS;

	/** Runs the operation and records a failure in its status. */
	public void run(IProgressMonitor monitor) {
		try {
			runImpl(monitor);
		} catch (Exception e) {
			status = new Status(IStatus.ERROR, "org.eclipse.team.svn.core", String.valueOf(e.getMessage()), e);
		}
	}

	/** Does the work. */
	protected abstract void runImpl(IProgressMonitor monitor) throws Exception;

	/** Returns the severity of the outcome ({@link IStatus#OK} on success). */
	public int getExecutionState() {
		return status.getSeverity();
	}

	/** Returns the outcome. */
	public IStatus getStatus() {
		return status;
	}
}
