package com.melnevo.ide.commons.vcs;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.solmerio.engine.index.shared.RepositoryException;

/** A local working copy of a version-control system. */
public interface ICheckout extends Closeable {

	/** Returns the branch that the working copy is on, if it is on one. */
	Optional<String> getPrimaryBranch() throws RepositoryException;

	/** Returns up to {@code limit} revisions, from the current one back to older ones. */
	List<String> getMostRecentRevisions(int limit) throws RepositoryException;

	/** Returns the files changed since the given revision, including uncommitted changes. */
	ChangeSet getChanges(String sinceRevision) throws RepositoryException;

	/** Frees the resources of the checkout; nothing to do by default. */
	@Override
	default void close() throws IOException {
		// nothing to free
	}
}
