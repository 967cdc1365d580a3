// Stand-in for Subversive core's SVNEntryInfo (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.connector;

/** What Subversion's info tells about a local path. */
public class SVNEntryInfo {

	/** Whether the path belongs to a working copy. */
	public final boolean hasWcInfo;

	/** The repository URL of the path. */
	public final String url;

	/** The local root directory of the working copy. */
	public final String wcRoot;

	/** The repository root URL. */
	public final String reposRootUrl;

	/** Creates the info. */
	public SVNEntryInfo(boolean hasWcInfo, String url, String wcRoot, String reposRootUrl) {
		this.hasWcInfo = hasWcInfo;
		this.url = url;
		this.wcRoot = wcRoot;
		this.reposRootUrl = reposRootUrl;
	}
}
