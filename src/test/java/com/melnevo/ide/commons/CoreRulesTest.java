/*
 * Checks, each on a fresh caller, the rules beneath the tasks: how the Git checkout merges
 * commits, index and work tree into one change set against the base revision, how collecting
 * upload items filters by selection and extension, how prefix mappings pick the longest match in
 * both directions, when mapping fails, and how pre-commit branch names are formed. Most tests
 * first build state in the repository, then read it back through the core's own utilities.
 */
package com.melnevo.ide.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.mappings.util.EMappingFailureType;
import com.melnevo.ide.commons.mappings.util.MappingUtils;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.precommit.PreCommitSession;
import com.melnevo.ide.commons.precommit.PreCommitUtils;
import com.melnevo.ide.commons.precommit.tasks.CollectUploadItemsTask;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.services.impl.GenericCheckoutFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The rules that the IDE-core tasks rest on. */
class CoreRulesTest extends CoreCallerTestBase {

	/** The Git checkout of the project combines the changes of commits, index and work tree. */
	@Test
	void gitChangeSetsCombineCommitsIndexAndWorkTree() throws Exception {
		Path java = caller.project.root.resolve("src/main/java/com/example/shop");
		Files.writeString(java.resolve("Added.java"), "class Added {}\n");
		Files.writeString(java.resolve("Transient.java"), "class Transient {}\n");
		// Order.java is deleted in the commit but rewritten below, so against the base revision it
		// ends up modified rather than removed or added.
		Files.delete(java.resolve("Order.java"));
		String head = caller.commit("second");
		Files.writeString(java.resolve("Order.java"), "class Order {}\n");
		Files.writeString(java.resolve("Staged.java"), "class Staged {}\n");
		caller.stage();
		Files.writeString(java.resolve("Added.java"), "class Added { int i; }\n");
		Files.writeString(java.resolve("Staged.java"), "class Staged { int i; }\n");
		// Transient.java exists only in commit second and is gone from the work tree, so against
		// the base it appears in no set; Cart.java, present in the base, is the only removal.
		Files.delete(java.resolve("Transient.java"));
		Files.delete(java.resolve("Cart.java"));

		try (ICheckout checkout = new GenericCheckoutFactory().openCheckout(caller.project).get()) {
			assertEquals(Optional.of("main"), checkout.getPrimaryBranch());
			// Newest first: the head of commit second, then the base; the limit of 10 exceeds the
			// two commits there are.
			assertEquals(List.of(head, caller.baseRevision), checkout.getMostRecentRevisions(10));
			// Diffing against the base rather than the head is what makes the commit, the staged
			// files and the unstaged edits count together.
			ChangeSet changes = checkout.getChanges(caller.baseRevision);
			assertEquals(Set.of("Added.java", "Staged.java"), names(changes.getAdded()));
			assertEquals(Set.of("Order.java"), names(changes.getModified()));
			assertEquals(Set.of("Cart.java"), names(changes.getRemoved()));
		}
	}

	/** The file names of the references. */
	private static Set<String> names(Set<ResourceReference> references) {
		return references.stream().map(reference -> reference.toPath().getFileName().toString())
				.collect(Collectors.toSet());
	}

	/** Only selected files with an extension the server analyses are collected. */
	@Test
	void collectedUploadItemsAreFilteredBySelectionAndFileExtension() throws Exception {
		Path java = caller.project.root.resolve("src/main/java/com/example/shop");
		Files.writeString(java.resolve("Item.java"), "record Item(long price, int quantity) { }\n");
		Files.writeString(java.resolve("Order.java"), "class Order {}\n");
		Files.writeString(caller.project.root.resolve("notes.txt"), "notes\n");
		caller.stage();
		CoreCaller.Resource selected = caller.file("src/main/java/com/example/shop/Item.java");
		AtomicReference<Object> session = new AtomicReference<>();
		// Order.java is changed too but not selected, and notes.txt is selected but its extension
		// is not an analysed one, so only Item.java survives; the session is read right after
		// start returns.
		new CollectUploadItemsTask(caller.registry, Set.of(selected, caller.file("notes.txt")), true,
				callback(session)).start();
		assertEquals(Set.of(selected.toReference()), ((PreCommitSession) session.get()).getUploadItems().stream()
				.map(item -> item.getLocalResource()).collect(Collectors.toSet()));
	}

