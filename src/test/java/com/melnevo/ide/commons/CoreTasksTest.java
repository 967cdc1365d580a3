package com.melnevo.ide.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.client.tasks.FetchProjectsTask;
import com.melnevo.ide.commons.client.tasks.ServerStateUpdateTask;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.services.IFindingsCacheService;
import com.melnevo.ide.commons.findings.tasks.BlacklistFindingTask;
import com.melnevo.ide.commons.findings.tasks.FetchFindingsTask;
import com.melnevo.ide.commons.findings.tasks.OpenFindingInBrowserTask;
import com.melnevo.ide.commons.mappings.tasks.OpenRemoteResourceInBrowserTask;
import com.melnevo.ide.commons.mappings.tasks.OpenResourceInBrowserTask;
import com.melnevo.ide.commons.mappings.tasks.PrefixMappingTask;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.notification.services.INotificationService.ECause;
import com.melnevo.ide.commons.plugin.impl.ServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ETaskVisibility;
import com.melnevo.ide.commons.plugin.services.impl.GenericWebBrowserService;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.PreCommitResult;
import com.melnevo.ide.commons.precommit.PreCommitSession;
import com.melnevo.ide.commons.precommit.UploadItem.EChange;
import com.melnevo.ide.commons.precommit.UploadTarget;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsStore;
import com.melnevo.ide.commons.precommit.tasks.CollectUploadItemsTask;
import com.melnevo.ide.commons.precommit.tasks.UploadUploadItemsTask;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.service.shared.data.EFindingBlacklistType;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** The IDE-core tasks as a caller runs them, against the stand-in server and a Git repository. */
class CoreTasksTest extends CoreCallerTestBase {

	/** Path of the cart file in the IDE project. */
	private static final String CART = "src/main/java/com/example/shop/Cart.java";

	/** Fetches the findings of the cart file with a fresh server state and returns them by id. */
	private Map<String, Finding> fetchCartFindings() {
		// Passing true makes the task ask the server even when the cache already holds the file,
		// as the unforced fetch in the next test shows by contrast.
		new FetchFindingsTask(caller.registry, caller.file(CART), true, ECause.DIRECT, false).start();
		// The cache is keyed by branch and file reference; main is the branch the repository and
		// the server share.
		List<Finding> findings = caller.registry.getService(IFindingsCacheService.class).getFindings("main",
				caller.file(CART).toReference());
		// Sorted by id in a TreeMap; if an id occurred twice, the merge function would keep the
		// first finding.
		return findings.stream().collect(Collectors.toMap(Finding::getId, finding -> finding, (a, b) -> a,
				TreeMap::new));
	}

	/** The findings of a file go into the findings cache, where a fetch that is not forced finds them. */
	@Test
	void fetchFindingsTaskFillsTheCacheWithTheFindingsOfTheFile() {
		Map<String, Finding> findings = fetchCartFindings();
		assertEquals(Set.of("clone-cart", "console-cart"), findings.keySet());
		assertEquals(22, findings.get("console-cart").getFirstLine());
		assertEquals(EMelnevoServerState.REACHABLE, caller.registry.getService(IServerStateBroadcastService.class)
				.getServerState(caller.serverDetails));

		IFindingsCacheService cache = caller.registry.getService(IFindingsCacheService.class);
		// Removing console-cart only from the local cache lets the next, unforced fetch prove the
		// cache is served: had the server been asked, the finding would be back.
		cache.removeFinding("main", caller.file(CART).toReference(), findings.get("console-cart"));
		new FetchFindingsTask(caller.registry, caller.file(CART), false, ECause.DIRECT, false).start();
		assertEquals(List.of(findings.get("clone-cart")), cache.getFindings("main", caller.file(CART).toReference()));
	}

