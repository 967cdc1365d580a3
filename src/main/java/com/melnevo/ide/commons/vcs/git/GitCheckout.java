package com.melnevo.ide.commons.vcs.git;

import com.google.common.base.Preconditions;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.util.UriPathUtils;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.GitUtils;
import org.solmerio.engine.index.shared.RepositoryException;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;

public final class GitCheckout implements ICheckout {

	private static final Logger LOGGER = LogManager.getLogger(GitCheckout.class);

	private final Repository repository;

	/**
	 * Searches for a Git repository within the given directory or any of its parents.
	 * 
	 * @return the Git repository or an empty optional if none was found
	 */
	public static Optional<GitCheckout> open(Path searchRoot) throws RepositoryException {
		LOGGER.traceEntry(null, searchRoot);
		try {
			FileRepositoryBuilder builder = new FileRepositoryBuilder().readEnvironment()
					.findGitDir(searchRoot.toFile());
			if (builder.getGitDir() == null) {
				// no repository found
				return LOGGER.traceExit(Optional.empty());
			}

			return LOGGER.traceExit(Optional.of(new GitCheckout(builder.build())));
		} catch (IOException e) {
			throw LOGGER.throwing(new RepositoryException("Failed to open Git repository", e));
		}
	}

	private GitCheckout(Repository repository) {
		this.repository = Objects.requireNonNull(repository);
	}

	@Override
	public Optional<String> getPrimaryBranch() throws RepositoryException {
		LOGGER.traceEntry();
		try {
			return LOGGER.traceExit(Optional.ofNullable(repository.getBranch()));
		} catch (IOException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		}
	}

	@Override
	public List<String> getMostRecentRevisions(int limit) throws RepositoryException {
		LOGGER.traceEntry(null, limit);
		try {
			ObjectId head = repository.resolve(Constants.HEAD);
			if (head == null) {
				// empty git repository
				return LOGGER.traceExit(Collections.emptyList());
			}

			return LOGGER.traceExit(getMostRecentRevisions(head, limit));
		} catch (IOException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		}
	}

	/**
	 * Returns the commit ID of the given base commit and then recursively of its parents up to the given limit.
	 */
	private List<String> getMostRecentRevisions(ObjectId commitId, int limit) throws IOException {
		try (RevWalk revWalk = new RevWalk(repository)) {
			List<String> revisions = new ArrayList<>();

			RevCommit commit = revWalk.parseCommit(commitId);
			while (commit != null && revisions.size() < limit) {
				revisions.add(ObjectId.toString(commit));
				if (commit.getParentCount() == 0) {
					break;
				}
				commit = revWalk.parseCommit(commit.getParent(0).getId());
			}

			revWalk.dispose();
			return revisions;
		}
	}

	@Override
	public ChangeSet getChanges(String sinceRevision) throws RepositoryException {
		LOGGER.traceEntry(null, sinceRevision);
		ChangeSet changesFromDiff = getChangesFromDiff(sinceRevision);

		// The order of the calls below matters: if a file was in the working directory but then
		// added to the index, we need to know that it was added (thus record it from the result
		// of getChangesFromIndex) as opposed to the working directory saying that it was
		// modified.

		ChangeSet changesFromIndex = getChangesFromIndex();
		ChangeSet changesFromWorkingDirectory = getChangesFromWorkingDirectory();
		ChangeSet changesFromStatus = changesFromIndex.andThen(changesFromWorkingDirectory);

		return LOGGER.traceExit(changesFromDiff.andThen(changesFromStatus));
	}

	/**
	 * Decides which files have been changed between the given {@code parentRevision} and {@link Constants#HEAD}
	 */
	private ChangeSet getChangesFromDiff(String parentRevision) throws RepositoryException {
		LOGGER.traceEntry(null, parentRevision);
		try (Git git = new Git(repository)) {
			List<DiffEntry> diff = git.diff().setShowNameAndStatusOnly(true).setOldTree(getTreeIterator(parentRevision))
					.setNewTree(getTreeIterator(Constants.HEAD)).call();
			return LOGGER.traceExit(getChangesFromDiffEntries(diff));
		} catch (GitAPIException | IOException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		}
	}

