package com.melnevo.ide;

import static com.melnevo.ide.EclipseRuntime.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.server.standin.StandInServer;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's client classes and preference pages in the running Eclipse runtime, on workspace projects configured
 * as the property page configures them, against the stand-in server.
 */
class EclipseClientIT {

	/** The facade under test. */
	private static final String FACADE = "com.melnevo.ide.client.EclipseMelnevoConnectorServiceFacade";

	/** The plug-in's servers, as the servers page keeps them. */
	private static final String CONNECTIONS = "com.melnevo.ide.client.MelnevoConnectionRegistry";

	/** The workspace. */
	@TempDir
	static Path workspace;

	/** The running Eclipse runtime. */
	private static EclipseRuntime runtime;

	/** Starts the runtime. */
	@BeforeAll
	static void startRuntime() throws Exception {
		runtime = new EclipseRuntime(workspace);
	}

	/** Stops the runtime. */
	@AfterAll
	static void stopRuntime() throws Exception {
		runtime.close();
	}

	/** The facade maps a file of a project with a prefix mapping and fetches the server's findings of it. */
	@Test
	void facadeFetchesFindingsOfMappedFile() throws Exception {
		StandInServer server = new StandInServer(StandInServer.DEFAULT_DATA, 0);
		try {
			String cart = "src/main/java/com/example/shop/Cart.java";
			Files.createDirectories(workspace.resolve("shop-core").resolve(cart).getParent());
			Files.copy(StandInServer.DEFAULT_DATA.resolve("shop/branches/main/files/shop-core").resolve(cart),
					workspace.resolve("shop-core").resolve(cart));
			Object project = configureProject("shop-core", server.start(0), "shop", "shop-core");
			Object file = call(project, "getFile", cart);

			Object mapped = runtime.callStatic(FACADE, "getMappedResource", file);
			assertEquals("shop-core/src/main/java/com/example/shop/Cart.java", call(mapped, "getUniformPath"));
			Object findings = runtime.callStatic(FACADE, "getFindings", file, mapped);
			assertEquals(Set.of("clone-cart", "console-cart"),
					((Map<?, ?>) call(findings, "getCommonsFindingsById")).keySet());
		} finally {
			server.stop();
		}
	}

	/**
	 * Files of a project with the ADT nature map to the server's files of their ABAP objects: a function module to
	 * the include that the function group's UXX include names for it, also in a namespace, whose names its address
	 * percent-encodes, a class's test classes to the class's CCAU include.
	 */
	@Test
	void adtFilesMapToServerPaths(@TempDir Path data) throws Exception {
		Path files = data.resolve("erp/branches/main/files/src");
		Files.createDirectories(files.resolve("FUGR/ZFUGR"));
		Files.writeString(data.resolve("server.json"), "{}");
		Files.writeString(data.resolve("erp/project.json"), "{\"defaultBranch\": \"main\"}");
		Files.writeString(files.resolve("FUGR/ZFUGR/LZFUGRUXX.abap"),
				"INCLUDE LZFUGRU01.    \"Z_FIRST\nINCLUDE LZFUGRU02.    \"Z_SECOND\n");
		Files.writeString(files.resolve("FUGR/ZFUGR/LZFUGRU01.abap"), "FUNCTION z_first.\nENDFUNCTION.\n");
		Files.writeString(files.resolve("FUGR/ZFUGR/LZFUGRU02.abap"), "FUNCTION z_second.\nENDFUNCTION.\n");
		Files.createDirectories(files.resolve("FUGR/!NS!FUGR"));
		Files.writeString(files.resolve("FUGR/!NS!FUGR/!NS!LFUGRUXX.abap"), "INCLUDE /NS/LFUGRU01.    \"/NS/Z_FIRST\n");
		Files.writeString(files.resolve("FUGR/!NS!FUGR/!NS!LFUGRU01.abap"), "FUNCTION /ns/z_first.\nENDFUNCTION.\n");
		Files.createDirectories(files.resolve("CLAS/ZCL_CART"));
		Files.writeString(files.resolve("CLAS/ZCL_CART/ZCL_CART======================CCAU.abap"), "\n");
		String functionModule = "sap/bc/adt/functions/groups/zfugr/fmodules/z_second/source/main";
		String testClasses = "sap/bc/adt/oo/classes/zcl_cart/includes/testclasses";
		String namespaced = "sap/bc/adt/functions/groups/%2fns%2ffugr/fmodules/%2fns%2fz_first/source/main";
		for (String file : new String[] { functionModule, testClasses, namespaced }) {
			Files.createDirectories(workspace.resolve("erp-adt").resolve(file).getParent());
			Files.writeString(workspace.resolve("erp-adt").resolve(file), "\n");
		}
		StandInServer server = new StandInServer(data, 0);
		try {
			Object project = configureProject("erp-adt", server.start(0), "erp", "", "com.sap.adt.abapnature");

			assertEquals("src/FUGR/ZFUGR/LZFUGRU02.abap", mapToUniformPath(project, functionModule));
			assertEquals("src/FUGR/!NS!FUGR/!NS!LFUGRU01.abap", mapToUniformPath(project, namespaced));
			assertEquals("src/CLAS/ZCL_CART/ZCL_CART======================CCAU.abap",
					mapToUniformPath(project, testClasses));
		} finally {
			server.stop();
		}
	}

