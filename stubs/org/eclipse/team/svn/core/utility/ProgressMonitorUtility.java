// Stand-in for Subversive core's ProgressMonitorUtility (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.utility;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;

/** Runs operations. */
public final class ProgressMonitorUtility {

	/** No instances. */
	private ProgressMonitorUtility() {
	}

	/** Runs the operation in the calling thread; a null monitor stands for no progress reporting. */
	public static void doTaskExternal(AbstractActionOperation operation, IProgressMonitor monitor) {
		operation.run(monitor == null ? new NullProgressMonitor() : monitor);
	}
}
