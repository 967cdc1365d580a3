// Stand-in for Subversive core's SVNEntryStatus (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.connector;

/** The status of a working-copy entry. */
public class SVNEntryStatus {

	/** The kinds of status of an entry's text or properties, named as Subversion names them. */
	public enum Kind {
		/** Not present. */
		NONE,
		/** Unchanged. */
		NORMAL,
		/** Changed locally. */
		MODIFIED,
		/** Scheduled for addition. */
		ADDED,
		/** Scheduled for deletion. */
		DELETED,
		/** Not under version control. */
		UNVERSIONED,
		/** Versioned but absent. */
		MISSING,
		/** Deleted and added again. */
		REPLACED,
		/** In conflict. */
		CONFLICTED,
		/** Versioned as another node kind. */
		OBSTRUCTED,
		/** Ignored by the ignore patterns. */
		IGNORED,
		/** Not fully fetched. */
		INCOMPLETE,
		/** An externals definition. */
		EXTERNAL,
		/** In a name conflict. */
		NAME_CONFLICT,
		/** Merged from the repository. */
		MERGED
	}
}
