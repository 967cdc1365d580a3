package org.solmerio.engine.index.shared;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;
import java.util.regex.Pattern;

import org.solmerio.lib.commons.filesystem.FileSystemUtils;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.TransportCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.SshTransport;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.eclipse.jgit.util.io.DisabledOutputStream;

/** Git related utility functions. */
public class GitUtils {

	/**
	 * The maximum time we allow certain git operations with external resources to
	 * take.
	 */
	private static final int GIT_OPERATIONS_TIMEOUT_SECONDS = Integer
			.getInteger("com.melnevo.git-timeout-secs", 5 /* minutes */ * 60);

	private static final String REPOSITORY_NOT_FOUND_EXCEPTION_MESSAGE = "Can neither find a bare nor a cloned git repository along the path: ";

	/** The master branch of a git repository. */
	public static final String MASTER_BRANCH = "master";

	/** The separator used by all git related operations */
	public static final String SEPARATOR = "/";

	private static final Pattern COMMIT_HASH_PATTERN = Pattern.compile("^[0-9a-f]{40}$");

	/** Name prefix of anonymous branches. */
	public static final String ANONYMOUS_BRANCH_NAME = "_anonymous_";

	/** Name used to reference the commit which is currently checked out. */
	public static final String HEAD_REF_NAME = "HEAD";

	/** JGit's marker for branch head refs */
	private static final String BRANCH_HEAD_REF_PREFIX = "refs/heads/";

	/**
	 * Checks whether the given directory is a git repository and returns the JGit
	 * representation of it.
	 */
	public static Repository getExistingRepository(URI localGitRepoURI) throws RepositoryException {
		File localGitRepo = new File(localGitRepoURI);

		try {
			return Git.open(localGitRepo).getRepository();
		} catch (IOException e) {
			// Fall back to searching for a bare repository along the path that might be a
			// `.git` directory
			Optional<Repository> bareRepo = searchForBareRepositoryAlongPath(localGitRepo);
			if (bareRepo.isPresent()) {
				return bareRepo.get();
			} else {
				throw new RepositoryException(REPOSITORY_NOT_FOUND_EXCEPTION_MESSAGE + localGitRepo.getPath());
			}
		}
	}

	/**
	 * Tries to open a bare repository along the starting path and the all possible
	 * parent paths until there is no parent anymore.
	 */
	private static Optional<Repository> searchForBareRepositoryAlongPath(File repoPath) {
		while (repoPath != null) {
			Repository repo = openBareRepository(repoPath);
			if (repo != null) {
				return Optional.of(repo);
			}
			repoPath = repoPath.getParentFile();
		}
		return Optional.empty();
	}