	/** A server that cannot be reached is broadcast, told to the user and the caller, once. */
	@Test
	void fetchFindingsTaskReportsAServerThatCannotBeReached() {
		// With the server stopped before the fetch, the connection fails.
		caller.server.stop();
		List<Exception> errors = new ArrayList<>();
		// The extra argument hands each error to the test; the list must receive exactly one.
		new FetchFindingsTask(caller.registry, caller.file(CART), true, ECause.DIRECT, false, errors::add).start();
		assertEquals(EMelnevoServerState.UNREACHABLE, caller.registry.getService(IServerStateBroadcastService.class)
				.getServerState(caller.serverDetails));
		assertEquals(1, errors.size());
		// The text is the caller's connection-error prefix, the state's description and the server
		// name standin.
		assertTrue(caller.messages.contains("connection error: " + EMelnevoServerState.UNREACHABLE.getDescription()
				+ " Server -> " + CoreCaller.SERVER), caller.messages::toString);
		// Nothing was stored, so the cache returns null for the file rather than an empty list.
		assertNull(caller.registry.getService(IFindingsCacheService.class).getFindings("main",
				caller.file(CART).toReference()));
	}

	/** A flagged finding leaves the cache and the server's answers. */
	@Test
	void blacklistFindingTaskFlagsTheFindingOnTheServerAndDropsItFromTheCache() {
		Finding finding = fetchCartFindings().get("console-cart");
		new BlacklistFindingTask(caller.registry, finding, "meant", EFindingBlacklistType.FALSE_POSITIVE).start();
		assertFalse(caller.registry.getService(IFindingsCacheService.class)
				.getFindings("main", caller.file(CART).toReference()).contains(finding));
		// A second forced fetch shows that the server itself no longer returns the flagged
		// finding, not just the cache.
		assertEquals(Set.of("clone-cart"), fetchCartFindings().keySet());
	}

	/** The server computes the prefix mappings of the project's source files. */
	@Test
	void prefixMappingTaskComputesTheMappingsOnTheServer() {
		AtomicReference<Object> result = new AtomicReference<>();
		new PrefixMappingTask(caller.registry, caller.project, CoreCaller.SERVER, CoreCaller.PROJECT,
				callback(result)).start();
		// The callback stored the list; the server yields one mapping, equal to the
		// empty-to-shop-core mapping the caller configured.
		List<?> mappings = (List<?>) result.get();
		assertEquals(1, mappings.size());
		PrefixMapping mapping = (PrefixMapping) mappings.get(0);
		assertEquals("", mapping.getLocalPrefix());
		assertEquals("shop-core", mapping.getMelnevoPrefix());
	}

	/** The projects of a known server; none for an unknown one. */
	@Test
	void fetchProjectsTaskListsTheProjectsOfAKnownServer() {
		AtomicReference<Object> projects = new AtomicReference<>();
		new FetchProjectsTask(caller.registry, CoreCaller.SERVER, callback(projects)).start();
		assertEquals(Set.of(CoreCaller.PROJECT), projects.get());
		// An unknown server name gives an empty set through success, not an error; an error would
		// leave a Throwable in the reference and fail the comparison.
		new FetchProjectsTask(caller.registry, "unknown", callback(projects)).start();
		assertEquals(Set.of(), projects.get());
	}

	/** The state of the server is broadcast. */
	@Test
	void serverStateUpdateTaskBroadcastsTheStateOfTheServer() {
		IServerStateBroadcastService states = caller.registry.getService(IServerStateBroadcastService.class);
		new ServerStateUpdateTask(caller.registry, caller.serverDetails).start();
		assertEquals(EMelnevoServerState.REACHABLE, states.getServerState(caller.serverDetails));
		// Same URL, but a different name, user and token; its state is read back through
		// wrongToken itself.
		NamedServerDetails wrongToken = new NamedServerDetails("wrong", caller.serverDetails.getUrl(), "admin", "x");
		new ServerStateUpdateTask(caller.registry, wrongToken).start();
		assertEquals(EMelnevoServerState.NOT_AUTHENTICATED, states.getServerState(wrongToken));
		caller.server.stop();
		new ServerStateUpdateTask(caller.registry, caller.serverDetails).start();
		assertEquals(EMelnevoServerState.UNREACHABLE, states.getServerState(caller.serverDetails));
	}