	/**
	 * The servers that the servers page keeps reach the mapping of a project's files: a deletion that the page cancels
	 * leaves the server in place; one that it saves takes it away, also once the saved servers are read again.
	 */
	@Test
	void serversPageChangesReachTheMapping() throws Exception {
		StandInServer server = new StandInServer(StandInServer.DEFAULT_DATA, 0);
		try {
			Object project = configureProject("shop-web", server.start(0), "shop", "shop-web");
			Object connections = runtime.callStatic(CONNECTIONS, "getInstance");
			call(connections, "removeServerTemporarily", "shop-web");
			call(connections, "restoreServers");
			assertEquals("shop-web/a.txt", mapToUniformPath(project, "a.txt"));

			call(connections, "removeServerTemporarily", "shop-web");
			call(connections, "persistServers");
			call(connections, "restoreServers");
			Exception unresolved = assertThrows(Exception.class, () -> mapToUniformPath(project, "a.txt"));
			assertEquals("Server 'shop-web' could not be resolved", unresolved.getMessage());
		} finally {
			server.stop();
		}
	}

	/** A file that changes while its coverage loads gets its coverage loaded once more. */
	@Test
	void coverageLoadsAgainWhenFileChangesWhileLoading() throws Exception {
		String job = "com.melnevo.ide.testcoverage.LoadTestCoverageJob";
		Object jobs = runtime.callStatic("org.eclipse.core.runtime.jobs.Job", "getJobManager");
		Files.createDirectories(workspace.resolve("busy"));
		Files.writeString(workspace.resolve("busy/A.java"), "class A {}\n");
		try (ServerSocket silentServer = new ServerSocket(0)) {
			Object file = call(configureProject("busy", silentServer.getLocalPort(), "shop", ""), "getFile", "A.java");
			runtime.callStatic(job, "schedule", file, null);
			Object loading = ((Object[]) call(jobs, "find", runtime.type(job)))[0];
			// waits until the job runs, held up by the server that never answers
			for (int i = 0; i < 500 && !Integer.valueOf(4 /* Job.RUNNING */).equals(call(loading, "getState")); i++) {
				Thread.sleep(10);
			}
			runtime.callStatic(job, "schedule", file, null);
			assertEquals(2, ((Object[]) call(jobs, "find", runtime.type(job))).length);
			call(jobs, "cancel", runtime.type(job));
		}
	}

	/**
	 * A project's settings are stored while no server and so no branch is set; auto mapping offers the server the
	 * source files in the project's root; reading a file's contents, as the pre-commit upload does, releases the
	 * file's buffer.
	 */
	@Test
	void unconfiguredProjectWithRootFile() throws Exception {
		Files.createDirectories(workspace.resolve("flat"));
		Files.writeString(workspace.resolve("flat/Main.java"), "class Main {}\n");
		Object resources = runtime.callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object project = call(call(resources, "getRoot"), "getProject", "flat");
		call(project, "create", (Object) null);
		call(project, "open", (Object) null);
		call(project, "refreshLocal", 2, null);
		Object registry = runtime.callStatic("com.melnevo.ide.client.PrefixMappingRegistry", "getInstance", project);
		call(registry, "setMelnevoEnabled", true);
		call(registry, "persist");
		call(registry, "restore");
		assertEquals(true, call(registry, "isMelnevoEnabled"));

		assertEquals(List.of("Main.java"), runtime.callStatic("com.melnevo.ide.properties.AutoMappingJob",
				"getFilesFromProject", project, 5));

		URI main = workspace.resolve("flat/Main.java").toUri();
		Object reading = runtime.create("com.melnevo.ide.eclipse.plugin.services.EclipseResourceResolutionService");
		assertEquals(Optional.of("class Main {}\n"), call(reading, "readContents",
				runtime.callStatic("com.melnevo.ide.commons.model.ResourceReference", "forFile", main)));
		assertNull(call(runtime.callStatic("org.eclipse.core.filebuffers.FileBuffers", "getTextFileBufferManager"),
				"getFileStoreTextFileBuffer", runtime.callStatic("org.eclipse.core.filesystem.EFS", "getStore", main)));
	}

