package com.melnevo.ide.eclipse.vcs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.eclipse.model.EclipseProject;
import com.melnevo.ide.eclipse.vcs.subclipse.SubclipseCheckout;
import com.melnevo.ide.eclipse.vcs.subversive.SubversiveCheckout;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.RepositoryProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Checkouts of projects in Subversion working copies, made with {@code svnadmin} and {@code svn}. */
class EclipseCheckoutFactoryTest {

	/** Folder of the repository and the working copy. */
	@TempDir
	Path temp;

	/** A Subclipse project on trunk: branch, revisions and local changes. */
	@Test
	void subclipseCheckoutOnTrunk() throws Exception {
		ICheckout checkout = open(workingCopy("trunk"), "org.tigris.subversion.subclipse.core.svnnature");
		assertInstanceOf(SubclipseCheckout.class, checkout);
		assertJobs(checkout, "trunk");
	}

	/** A Subversive project on a branch: branch, revisions and local changes. */
	@Test
	void subversiveCheckoutOnBranch() throws Exception {
		ICheckout checkout = open(workingCopy("branches/feature"), "org.eclipse.team.svn.core.svnnature");
		assertInstanceOf(SubversiveCheckout.class, checkout);
		assertJobs(checkout, "feature");
	}

	/** Checks branch, recent revisions and changes of the working copy made by {@link #workingCopy(String)}. */
	private static void assertJobs(ICheckout checkout, String branch) throws Exception {
		assertEquals(Optional.of(branch), checkout.getPrimaryBranch());
		assertEquals(List.of("3", "2"), checkout.getMostRecentRevisions(2));
		ChangeSet changes = checkout.getChanges("2");
		assertEquals(Set.of("Loose.java"), names(changes.getAdded()));
		assertEquals(Set.of("Changed.java", "New.java"), names(changes.getModified()));
		assertEquals(Set.of("Gone.java", "Dropped.java"), names(changes.getRemoved()));
	}

	/** Returns the file names of the references. */
	private static Set<String> names(Set<ResourceReference> references) {
		return references.stream().map(reference -> reference.toPath().getFileName().toString())
				.collect(Collectors.toSet());
	}

	/**
	 * Makes a repository with trunk (r1) and branch "feature" (r2), checks out the given path, commits four files in
	 * its folder "proj" (r3), then changes one, adds one, deletes one keeping it on disk and one from disk, and leaves
	 * one unversioned. Returns the project folder.
	 */
	private Path workingCopy(String branchPath) throws Exception {
		run("svnadmin", "create", temp.resolve("repo").toString());
		String url = temp.resolve("repo").toUri().toString().replace("file:/", "file:///");
		run("svn", "mkdir", "-q", "--parents", "-m", "layout", url + "trunk/proj", url + "branches");
		run("svn", "copy", "-q", "-m", "branch", url + "trunk", url + "branches/feature");
		Path workingCopy = temp.resolve("wc");
		run("svn", "checkout", "-q", url + branchPath, workingCopy.toString());
		Path project = workingCopy.resolve("proj");
		for (String name : new String[] { "Kept.java", "Changed.java", "Gone.java", "Dropped.java" }) {
			Files.writeString(project.resolve(name), "class " + name + " {}\n");
			run("svn", "add", "-q", project.resolve(name).toString());
		}
		run("svn", "commit", "-q", "-m", "files", workingCopy.toString());
		Files.writeString(project.resolve("Changed.java"), "class Changed { int x; }\n");
		Files.writeString(project.resolve("New.java"), "class New {}\n");
		run("svn", "add", "-q", project.resolve("New.java").toString());
		run("svn", "rm", "-q", "--keep-local", project.resolve("Gone.java").toString());
		run("svn", "rm", "-q", project.resolve("Dropped.java").toString());
		Files.writeString(project.resolve("Loose.java"), "class Loose {}\n");
		return project;
	}

	/** Runs a Subversion command and fails if it fails. */
	private static void run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
	}

	/** Opens the checkout of an Eclipse project at the folder, shared with the team provider of the given id. */
	private static ICheckout open(Path folder, String providerId) throws Exception {
		RepositoryProvider provider = new RepositoryProvider() {
			@Override
			public String getID() {
				return providerId;
			}

			@Override
			public void configureProject() {
				// nothing to configure
			}

			@Override
			public void deconfigure() {
				// nothing to undo
			}
		};
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> switch (method.getName()) {
				case "isAccessible" -> true;
				case "getType" -> IResource.PROJECT;
				case "getSessionProperty" -> provider;
				case "getLocationURI" -> folder.toUri();
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> folder.toString();
				});
		return new EclipseCheckoutFactory().openCheckout(new EclipseProject(project)).orElseThrow();
	}
}
