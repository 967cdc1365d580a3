/*
 * The tests build a small Git repository with JGit in a temporary folder and run the helpers
 * against it. They read commits, blobs, timestamps and diffs, and clone the repository bare. They
 * also check that opening a folder with no repository fails, and how URLs map to protocols.
 */
package org.solmerio.engine.index.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the Git helpers on repositories made in a temporary folder. */
class GitUtilsTest {

	/** The temporary folder. */
	@TempDir
	Path folder;

	/** Opens a repository, clones it bare with credentials, reads commits, files, refs and changes. */
	@Test
	void opensClonesAndReadsRepository() throws Exception {
		File source = folder.resolve("source").toFile();
		RevCommit first;
		RevCommit second;
		// The source repository has two commits of a.txt on main; setAll stages the modified file
		// for the second one.
		try (Git git = Git.init().setDirectory(source).setInitialBranch("main").call()) {
			Files.writeString(source.toPath().resolve("a.txt"), "one\n");
			git.add().addFilepattern("a.txt").call();
			first = git.commit().setMessage("first").call();
			Files.writeString(source.toPath().resolve("a.txt"), "two\n");
			second = git.commit().setAll(true).setMessage("second").call();
		}

		Repository opened = GitUtils.getExistingRepository(source.toURI());
		assertEquals(second, GitUtils.getCommit(opened, "main"));
		assertEquals(first, GitUtils.getCommit(opened, first.getName()));
		// The first commit holds a blob for a.txt, but none for b.txt.
		assertTrue(GitUtils.getId(opened, first, "a.txt").isPresent());
		assertEquals(Optional.empty(), GitUtils.getId(opened, first, "b.txt"));
		// The timestamp is the committer time of the head commit, in milliseconds.
		assertEquals(Optional.of(second.getCommitterIdent().getWhen().getTime()),
				GitUtils.getTimestampFromRevision(opened, "HEAD"));
		List<DiffEntry> diffs = GitUtils.createDiffFormatter(opened).scan(first, second);
		// Between the two commits only a.txt changed, so there is a single diff entry and it is a
		// modification.
		assertEquals(Optional.of(DiffEntry.ChangeType.MODIFY), GitUtils.determineChangeType(diffs.get(0)));

		File cloneFolder = folder.resolve("clone.git").toFile();
		Repository clone = GitUtils.cloneAndSetUpRepository(cloneFolder, source.toURI(),
				GitUtils.createCredentialsProvider(null, null, null));
		assertTrue(clone.isBare());
		assertEquals(Optional.of("main"), GitUtils.getBranchNameFromRef(clone.findRef("refs/heads/main")));
		// A second call on the existing clone folder, this time without credentials, still yields
		// a repository whose main is the second commit.
		assertEquals(second, GitUtils.cloneAndSetUpRepository(cloneFolder, source.toURI(), null).resolve("main"));
		// Opening from the refs subfolder finds the bare repository above it.
		assertEquals(cloneFolder, GitUtils.getExistingRepository(new File(cloneFolder, "refs").toURI()).getDirectory());
	}

	/** A folder without repository along its path is refused. */
	@Test
	void refusesFolderWithoutRepository() {
		assertThrows(RepositoryException.class, () -> GitUtils.getExistingRepository(folder.toUri()));
	}

	/** URLs give their protocol; git@ URLs are rewritten to ssh URLs. */
	@Test
	void readsProtocolsOfUrls() {
		assertEquals(EGitProtocol.HTTPS, GitUtils.getProtocolFromUrl("https://git.example/shop.git"));
		// The host and path separated by the colon become an ssh URL with a slash, keeping the git
		// user.
		assertEquals("ssh://git@git.example/org/shop.git", GitUtils.rewriteGitAtUrl("git@git.example:org/shop.git"));
		assertEquals(EGitProtocol.SSH, GitUtils.getProtocolFromUrl(GitUtils.rewriteGitAtUrl("git@git.example:o/s")));
		// Stripping removes the scheme and the user, leaving host and path.
		assertEquals("git.example/org/shop.git", EGitProtocol.SSH.stripUrlPrefix("ssh://git@git.example/org/shop.git"));
	}
}