	/**
	 * The baselines page offers the server's baselines of each configured Melnevo project; the chosen one, with the
	 * choice of findings in changed code, is stored and shown when the page opens again.
	 */
	@Test
	void baselinesPageKeepsTheChosenBaseline(@TempDir Path data) throws Exception {
		Files.createDirectories(data.resolve("web/branches/main/files"));
		Files.writeString(data.resolve("server.json"), "{}");
		Files.writeString(data.resolve("web/project.json"),
				"{\"defaultBranch\": \"main\", \"baselines\": [{\"name\": \"v1\"}, {\"name\": \"v2\"}]}");
		StandInServer server = new StandInServer(data, 0);
		try {
			configureProject("web", server.start(0), "web", "");
			List<Object> row = openBaselinesPage("web");
			assertEquals(List.of("No baseline", "v1", "v2"), List.of((Object[]) call(row.get(0), "getItems")));
			call(row.get(0), "select", 2);
			call(row.get(1), "setSelection", true);
			// the page stores before it refreshes the workbench's findings view, which this runtime does not run
			assertThrows(IllegalStateException.class, () -> call(row.get(2), "performOk"));

			List<Object> reopened = openBaselinesPage("web");
			assertEquals("v2", call(reopened.get(0), "getText"));
			assertEquals(true, call(reopened.get(1), "getSelection"));
		} finally {
			server.stop();
		}
	}