	/** The caching server manager sees its own changes and rejects duplicate names. */
	@Test
	void cachingServerManagerHandsChangesOnToItsDelegate() {
		IMelnevoServerManager servers = caller.registry.getService(IMelnevoServerManager.class);
		NamedServerDetails renamed = new NamedServerDetails("renamed", "http://127.0.0.1:1/", "a", "b");
		// Replacing keeps one server but under the new name, so the old name resolves to nothing.
		servers.replaceServer(CoreCaller.SERVER, renamed);
		assertEquals(Set.of("renamed"), Set.copyOf(servers.getServerNames()));
		assertNull(servers.getServer(CoreCaller.SERVER));
		NamedServerDetails twin = new NamedServerDetails("renamed", "http://127.0.0.1:2/", "a", "b");
		// Two servers may not share the name renamed, even with different URLs.
		assertThrows(IllegalArgumentException.class,
				() -> servers.setServers(List.of(renamed, twin)));
	}

	/** A local file, a finding and a remote folder open the server's pages in the browser. */
	@Test
	void openInBrowserTasksOpenTheServersPages() {
		String base = caller.serverDetails.getUrl();
		// The caller's browser service is openedUris::add, so the URIs are recorded in the order
		// the three tasks start.
		new OpenResourceInBrowserTask(caller.registry, caller.file(CART)).start();
		new OpenFindingInBrowserTask(caller.registry, fetchCartFindings().get("console-cart")).start();
		RemoteResourceReference folder = RemoteResourceReference.forFolder(CoreCaller.SERVER, CoreCaller.PROJECT,
				null, UniformPathCompatibilityUtil.convert("shop-core/src"));
		new OpenRemoteResourceInBrowserTask(caller.registry, folder).start();
		List<String> uris = caller.openedUris.stream().map(URI::toString).collect(Collectors.toList());
		assertEquals(3, uris.size(), uris::toString);
		// The file's uniform path is the mapping prefix shop-core plus its project path; only the
		// start is compared because a t parameter follows.
		assertTrue(uris.get(0).startsWith(base + "metrics.html#/shop/shop-core/src/main/java/com/example/shop/"
				+ "Cart.java?t="), uris::toString);
		assertTrue(uris.get(1).startsWith(base + "findings.html#details/shop?id=console-cart&t="), uris::toString);
		// The remote folder's URL carries no t parameter and is compared whole.
		assertEquals(base + "metrics.html#/shop/shop-core/src", uris.get(2));
	}

	/** Without a browser the user is told. */
	@Test
	void openInBrowserTellsTheUserWhenNoBrowserIsAvailable() {
		// setProperty returns the previous value, null if none, which the finally block uses to
		// restore or clear it for later tests.
		String headless = System.setProperty("java.awt.headless", "true");
		try {
			// Holds only the caller's notifications and server manager, so openedUris records
			// nothing; the notifications instance is the caller's own, which is why
			// caller.messages fills.
			ServiceRegistry registry = new ServiceRegistry();
			registry.registerService(caller.registry.getService(INotificationService.class));
			registry.registerService(caller.registry.getService(IMelnevoServerManager.class));
			RemoteResourceReference file = RemoteResourceReference.forFile(CoreCaller.SERVER, CoreCaller.PROJECT,
					null, UniformPathCompatibilityUtil.convert("shop-core/a.java"));
			new OpenRemoteResourceInBrowserTask(registry, file).start();
			new GenericWebBrowserService(registry.getService(INotificationService.class))
					.open(URI.create("http://x/"));
			// One message from the task and one from the direct open, both errors starting with
			// Cannot open.
			assertEquals(2, caller.messages.size(), caller.messages::toString);
			assertTrue(caller.messages.stream().allMatch(message -> message.startsWith("error: Cannot open")),
					caller.messages::toString);
		} finally {
			if (headless == null) {
				System.clearProperty("java.awt.headless");
			} else {
				System.setProperty("java.awt.headless", headless);
			}
		}
	}

