// Stand-in for Subversive core's SVNChangeStatus (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.connector;

import org.eclipse.team.svn.core.connector.SVNEntryStatus.Kind;

/** The status of a local path in a working copy. */
public class SVNChangeStatus {

	/** The local path. */
	public final String path;

	/** The status of the text, including scheduling (added, deleted, ...). */
	public final Kind textStatus;

	/** The status of the properties. */
	public final Kind propStatus;

	/** The revision of the entry, -1 if it has none. */
	public final long revision;

	/** Creates the status. */
	public SVNChangeStatus(String path, Kind textStatus, Kind propStatus, long revision) {
		this.path = path;
		this.textStatus = textStatus;
		this.propStatus = propStatus;
		this.revision = revision;
	}
}
