package com.melnevo.ide.eclipse.vcs.subversive;

import java.io.File;

import org.eclipse.team.svn.core.operation.file.LocalStatusOperation;

/**
 * A {@link LocalStatusOperation} that can also report the unchanged entries, so that the revisions of a clean
 * working copy are seen.
 */
public class EnhancedLocalStatusOperation extends LocalStatusOperation {

	/** Creates the operation; {@code getAll} also reports the unchanged entries. */
	public EnhancedLocalStatusOperation(File[] files, boolean recursive, boolean getAll) {
		super(files, recursive, getAll, false);
	}
}