	/**
	 * The baselines page shows the stored baselines of two Melnevo projects, whichever project's baselines arrive
	 * first, and storing keeps the baseline of a project whose baselines do not arrive; a page closed before its
	 * baselines arrive takes them without error.
	 */
	@Test
	void baselinesPageLoadsSeveralProjects(@TempDir Path data) throws Exception {
		Files.writeString(data.resolve("server.json"), "{}");
		for (String project : List.of("app", "lib")) {
			Files.createDirectories(data.resolve(project + "/branches/main/files"));
			Files.writeString(data.resolve(project + "/project.json"),
					"{\"defaultBranch\": \"main\", \"baselines\": [{\"name\": \"v1\"}]}");
		}
		StandInServer server = new StandInServer(data, 0);
		try {
			int port = server.start(0);
			configureProject("app", port, "app", "");
			configureProject("lib", port, "lib", "");
			String configuration = "com.melnevo.ide.prefs.BaselineConfiguration";
			Object store = call(runtime.callStatic("com.melnevo.ide.MelnevoIDEActivator", "getDefault"),
					"getPreferenceStore");
			Object v1 = runtime.create(configuration, "v1", true);
			runtime.callStatic(configuration, "store", Map.of("app", v1, "lib", v1, "gone", v1), store);

			List<Object> row = openBaselinesPage("lib");
			assertEquals("v1", call(row.get(0), "getText"));
			assertThrows(IllegalStateException.class, () -> call(row.get(2), "performOk"));
			assertEquals(Set.of("app", "lib", "gone"),
					((Map<?, ?>) runtime.callStatic(configuration, "load", store)).keySet());

			Object page = runtime.create("com.melnevo.ide.prefs.BaselinesPreferencePage");
			call(page, "init", (Object) null);
			Object shell = runtime.create("org.eclipse.swt.widgets.Shell", runtime.display());
			call(page, "createControl", shell);
			call(shell, "dispose");
			Object jobs = runtime.callStatic("org.eclipse.core.runtime.jobs.Job", "getJobManager");
			for (boolean loading = true; loading; Thread.sleep(10)) {
				loading = false;
				for (Object job : (Object[]) call(jobs, "find", (Object) null)) {
					loading |= call(job, "getName").toString().startsWith("Loading baselines");
				}
				while ((Boolean) call(runtime.display(), "readAndDispatch")) {
					// runs what the loads handed to the display
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The clone compare editor, opened with an input of another kind, shows its error page and takes the focus. */
	@Test
	void cloneEditorWithWrongInputTakesFocus() throws Exception {
		Object editor = runtime.create("org.solmerio.ide.commons.ui.clone.ClonePairEditor");
		call(editor, "init", stub("org.eclipse.ui.IEditorSite"), stub("org.eclipse.ui.IEditorInput"));
		Object shell = runtime.create("org.eclipse.swt.widgets.Shell", runtime.display());
		call(editor, "createPartControl", shell);
		assertEquals("Invalid editor input.", call(((Object[]) call(shell, "getChildren"))[0], "getText"));
		call(editor, "setFocus");
		call(shell, "dispose");
	}

	/** An instance of the interface whose methods do nothing and return null. */
	private static Object stub(String type) throws ClassNotFoundException {
		Class<?> interfaceType = runtime.type(type);
		return Proxy.newProxyInstance(interfaceType.getClassLoader(), new Class<?>[] { interfaceType },
				(proxy, method, args) -> null);
	}

	/**
	 * Opens the baselines page as the preference dialog does and runs the display's events until the page shows the
	 * row of the Melnevo project; returns the row's baseline box and checkbox, and the page.
	 */
	private static List<Object> openBaselinesPage(String melnevoProject) throws Exception {
		Object display = runtime.display();
		Object page = runtime.create("com.melnevo.ide.prefs.BaselinesPreferencePage");
		call(page, "init", (Object) null);
		call(page, "createControl", runtime.create("org.eclipse.swt.widgets.Shell", display));
		for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end;) {
			List<Object> widgets = widgets(call(page, "getControl"));
			for (int i = 0; i + 2 < widgets.size(); i++) {
				if (widgets.get(i).getClass().getSimpleName().equals("Label")
						&& melnevoProject.equals(call(widgets.get(i), "getText"))) {
					return List.of(widgets.get(i + 1), widgets.get(i + 2), page);
				}
			}
			if (!(Boolean) call(display, "readAndDispatch")) {
				Thread.sleep(10);
			}
		}
		throw new AssertionError("The baselines page shows no row of " + melnevoProject);
	}

	/** The control and the controls inside it, depth first. */
	private static List<Object> widgets(Object control) throws Exception {
		List<Object> widgets = new ArrayList<>(List.of(control));
		if (runtime.type("org.eclipse.swt.widgets.Composite").isInstance(control)) {
			for (Object child : (Object[]) call(control, "getChildren")) {
				widgets.addAll(widgets(child));
			}
		}
		return widgets;
	}

	/** Maps a project's file as the plug-in does and returns its uniform path. */
	private static Object mapToUniformPath(Object project, String file) throws Exception {
		return call(runtime.callStatic("com.melnevo.ide.client.ResourceMapper", "localToMelnevoResource",
				call(project, "getFile", file)), "getUniformPath");
	}

	/**
	 * Creates and opens a workspace project over the folder of its name in the workspace, with the natures, and
	 * switches Melnevo on for it with a server at the port, mapping its root to the prefix in the Melnevo project.
	 */
	private static Object configureProject(String name, int port, String melnevoProject, String melnevoPrefix,
			String... natures)
			throws Exception {
		Object connections = runtime.callStatic(CONNECTIONS, "getInstance");
		call(connections, "putServer", name, runtime.create("com.melnevo.ide.client.NamedServerDetails", name,
				"http://127.0.0.1:" + port + "/", "admin", "admin", true));

		Object resources = runtime.callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object project = call(call(resources, "getRoot"), "getProject", name);
		Object description = call(resources, "newProjectDescription", name);
		call(description, "setNatureIds", (Object) natures);
		call(project, "create", description, null);
		call(project, "open", (Object) null);
		call(project, "refreshLocal", 2, null);

		Object registry = runtime.callStatic("com.melnevo.ide.client.PrefixMappingRegistry", "getInstance", project);
		call(registry, "setMelnevoEnabled", true);
		call(registry, "setMelnevoServer", name);
		call(registry, "setMelnevoProject", melnevoProject);
		call(registry, "setBranch", "main");
		call(registry, "addMapping", runtime.create("com.melnevo.ide.commons.model.PrefixMapping", "",
				melnevoPrefix));
		call(registry, "persist");
		return project;
	}
}
