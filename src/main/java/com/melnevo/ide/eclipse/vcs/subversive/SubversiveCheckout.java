/*
 * Finds the root directory of the Subversion checkout that holds an Eclipse project, and answers
 * branch, revision and change queries for that root through Subversive. The constructor reads SVN
 * info for the project directory, then climbs upward by the number of path segments between the
 * project URL and its branch root, stopping at the working-copy root. That directory is the only
 * state, and it alone decides equality and hashing. Later queries either re-read SVN info or run
 * status operations on the root through executeOperation, which turns any non-OK execution state
 * into a RepositoryException.
 */
package com.melnevo.ide.eclipse.vcs.subversive;

import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.util.UriPathUtils;
import com.melnevo.ide.commons.util.UriUtils;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.svn.SubversionCheckoutBase;
import com.melnevo.ide.commons.vcs.svn.SubversionUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.RepositoryException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.team.svn.core.connector.SVNChangeStatus;
import org.eclipse.team.svn.core.connector.SVNEntryInfo;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.file.LocalStatusOperation;
import org.eclipse.team.svn.core.operation.file.RemoteStatusOperation;
import org.eclipse.team.svn.core.utility.ProgressMonitorUtility;
import org.eclipse.team.svn.core.utility.SVNUtility;

/**
 * Enhances the {@link SubversionCheckoutBase} with access to Subversive.
 */
public class SubversiveCheckout extends SubversionCheckoutBase {

	/** Logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Checkout root directory. */
	private final File checkoutRoot;