	/** Opens a bare repository and returns null if it fails to do so. */
	private static Repository openBareRepository(File repoPath) {
		if (!repoPath.exists()) {
			return null;
		}
		try {
			// The path itself must be the git directory; no other directory is searched for one
			return new FileRepositoryBuilder().setGitDir(repoPath).setMustExist(true).build();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Clone remote git repository to local directory. If a local directory is given
	 * and it is already set up, the repository in it is opened and returned.
	 * Otherwise a bare repository is cloned into the given directory and returned.
	 *
	 * @param localDirectory the local destination directory for the repository
	 * @param location       remote location of the repository
	 * @param credentials    credentials to access potential private repo
	 */
	public static Repository cloneAndSetUpRepository(File localDirectory, URI location,
			MelnevoGitCredentialsProvider credentials) throws RepositoryException {
		Repository repository;
		if (localGitCloneExists(localDirectory)) {
			repository = getExistingRepository(localDirectory.toURI());
		} else {
			try {
				// 'git clone --bare <location>'
				CloneCommand cloneCommand = Git.cloneRepository();
				configureCommand(location, credentials, cloneCommand);
				repository = cloneCommand.setBare(true).setCredentialsProvider(credentials).setURI(location.toString())
						.setTimeout(GIT_OPERATIONS_TIMEOUT_SECONDS).setDirectory(localDirectory).call().getRepository();
			} catch (GitAPIException e) {
				if (localDirectory.exists()) {
					FileSystemUtils.deleteRecursively(localDirectory);
				}
				throw new RepositoryException(e);
			}
		}
		return repository;
	}

	/**
	 * Configures a {@link org.eclipse.jgit.api.TransportCommand} to use proper
	 * timeouts and our SSH configuration.
	 */
	public static void configureCommand(URI location, MelnevoGitCredentialsProvider credentials,
			TransportCommand<?, ?> command) {
		command.setTransportConfigCallback(transport -> {
			// Timeout is defined in seconds.
			transport.setTimeout(GIT_OPERATIONS_TIMEOUT_SECONDS);
			if (transport instanceof SshTransport && hasSshPrivateKeyConfigured(credentials)) {
				SshTransport sshTransport = (SshTransport) transport;
				SshSessionFactory sshSessionFactory = new ApacheMinaSshSessionFactory(toURIish(location), credentials);
				sshTransport.setSshSessionFactory(sshSessionFactory);
			}
		});
	}

	private static boolean hasSshPrivateKeyConfigured(MelnevoGitCredentialsProvider credentials) {
		return credentials != null && !StringUtils.isEmpty(credentials.getSshPrivateKey());
	}

	private static URIish toURIish(URI uri) {
		try {
			return new URIish(uri.toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Every URI should be an URIish", e);
		}
	}

	/** Checks if a local git repository exists at the specified location. */
	private static boolean localGitCloneExists(File localDir) {
		try {
			Git.open(localDir).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Create {@link MelnevoGitCredentialsProvider} for accessing repositories. */
	public static MelnevoGitCredentialsProvider createCredentialsProvider(String userName, String password,
			String sshPrivateKey) {
		return new MelnevoGitCredentialsProvider(StringUtils.emptyIfNull(userName),
				StringUtils.emptyIfNull(password), sshPrivateKey);
	}

	/**
	 * Resolves the given git revision string into a {@link RevCommit}.
	 */
	public static RevCommit getCommit(Repository repository, String revisionBranchOrTag) throws RepositoryException {
		try (RevWalk walk = new RevWalk(repository)) {
			Ref head = repository.findRef(revisionBranchOrTag);
			if (head != null) {
				return walk.parseCommit(head.getLeaf().getObjectId());
			} else {
				return walk.parseCommit(ObjectId.fromString(revisionBranchOrTag));
			}
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	/** Returns the {@link ObjectId} for a path in a revision. */
	public static Optional<ObjectId> getId(Repository repository, RevCommit commit, String path)
			throws RepositoryException {
		try (TreeWalk walk = TreeWalk.forPath(repository, path, commit.getTree())) {
			if (walk == null) {
				return Optional.empty();
			} else {
				return Optional.of(walk.getObjectId(0));
			}
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	/** Create {@link DiffFormatter} to produce change summary from two commits. */
	public static DiffFormatter createDiffFormatter(Repository repository) {
		DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE);
		diffFormatter.setRepository(repository);
		diffFormatter.setDiffComparator(RawTextComparator.DEFAULT);
		diffFormatter.setDetectRenames(true);
		return diffFormatter;
	}

	/** Creates a recursive {@link TreeWalk} that only reports differing entries. */
	public static TreeWalk createTreeWalk(Repository repository) {
		TreeWalk treeWalk = new TreeWalk(repository);
		treeWalk.setFilter(TreeFilter.ANY_DIFF);
		treeWalk.setRecursive(true);
		return treeWalk;
	}

	/** Returns the protocol of the given URL or null if it is not known. */
	public static EGitProtocol getProtocolFromUrl(String url) {
		return EGitProtocol.fromUrl(url).orElse(null);
	}

	/**
	 * Returns the the commit timestamp in milliseconds since 1970 or empty if none
	 * could be found
	 */
	public static Optional<Long> getTimestampFromRevision(Repository repository, String revision) {
		try (RevWalk walk = new RevWalk(repository)) {
			ObjectId objectId = repository.resolve(revision);
			if (objectId != null) {
				RevCommit commit = walk.parseCommit(objectId);
				return Optional.of(commit.getCommitterIdent().getWhen().getTime());
			} else {
				return Optional.empty();
			}
		} catch (IOException ignored) {
		}
		return Optional.empty();
	}

	/**
	 * Checks, if the given string is the HEAD ref or a valid commit hash string,
	 * meaning of length 40 and it only contains the characters [a-f0-9].
	 * <p>
	 * Technically, a Git commit hash does not have any of these restrictions it is
	 * just the standard to use 40 lowercase base-16 character identifiers
	 * 
	 * @param revision A potential commit hash to check
	 * @return true, if the given string is the HEAD ref or a valid commit hash
	 *         string
	 */
	public static boolean isCommitHashOrHeadRef(String revision) {
		return revision.equals(HEAD_REF_NAME) || COMMIT_HASH_PATTERN.matcher(revision).matches();
	}

	/**
	 * Checks if the given branch name is an anonymous branch name, meaning external
	 * contributors that do not have explicit branches.
	 */
	public static boolean isAnonymousBranchName(String branchName) {
		return branchName != null && branchName.startsWith(ANONYMOUS_BRANCH_NAME);
	}

	/**
	 * Extension of the UsernamePasswordCredentialsProvider that supports auto
	 * confirmation of YesNo credential requests and stores SSH private key
	 */
	public static final class MelnevoGitCredentialsProvider extends UsernamePasswordCredentialsProvider {

		private final String sshPrivateKey;

		private MelnevoGitCredentialsProvider(String username, String password, String sshPrivateKey) {
			super(username, password);
			this.sshPrivateKey = sshPrivateKey;
		}

		@Override
		public boolean supports(CredentialItem... items) {
			// Since we cannot know if we prompt unwanted YesNo requests, we support them
			// anyway and always answer them with yes.
			for (CredentialItem item : items) {
				if (!(item instanceof CredentialItem.YesNoType) && !super.supports(item)) {
					return false;
				}
			}

			return true;
		}

		@Override
		public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem {
			for (CredentialItem item : items) {
				if (item instanceof CredentialItem.YesNoType) {
					((CredentialItem.YesNoType) item).setValue(true);
				} else {
					super.get(uri, item);
				}
			}
			return true;
		}

		public String getSshPrivateKey() {
			return sshPrivateKey;
		}
	}

	/** Convert git URLs of the form git@host:path to ssh://git@host/path */
	public static String rewriteGitAtUrl(String url) {
		return url.startsWith("git@") ? "ssh://" + url.replaceFirst(":", "/") : url;
	}

	/**
	 * Determines the change type of the given diff. In some cases the change type
	 * is not set properly, i.e. it is set to {@link DiffEntry.ChangeType#MODIFY},
	 * even though the file was previously deleted or actually added. This situation
	 * can occur if the files are both boring (e.g. boring modes or git-ignored) or
	 * both disabled (e.g. due to binary markers in the .gitattributes). This method
	 * attempts to detect this situation and returns the correct change type in such
	 * cases. If the file was boring both before and after the change type is
	 * actually unknown and this method returns {@link Optional#empty()}.
	 */
	public static Optional<DiffEntry.ChangeType> determineChangeType(DiffEntry diff) {
		boolean wasActualFile = isActualFile(diff.getOldMode());
		boolean isActualFile = isActualFile(diff.getNewMode());
		if (wasActualFile && isActualFile) {
			// classical modify
			return Optional.of(diff.getChangeType());
		} else if (!wasActualFile && isActualFile) {
			// file was actually added but the recorded change type is MODIFY due to the file
			// existing in the old tree
			return Optional.of(DiffEntry.ChangeType.ADD);
		} else if (wasActualFile) {
			// file was actually removed but the recorded change type is MODIFY due to the
			// file existing in the new tree
			return Optional.of(DiffEntry.ChangeType.DELETE);
		} else {
			// either the change type is unknown (file boring in both commits), or it is
			// indeed modify (e.g. tree disabled in .gitattributes in both commits)
			return Optional.empty();
		}
	}

	private static boolean isActualFile(FileMode mode) {
		return isActualFile(mode.getBits());
	}

	/**
	 * Returns whether the given mode refers to an actual file. This method returns
	 * {@code false} in particular for git submodules.
	 */
	public static boolean isActualFile(int modeBits) {
		return FileMode.REGULAR_FILE.equals(modeBits) || FileMode.EXECUTABLE_FILE.equals(modeBits);
	}

	/**
	 * Creates a {@link FetchCommand} that is adjusted (e.g. w.r.t. timeouts) for
	 * automatic tasks.
	 */
	public static FetchCommand createFetchCommand(Git git, URI location,
			MelnevoGitCredentialsProvider credentialsProvider) {
		FetchCommand fetchCommand = git.fetch().setTimeout(GIT_OPERATIONS_TIMEOUT_SECONDS)
				.setCredentialsProvider(credentialsProvider);
		configureCommand(location, credentialsProvider, fetchCommand);
		return fetchCommand;
	}

	/**
	 * Checks if the ref is the HEAD ref pointing to the commit that is currently
	 * checked out.
	 */
	public static boolean isHeadRef(Ref ref) {
		return HEAD_REF_NAME.equals(ref.getName());
	}

	/** Checks if the ref is a head ref pointing to a branch. */
	public static boolean isBranchHeadRef(Ref ref) {
		return ref.getName().startsWith(BRANCH_HEAD_REF_PREFIX);
	}

	/**
	 * Creates the fully qualified head ref name (refs/heads/theBranch) from a branch
	 * name (theBranch).
	 */
	public static String createBranchHeadRefName(String branchName) {
		return BRANCH_HEAD_REF_PREFIX + branchName;
	}

	/**
	 * Extracts the branch name from a ref that points to the tip of a branch.
	 */
	public static Optional<String> getBranchNameFromRef(Ref ref) {
		if (!isBranchHeadRef(ref)) {
			return Optional.empty();
		}

		return Optional.of(StringUtils.stripPrefix(ref.getName(), BRANCH_HEAD_REF_PREFIX));
	}

}
