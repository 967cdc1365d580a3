// Stand-in for Subversive core's RemoteStatusOperation (Eclipse plug-in org.eclipse.team.svn.core).
package org.eclipse.team.svn.core.operation.file;

import java.io.File;

/** Collects the status of local paths, asking the repository for changes there too. */
public class RemoteStatusOperation extends LocalStatusOperation {

	/** Creates the operation for the given paths. */
	public RemoteStatusOperation(File[] files, boolean recursive) {
		super(files, recursive, false, true);
	}
}
