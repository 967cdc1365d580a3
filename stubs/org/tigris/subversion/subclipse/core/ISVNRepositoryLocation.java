// Stand-in for Subclipse core's ISVNRepositoryLocation (Eclipse plug-in org.tigris.subversion.subclipse.core).
package org.tigris.subversion.subclipse.core;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;

/** A Subversion repository known to the team provider. */
public interface ISVNRepositoryLocation {

	/** Returns a client for working with this repository and its working copies. */
	ISVNClientAdapter getSVNClient() throws SVNException;
}
