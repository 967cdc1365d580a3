package com.melnevo.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Starts the Eclipse runtime that {@code eclipse/run.py} assembles, without its workbench (job P1): the plug-in
 * resolves, activates, registers its two OSGi services and logs no error.
 */
class EclipseRuntimeIT {

	/** The plug-in's bundle becomes active with its services in the assembled runtime. */
	@Test
	void pluginStartsInAssembledRuntime(@TempDir Path workspace) throws Exception {
		Process assemble = new ProcessBuilder("python3", "eclipse/run.py", "--no-build", "--assemble-only")
				.inheritIO().start();
		assertEquals(0, assemble.waitFor());

		EclipseStarter.setInitialProperties(Map.of("osgi.configuration.area",
				new File("target/eclipse/configuration").toURI().toString(), "osgi.instance.area",
				workspace.toUri().toString(), "osgi.clean", "true", "eclipse.ignoreApp", "true", "osgi.noShutdown",
				"true"));
		BundleContext context = EclipseStarter.startup(new String[0], null);
		try {
			Bundle plugin = Arrays.stream(context.getBundles())
					.filter(bundle -> "com.melnevo.ide".equals(bundle.getSymbolicName())).findFirst().orElseThrow();
			plugin.start();
			assertEquals(Bundle.ACTIVE, plugin.getState());
			assertNotNull(waitForService(context, "com.melnevo.ide.eclipse.IUiPreferences"));
			assertNotNull(waitForService(context, "com.melnevo.ide.commons.plugin.IServiceRegistry"));
		} finally {
			EclipseStarter.shutdown();
		}
		Path log = workspace.resolve(".metadata/.log");
		assertFalse(Files.exists(log) && Files.readString(log).contains("!ENTRY com.melnevo.ide"),
				() -> "Errors logged by the plug-in in " + log);
	}

	/** Waits for the declarative-services runtime to register a service and returns its instance. */
	private static Object waitForService(BundleContext context, String type) throws Exception {
		ServiceTracker<Object, Object> tracker = new ServiceTracker<>(context,
				context.createFilter("(objectClass=" + type + ")"), null);
		tracker.open();
		return tracker.waitForService(60_000);
	}
}
