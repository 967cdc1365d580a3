// Stand-in for Subversive core's LocalStatusOperation (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.operation.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.connector.SVNChangeStatus;
import org.eclipse.team.svn.core.connector.SVNEntryStatus.Kind;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;

/** Collects the status of local paths (changed and unversioned entries); the work is done by SVNKit. */
public class LocalStatusOperation extends AbstractActionOperation {

	/** The paths to look at. */
	private final File[] files;

	/** Whether to descend into directories. */
	private final boolean recursive;

	/** Whether unchanged entries are reported too. */
	private final boolean reportAll;

	/** Whether the repository is asked for changes there. */
	private final boolean remote;

	/** The statuses found, {@code null} until the operation ran. */
	private SVNChangeStatus[] statuses;

	/** Creates the operation for the changed entries of the given paths. */
	public LocalStatusOperation(File[] files, boolean recursive) {
		this(files, recursive, false, false);
	}

	/** Creates the operation, telling whether unchanged entries are reported and whether the repository is asked. */
	protected LocalStatusOperation(File[] files, boolean recursive, boolean reportAll, boolean remote) {
		this.files = files;
		this.recursive = recursive;
		this.reportAll = reportAll;
		this.remote = remote;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		List<SVNChangeStatus> found = new ArrayList<>();
		SVNClientManager manager = SVNClientManager.newInstance();
		try {
			for (File file : files) {
				manager.getStatusClient().doStatus(file, SVNRevision.HEAD,
						recursive ? SVNDepth.INFINITY : SVNDepth.IMMEDIATES, remote, reportAll, false, false,
						status -> found.add(new SVNChangeStatus(status.getFile().getPath(),
								toKind(status.getCombinedNodeAndContentsStatus()),
								toKind(status.getPropertiesStatus()), status.getRevision().getNumber())),
						null);
			}
		} finally {
			manager.dispose();
		}
		statuses = found.toArray(new SVNChangeStatus[0]);
	}

	/** Converts SVNKit's status type to the kind of the same name. */
	private static Kind toKind(SVNStatusType type) {
		return Kind.valueOf(type.toString().toUpperCase(Locale.ROOT));
	}

	/** Returns the statuses found, {@code null} if the operation did not run or failed. */
	public SVNChangeStatus[] getStatuses() {
		return statuses;
	}
}
