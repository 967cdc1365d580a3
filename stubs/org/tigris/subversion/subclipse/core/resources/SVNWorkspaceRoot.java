// Stand-in for Subclipse core's SVNWorkspaceRoot (Eclipse plug-in org.tigris.subversion.subclipse.core).
package org.tigris.subversion.subclipse.core.resources;

import org.eclipse.core.runtime.IPath;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.svnkit.SvnKitClientAdapter;

/** Access to the Subversion working copies of the workspace; the work is done by svnClientAdapter's SVNKit client. */
public final class SVNWorkspaceRoot {

	/** No instances. */
	private SVNWorkspaceRoot() {
	}

	/** Returns the repository of the working copy at the given local path, or {@code null} if it is not versioned. */
	public static ISVNRepositoryLocation getRepositoryFor(IPath path) {
		ISVNClientAdapter client = new SvnKitClientAdapter();
		try {
			if (client.getInfoFromWorkingCopy(path.toFile()).getRepository() == null) {
				return null;
			}
		} catch (SVNClientException e) {
			return null;
		}
		return () -> client;
	}
}
