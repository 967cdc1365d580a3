/*
 * Locates and queries a Subversion working copy through Subclipse for an Eclipse project. The
 * constructor asks Subclipse for a client and for working-copy info on the project directory, then
 * walks up parent directories toward the branch root to fix checkoutRoot. checkoutRoot is the only
 * instance state, and the branch, revision and change queries as well as equals and hashCode all
 * work from it. Each query fetches a fresh client for checkoutRoot, and Subclipse, SVN client and
 * URI syntax errors are wrapped into RepositoryException.
 */
package com.melnevo.ide.eclipse.vcs.subclipse;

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
import org.eclipse.core.runtime.Path;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.SVNException;
import org.tigris.subversion.subclipse.core.resources.SVNWorkspaceRoot;
import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.ISVNStatus;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.utils.SVNStatusUtils;

/** Support for Subclipse. */
public class SubclipseCheckout extends SubversionCheckoutBase {

	private static final Logger LOGGER = LogManager.getLogger();

	/** The SVN checkout root we are working with. */
	private final File checkoutRoot;

	/** Creates a new {@link SubclipseCheckout} for the given project. */
	public SubclipseCheckout(IProject project) throws RepositoryException {
		LOGGER.traceEntry(null, project);
		try {
			// new File(URI) accepts only an absolute file URI, so the project location must be on
			// the local file system.
			File projectDir = new File(project.getLocationURI());
			LOGGER.debug("Project directory: {}", projectDir);

			// An empty client means Subclipse knows no repository for the directory, which here is
			// reported as a RepositoryException.
			ISVNClientAdapter client = getClient(projectDir).orElseThrow(() -> new RepositoryException(
					String.format("Could not get SVN client for project directory %s", projectDir)));
			ISVNInfo info = client.getInfoFromWorkingCopy(projectDir);
			if (info == null) {
				throw LOGGER.throwing(
						new RepositoryException(
								String.format("SVN info unexpectedly failed for project directory %s", projectDir)));
			}

			// The SVN URLs are reparsed as java.net.URI, so a malformed URL surfaces as
			// URISyntaxException and is wrapped in the catch below.
			URI projectUri = new URI(info.getUrl().toString());
			LOGGER.debug("Project URI: <{}>)", projectUri);
			URI repositoryRootUri = new URI(info.getRepository().toString());
			LOGGER.debug("Repository root URI: <{}>", repositoryRootUri);

			// Must run after the project and repository URIs are known, because their path depth
			// decides how far up the tree the walk may go.
			checkoutRoot = determineCheckoutRoot(projectDir, projectUri, repositoryRootUri);
			LOGGER.debug("Checkout directory: {})", checkoutRoot);

			LOGGER.traceExit();
		} catch (SVNException | SVNClientException | URISyntaxException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	/**
	 * Determines the local checkout root of the working copy.
	 *
	 * @param projectDir Eclipse project directory.
	 * @param projectUri The URI of the Eclipse project in the remote repository. If the repository has the standard
	 *                   layout, this is the branch root, otherwise not.
	 * @param repositoryRootUri The root URI of the remote repository.
	 */
	private static File determineCheckoutRoot(File projectDir, URI projectUri, URI repositoryRootUri) {
		// The base URI of the branch we are analyzing. With standard layout, this will be the branch root. With
		// non-standard layout, this won't (but for our purpose, it's sufficient).
		URI branchRootUri = SubversionUtils.getBranchRoot(repositoryRootUri, projectUri).orElse(repositoryRootUri);
		LOGGER.debug("Branch root URI: <{}>", branchRootUri);

		// The number of directories on the branch root to skip.
		int directoriesToSkip = UriUtils.getPathSegments(projectUri).size() - UriUtils.getPathSegments(branchRootUri)
				.size();

		// Walk up the directories until we are a) at the branch root or
		// b) the next directory is not managed by Subclipse
		File checkoutDir = projectDir;
		// If the project URI has two more path segments than the branch root, at most two parent
		// directories are climbed; a zero or negative difference keeps the project directory.
		while (directoriesToSkip > 0) {
			File parentDir = checkoutDir.getParentFile();
			// Stops early at the first parent Subclipse does not map to a repository, so the
			// result never leaves the managed tree.
			if (!getRepository(parentDir).isPresent()) {
				LOGGER.debug("Hit directory not managed by Subclipse: {}", parentDir);
				break;
			}
			checkoutDir = parentDir;
			directoriesToSkip--;
		}
		return checkoutDir;
	}

	/** Gets the {@link ISVNClientAdapter} for the given resource. */
	private static Optional<ISVNClientAdapter> getClient(File resource) throws SVNException {
		// Subclipse returns no repository location for paths outside any SVN checkout.
		ISVNRepositoryLocation repository = getRepository(resource).orElse(null);
		if (repository == null) {
			// This is the expected outcome when the local path doesn't point at an SVN checkout.
			return Optional.empty();
		}
		return Optional.of(repository.getSVNClient());
	}

	/** Gets the {@link ISVNRepositoryLocation} for the given resource. */
	private static Optional<ISVNRepositoryLocation> getRepository(File resource) {
		// A null from Subclipse becomes an empty Optional, so callers test presence instead of
		// null.
		return Optional.ofNullable(SVNWorkspaceRoot.getRepositoryFor(Path.fromOSString(resource.toString())));
	}

	@Override
	public Optional<String> getPrimaryBranch() throws RepositoryException {
		LOGGER.traceEntry();
		try {
			ISVNClientAdapter client = getClient(checkoutRoot).orElseThrow(() -> new RepositoryException(
					String.format("Could not get SVN client for checkout root %s", checkoutRoot)));
			// Uses the info of the checkout root rather than the project directory, so the branch
			// is derived from the directory found in the constructor.
			ISVNInfo info = client.getInfoFromWorkingCopy(checkoutRoot);
			if (info == null) {
				throw LOGGER
						.throwing(new RepositoryException(
								String.format("SVN info unexpectedly failed for checkout root %s", checkoutRoot)));
			}

			URI checkoutRootUri = new URI(info.getUrl().toString());
			LOGGER.debug("Checkout root URI: <{}>)", checkoutRootUri);
			URI remoteRepositoryRoot = new URI(info.getRepository().toString());
			LOGGER.debug("Repository root URI: <{}>", remoteRepositoryRoot);

			// The branch name is guessed from the checkout-root URL relative to the repository
			// root, and may be empty.
			return LOGGER.traceExit(SubversionUtils.guessBranchName(remoteRepositoryRoot, checkoutRootUri));
		} catch (SVNException | SVNClientException | URISyntaxException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	@Override
	protected long getMostRecentRevision() throws RepositoryException {
		LOGGER.traceEntry();
		try {
			ISVNClientAdapter client = getClient(checkoutRoot).orElseThrow(() -> new RepositoryException(
					String.format("Could not get SVN client for checkout root %s", checkoutRoot)));
			ISVNStatus[] statuses = client.getStatus(checkoutRoot, true, true, false, true);
			// Statuses without a revision are dropped before taking the maximum; revisions 12,
			// none and 40 yield 40, while no revision at all makes getAsLong throw
			// NoSuchElementException, which the catch blocks do not wrap.
			long mostRecentRevision = Arrays.stream(statuses).map(ISVNStatus::getRevision).filter(Objects::nonNull)
					.mapToLong(SVNRevision.Number::getNumber).max().getAsLong();
			return LOGGER.traceExit(mostRecentRevision);
		} catch (SVNException | SVNClientException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	@Override
	public ChangeSet getChanges(String sinceRevision) throws RepositoryException {
		LOGGER.traceEntry(null, sinceRevision);
		try {
			ISVNClientAdapter client = getClient(checkoutRoot).orElseThrow(() -> new RepositoryException(
					String.format("Could not get SVN client for checkout root %s", checkoutRoot)));
			// Differs from the status call in getMostRecentRevision only in its fourth argument.
			ISVNStatus[] statuses = client.getStatus(checkoutRoot, true, true, true, true);

			Set<ResourceReference> createdFiles = new HashSet<>();
			Set<ResourceReference> modifiedFiles = new HashSet<>();
			Set<ResourceReference> removedFiles = new HashSet<>();

			for (ISVNStatus status : statuses) {
				LOGGER.trace("Considering {} (text status: {}, property status: {})", status.getPath(),
						status.getTextStatus(), status.getPropStatus());

				if (SVNStatusUtils.isIgnored(status)) {
					continue;
				}

				String path = status.getPath();
				// Directories are skipped, but deleted files are kept even though they no longer
				// exist on disk and would otherwise fail the regular-file test.
				if (!Files.isRegularFile(Paths.get(path)) && !SVNStatusUtils.isDeleted(status)) {
					continue;
				}

				String uriPath = UriPathUtils.toAbsoluteUriPath(path);
				// The absolute URI path is appended to the file scheme prefix to form the
				// reference used in the change set.
				ResourceReference resourceReference = ResourceReference.forFile(URI.create("file://" + uriPath));
				// Order matters: an unmanaged file counts as created before the deleted test is
				// reached, and a managed file that is neither deleted nor ready for commit is left
				// out of all three sets.
				if (!SVNStatusUtils.isManaged(status)) {
					createdFiles.add(resourceReference);
				} else if (SVNStatusUtils.isDeleted(status)) {
					removedFiles.add(resourceReference);
				} else if (SVNStatusUtils.isReadyForCommit(status)) {
					modifiedFiles.add(resourceReference);
				}
			}

			return LOGGER.traceExit(new ChangeSet(createdFiles, modifiedFiles, removedFiles));
		} catch (SVNException | SVNClientException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		} catch (RepositoryException e) {
			throw LOGGER.throwing(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}

		if (this.getClass() != other.getClass()) {
			return false;
		}

		SubclipseCheckout that = (SubclipseCheckout) other;
		// Identity rests only on checkoutRoot, so two projects inside the same working copy yield
		// equal checkouts; the class check above keeps subclasses unequal.
		return Objects.equals(this.checkoutRoot, that.checkoutRoot);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, keeping the two consistent.
		return Objects.hash(checkoutRoot);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