	/**
	 * Decides which files changed in the git index. This is the files staged for commit. In this method we don't care
	 * about the files in the working directory.
	 */
	private ChangeSet getChangesFromIndex() throws RepositoryException {
		LOGGER.traceEntry();
		try (Git git = new Git(repository)) {
			List<DiffEntry> diff = git.diff().setCached(true).setShowNameAndStatusOnly(true).call();
			return LOGGER.traceExit(getChangesFromDiffEntries(diff));
		} catch (GitAPIException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		}
	}

	private ChangeSet getChangesFromWorkingDirectory() throws RepositoryException {
		LOGGER.traceEntry();
		try (Git git = new Git(repository)) {
			List<DiffEntry> diff = git.diff().setShowNameAndStatusOnly(true).call();
			return LOGGER.traceExit(getChangesFromDiffEntries(diff));
		} catch (GitAPIException e) {
			throw LOGGER.throwing(new RepositoryException(e));
		}
	}

	/**
	 * Creates an {@link AbstractTreeIterator} for the given {@code objectRef}
	 */
	private AbstractTreeIterator getTreeIterator(String objectRef) throws IOException {
		ObjectId id = repository.resolve(objectRef);
		Preconditions.checkArgument(id != null, objectRef);

		CanonicalTreeParser treeIterator = new CanonicalTreeParser();
		try (ObjectReader reader = repository.newObjectReader()) {
			try (RevWalk revWalk = new RevWalk(repository)) {
				treeIterator.reset(reader, revWalk.parseTree(id));
			}
		}
		return treeIterator;
	}

	/**
	 * Converts the given list of {@link DiffEntry DiffEntries} to a {@link ChangeSet}
	 */
	private ChangeSet getChangesFromDiffEntries(List<DiffEntry> diff) {
		Set<ResourceReference> newFiles = new HashSet<>();
		Set<ResourceReference> modifiedFiles = new HashSet<>();
		Set<ResourceReference> removedFiles = new HashSet<>();
		for (DiffEntry entry : diff) {
			LOGGER.trace("Considering {}", entry);
			Optional<ChangeType> changeType = GitUtils.determineChangeType(entry);
			if (!changeType.isPresent()) {
				continue;
			}

			switch (changeType.get()) {
			case ADD:
			case COPY:
				newFiles.add(toResourceReference(entry.getNewPath()));
				break;
			case MODIFY:
				modifiedFiles.add(toResourceReference(entry.getNewPath()));
				break;
			case DELETE:
				removedFiles.add(toResourceReference(entry.getOldPath()));
				break;
			case RENAME:
				removedFiles.add(toResourceReference(entry.getOldPath()));
				newFiles.add(toResourceReference(entry.getNewPath()));
				break;
			default:
				throw LOGGER.throwing(new IllegalStateException("Unknown type: " + changeType));

			}
		}
		return new ChangeSet(newFiles, modifiedFiles, removedFiles);
	}

	/**
	 * Converts the given posix {@code pathInWorkTree} to a {@link ResourceReference}.
	 */
	private ResourceReference toResourceReference(String pathInWorkTree) {
		String uriPathInWorkTree = UriPathUtils.toRelativeUriPath(pathInWorkTree);
		return ResourceReference.forFile(repository.getWorkTree().toURI().resolve(uriPathInWorkTree));
	}

	@Override
	public void close() {
		LOGGER.traceEntry();
		try {
			repository.close();
		} finally {
			LOGGER.traceExit();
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
		if (getClass() != other.getClass()) {
			return false;
		}
		GitCheckout that = (GitCheckout) other;
		File thisCheckoutRoot = repository.getDirectory();
		File thatCheckoutRoot = that.repository.getDirectory();
		return Objects.equals(thisCheckoutRoot, thatCheckoutRoot);
	}

	@Override
	public int hashCode() {
		return Objects.hash(repository.getDirectory());
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
