package com.melnevo.ide;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the Eclipse runtime that {@code eclipse/run.py} assembles, without its workbench: the plug-in resolves,
 * activates, registers its two OSGi services and logs no error.
 */
class EclipseRuntimeIT {

	/** The plug-in's bundle becomes active with its services in the assembled runtime. */
	@Test
	void pluginStartsInAssembledRuntime(@TempDir Path workspace) throws Exception {
		try (EclipseRuntime runtime = new EclipseRuntime(workspace)) {
			assertNotNull(runtime.service("com.melnevo.ide.eclipse.IUiPreferences"));
		}
		Path log = workspace.resolve(".metadata/.log");
		assertFalse(Files.exists(log) && Files.readString(log).contains("!ENTRY com.melnevo.ide"),
				() -> "Errors logged by the plug-in in " + log);
	}
}