	/** Constructor. */
	public SubversiveCheckout(IProject project) throws RepositoryException {
		LOGGER.traceEntry(null, project);

		try {
			File projectDir = new File(project.getLocationURI());
			LOGGER.debug("Project directory: {}", projectDir);

			SVNEntryInfo svnInfo = getSvnInfo(projectDir);
			// The working-copy root used below comes from this same info, so a result without
			// working-copy information is rejected before any path is derived.
			if (!svnInfo.hasWcInfo) {
				throw LOGGER.throwing(new RepositoryException(
						String.format("SVN info has no working-copy information for directory %s", projectDir)));
			}

			URI projectUri = new URI(svnInfo.url);
			LOGGER.debug("Project URI: <{}>)", projectUri);

			File workingCopyDir = new File(svnInfo.wcRoot);
			LOGGER.debug("Working copy directory: {}", workingCopyDir);

			URI repositoryRootUri = new URI(svnInfo.reposRootUrl);
			LOGGER.debug("Repository root URI: <{}>", repositoryRootUri);

			checkoutRoot = determineCheckoutRoot(projectDir, projectUri, workingCopyDir, repositoryRootUri);
			LOGGER.debug("Checkout directory: {})", checkoutRoot);

			LOGGER.traceExit();
		} catch (URISyntaxException e) {
			// Malformed URL strings in the SVN info end up here, wrapped as a RepositoryException.
			throw LOGGER.throwing(new RepositoryException(e));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	/** Determine checkout root from project directory and URI. */
	private static File determineCheckoutRoot(File projectDir, URI projectUri, File workingCopyDir,
			URI repositoryRootUri) {
		// When no branch root can be derived, the repository root stands in for it, so the walk
		// may climb over every segment below the repository root.
		URI branchRootUri = SubversionUtils.getBranchRoot(repositoryRootUri, projectUri).orElse(repositoryRootUri);
		LOGGER.debug("Determined branch root URI: <{}>", branchRootUri);

		// Example: the project URL path /repo/trunk/a/b has 4 segments and the branch root
		// /repo/trunk has 2, so the walk climbs 2 directories to the project directory's
		// grandparent. A project located at the branch root gives 0, and the loop never runs.
		int directoriesToSkip = UriUtils.getPathSegments(projectUri).size()
				- UriUtils.getPathSegments(branchRootUri).size();

		File checkoutDir = projectDir;
		while (directoriesToSkip > 0) {
			// Stopping at the working-copy root keeps the walk inside the working copy when the
			// directory nesting is shallower than the URL difference. File.equals compares path
			// strings, so the two paths must be spelled the same way to match.
			if (checkoutDir.equals(workingCopyDir)) {
				LOGGER.debug("Hit working copy directory: {}", workingCopyDir);
				break;
			}
			--directoriesToSkip;
			checkoutDir = checkoutDir.getParentFile();
		}

		return checkoutDir;
	}

	/** Return result of SVN info for a directory. */
	private static SVNEntryInfo getSvnInfo(File directory) throws RepositoryException {
		// A null result from Subversive is treated as a failure, so callers never receive null.
		SVNEntryInfo svnInfo = SVNUtility.getSVNInfo(directory);
		if (svnInfo == null) {
			throw LOGGER.throwing(
					new RepositoryException(String.format("SVN info unexpectedly failed for directory %s", directory)));
		}
		return svnInfo;
	}

	/** {@inheritDoc} */
	@Override
	public Optional<String> getPrimaryBranch() throws RepositoryException {
		LOGGER.traceEntry();

		try {
			// Info is read for the checkout root, not the project directory, so the branch is
			// guessed from the checkout root's own URL.
			SVNEntryInfo svnInfo = getSvnInfo(checkoutRoot);
			URI checkoutRootUri = new URI(svnInfo.url);
			LOGGER.debug("Checkout root URI: <{}>)", checkoutRootUri);

			URI repositoryRootUri = new URI(svnInfo.reposRootUrl);
			LOGGER.debug("Repository root URI: <{}>", repositoryRootUri);

			return LOGGER.traceExit(SubversionUtils.guessBranchName(repositoryRootUri, checkoutRootUri));
		} catch (URISyntaxException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected long getMostRecentRevision() throws RepositoryException {
		LOGGER.traceEntry();

		try {
			LocalStatusOperation operation = executeOperation(
					new EnhancedLocalStatusOperation(new File[] { checkoutRoot }, true, true));
			// The result is the highest revision among all reported local entries. If the status
			// array is empty, getAsLong throws NoSuchElementException.
			long mostRecentRevision = Arrays.stream(operation.getStatuses()).mapToLong(status -> status.revision).max()
					.getAsLong();
			return LOGGER.traceExit(mostRecentRevision);
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ChangeSet getChanges(String sinceRevision) throws RepositoryException {
		LOGGER.traceEntry(null, sinceRevision);

		try {
			RemoteStatusOperation operation = executeOperation(
					new RemoteStatusOperation(new File[] { checkoutRoot }, true));
			// A remote status run that reports no statuses yields the shared empty change set.
			if (operation.getStatuses() == null) {
				return LOGGER.traceExit(ChangeSet.EMPTY);
			}

			Set<ResourceReference> createdFiles = new HashSet<>();
			Set<ResourceReference> modifiedFiles = new HashSet<>();
			Set<ResourceReference> removedFiles = new HashSet<>();

			for (SVNChangeStatus status : operation.getStatuses()) {
				LOGGER.trace("Considering {} (text status: {}, property status: {})", status.path, status.textStatus,
						status.propStatus);

				if (SubversiveStatusUtils.isIgnored(status)) {
					continue;
				}

				String path = status.path;
				// Only regular files go on. Deleted entries are the exception, because they may no
				// longer exist on disk. Directories are skipped.
				if (!Files.isRegularFile(Paths.get(path)) && !SubversiveStatusUtils.isDeleted(status)) {
					continue;
				}

				String uriPath = UriPathUtils.toAbsoluteUriPath(path);
				ResourceReference resourceReference = ResourceReference.forFile(URI.create("file://" + uriPath));

				// Unmanaged entries (text status unversioned or none) count as created. Ignored
				// entries were already dropped above.
				if (!SubversiveStatusUtils.isManaged(status)) {
					createdFiles.add(resourceReference);
				} else {
					// Deletion must be tested first, because isReadyForCommit also returns true
					// for deleted entries. A managed entry with no text, property or scheduling
					// change falls into no set.
					if (SubversiveStatusUtils.isDeleted(status)) {
						removedFiles.add(resourceReference);
					} else if (SubversiveStatusUtils.isReadyForCommit(status)) {
						modifiedFiles.add(resourceReference);
					}
				}
			}

			return LOGGER.traceExit(new ChangeSet(createdFiles, modifiedFiles, removedFiles));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	/** Execute an SVN operation. */
	private static <T extends AbstractActionOperation> T executeOperation(T operation) throws RepositoryException {
		// Runs the operation without a progress monitor, then checks its execution state.
		ProgressMonitorUtility.doTaskExternal(operation, null);
		if (operation.getExecutionState() != IStatus.OK) {
			IStatus status = operation.getStatus();
			// The operation's status message and cause are carried into the thrown exception.
			throw new RepositoryException(status.getMessage(), status.getException());
		}
		return operation;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		SubversiveCheckout that = (SubversiveCheckout) other;
		// Only the checkout root is compared, so two instances built from different projects in
		// the same checkout are equal.
		return Objects.equals(checkoutRoot, that.checkoutRoot);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return Objects.hash(checkoutRoot);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