	/** Pre-commit: collect the local changes, upload them, poll and store the results. */
	@Test
	void preCommitTasksUploadTheLocalChangesAndStoreTheResults() throws Exception {
		Path root = caller.project.root;
		Path cart = root.resolve(CART);
		List<String> lines = new ArrayList<>(Files.readAllLines(cart));
		lines.add(16, "\t\tSystem.out.println(\"Start: \" + sum);");
		Files.write(cart, lines);
		// The cart change is committed rather than left in the work tree; it still shows as
		// modified below, since the server knows only the base revision that CoreCaller registered
		// on main.
		caller.commit("ahead of the server");
		Path coupon = root.resolve("src/main/java/com/example/shop/Coupon.java");
		Files.writeString(coupon, "package com.example.shop;\n\nrecord Coupon(String code) {\n}\n");
		// Coupon.java is staged as a new file; Item.java is then deleted without staging.
		caller.stage();
		Files.delete(root.resolve("src/main/java/com/example/shop/Item.java"));
		Path priceFormatter = root.resolve("src/main/java/com/example/shop/PriceFormatter.java");
		Files.writeString(priceFormatter, Files.readString(priceFormatter).replaceAll(
				"(?s)\\t\\ttry \\{\\n(.*?);\\n.*?\\n\\t\\t\\}\\n\\t\\treturn 0;\\n", "$1;\n"));

		AtomicReference<Object> result = new AtomicReference<>();
		new CollectUploadItemsTask(caller.registry, Set.of(caller.project.getRootDirectory()), true,
				callback(result)).start();
		PreCommitSession session = (PreCommitSession) result.get();
		// Takes the first target; iterator().next() throws if the session has none.
		UploadTarget target = session.getUploadTargets().iterator().next();
		assertEquals("main", target.getBaseCommit().getBranchName());
		// The slot's branch is derived from the user alice that the fixture passes.
		assertEquals("__precommit__alice", target.getTargetSlot().getPreCommitBranch());
		assertEquals(1000000, session.getMaxItemSizeForTarget(target));
		assertEquals(100, session.getMaxItemCountForTarget(target));
		Map<String, EChange> changes = new TreeMap<>();
		// The greedy pattern strips everything up to the last slash, so
		// shop-core/src/main/java/com/example/shop/Cart.java is keyed as Cart.java.
		session.getUploadItems(target).forEach(item -> changes.put(
				item.getRemoteResource().getUniformPath().toString().replaceFirst(".*/", ""), item.getChange()));
		assertEquals(Map.of("Cart.java", EChange.MODIFIED, "Coupon.java", EChange.ADDED, "Item.java",
				EChange.REMOVED, "PriceFormatter.java", EChange.MODIFIED), changes);

		UploadUploadItemsTask upload = new UploadUploadItemsTask(caller.registry, target,
				session.getUploadItems(target));
		assertEquals(ETaskVisibility.OBVIOUS, upload.getVisibility());
		upload.start();
		// Results are stored under the target's slot; not still loading means the polling finished
		// before start returned.
		PreCommitResult stored = caller.registry.getService(IPreCommitResultsStore.class)
				.getResult(target.getTargetSlot());
		assertFalse(stored.isStillLoading());
		Map<String, FindingUpdate.EType> updates = new TreeMap<>();
		// Keys combine category and first line, for example Console Output 17.
		stored.getFindingUpdates().forEach(update -> updates.put(update.getUpdatedFinding().getCategory() + " "
				+ update.getUpdatedFinding().getFirstLine(), update.getType()));
		assertEquals(FindingUpdate.EType.ADDED, updates.get("Console Output 17"), updates::toString);
		assertEquals(FindingUpdate.EType.REMOVED, updates.get("Empty Catch Block 13"), updates::toString);
		// The caller's notifications put pre-commit: before the space-joined summary of the same
		// updates.
		assertTrue(caller.messages.contains("pre-commit: " + String.join(" ",
				INotificationService.summarize(stored.getFindingUpdates()))), caller.messages::toString);
	}
}
