/*
 * Lists recent Subversion revision ids without reading history. It assumes revisions are numbered
 * consecutively and counts down from the newest number that a subclass supplies.
 */
package com.melnevo.ide.commons.vcs.svn;

import com.google.common.collect.Lists;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.RepositoryException;

/** Base for Subversion checkouts, deriving recent revisions from the most recent revision number. */
public abstract class SubversionCheckoutBase implements ICheckout {

	private static final Logger LOGGER = LogManager.getLogger(SubversionCheckoutBase.class);

	@Override
	public List<String> getMostRecentRevisions(int commitCount) throws RepositoryException {
		LOGGER.traceEntry(null, commitCount);

		long mostRecentRevision = getMostRecentRevision();
		// The range is clamped at revision 1. With newest 10 and count 3 it gives 8..10, reversed
		// below to 10, 9, 8. With newest 2 and count 5 it gives only 1..2. A count of zero or
		// less, or a newest revision of 0, gives an empty list.
		List<String> recentCommitIds = LongStream
				.rangeClosed(Math.max(1, mostRecentRevision - commitCount + 1), mostRecentRevision)
				.mapToObj(Long::toString).collect(Collectors.toList());
		/* Order from latest to oldest. */
		recentCommitIds = Lists.reverse(recentCommitIds);

		return LOGGER.traceExit(recentCommitIds);
	}

	protected abstract long getMostRecentRevision() throws RepositoryException;
}
