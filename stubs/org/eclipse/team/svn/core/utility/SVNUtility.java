// Stand-in for Subversive core's SVNUtility (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.utility;

import java.io.File;

import org.eclipse.team.svn.core.connector.SVNEntryInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;

/** Subversion helpers; the work is done by SVNKit. */
public final class SVNUtility {

	/** No instances. */
	private SVNUtility() {
	}

	/** Returns the info of the local path, or {@code null} if Subversion cannot tell it (e.g. not versioned). */
	public static SVNEntryInfo getSVNInfo(File path) {
		SVNClientManager manager = SVNClientManager.newInstance();
		try {
			SVNInfo info = manager.getWCClient().doInfo(path, SVNRevision.UNDEFINED);
			File wcRoot = info.getWorkingCopyRoot();
			return new SVNEntryInfo(wcRoot != null, info.getURL().toString(),
					wcRoot == null ? null : wcRoot.getPath(), info.getRepositoryRootURL().toString());
		} catch (SVNException e) {
			return null;
		} finally {
			manager.dispose();
		}
	}
}