	/** The longest matching prefix maps local paths to uniform paths and back. */
	@Test
	void prefixMappingsTakeTheLongestMatchingPrefixBothWays() {
		IDEProjectSettings settings = new IDEProjectSettings();
		settings.setMelnevoProject(CoreCaller.PROJECT);
		settings.addMapping(new PrefixMapping("", "all"));
		settings.addMapping(new PrefixMapping("src/main", "core/main"));
		settings.addMapping(new PrefixMapping("src/main/java", "java"));
		ResourceReference root = caller.project.getRootDirectory().toReference();
		// Three prefixes match this path and the longest, src/main/java, wins: the remainder
		// a/B.java is appended to java.
		assertEquals("java/a/B.java", map(root, "src/main/java/a/B.java", settings));
		assertEquals("core/main/res/c.txt", map(root, "src/main/res/c.txt", settings));
		assertEquals("all/docs/d.md", map(root, "docs/d.md", settings));
		// The reverse direction strips the uniform prefix and puts back the local one, so
		// java/a/B.java returns to src/main/java/a/B.java.
		assertEquals(Optional.of(ResourceReference.forFile(root.toUri().resolve("src/main/java/a/B.java"))),
				IIDEProjectSettingsService.resolveUniformPath(caller.project, "java/a/B.java", settings));
		assertEquals(Optional.of(ResourceReference.forFile(root.toUri().resolve("src/main/res/c.txt"))),
				IIDEProjectSettingsService.resolveUniformPath(caller.project, "core/main/res/c.txt", settings));
	}

	/** Maps the project-relative path through the settings. */
	private static String map(ResourceReference root, String path, IDEProjectSettings settings) {
		// The Optional is opened with get, so a path with no mapping fails the test by exception
		// instead of returning a string.
		return IIDEProjectSettingsService.getMappedResource(
				ResourceReference.forFile(root.toUri().resolve(path)), root, settings).get().getUniformPath()
				.toString();
	}

	/** Mapping fails without a Melnevo project (the server counts as not configured) or outside a project. */
	@Test
	void mappingAResourceFailsWithoutAConfiguredProject() {
		// caller.settings is the very object the registry's settings service hands out, so
		// clearing the project here changes what mapResource sees.
		caller.settings.setMelnevoProject(null);
		assertEquals(EMappingFailureType.NO_MELNEVO_PROJECT, MappingUtils
				.mapResource(caller.registry, caller.file("pom.xml")).getMappingFailure().get().type);
		assertEquals(EMelnevoServerState.NOT_CONFIGURED, caller.registry
				.getService(IServerStateBroadcastService.class).getServerState(caller.serverDetails));
		// A resource with no IDE project and a path outside the repository cannot be mapped.
		assertFalse(MappingUtils.mapResource(caller.registry,
				new CoreCaller.Resource(null, temp.resolve("elsewhere.java"))).isSuccessful());
	}

	/** Pre-commit branches carry the user name in lower case. */
	@Test
	void preCommitBranchesAreNamedAfterTheUserInLowerCase() {
		// The user name is lower-cased after the fixed prefix: Alice becomes __precommit__alice.
		assertEquals("__precommit__alice", PreCommitUtils.getPreCommitBranch("Alice"));
		assertTrue(PreCommitUtils.isPreCommitBranch("__precommit__alice"));
		assertFalse(PreCommitUtils.isPreCommitBranch("main"));
	}
}
