package com.melnevo.ide.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The servers of the preference page (P2) are persisted in the preferences, or restored from them. */
class MelnevoConnectionRegistryTest {

	@Test
	void persistsAndRestoresTemporaryChanges(@TempDir Path folder) {
		PreferenceStore store = new PreferenceStore(folder.resolve("prefs").toString());
		MelnevoConnectionRegistry registry = new MelnevoConnectionRegistry(store);
		registry.putServerTemporarily("local", new NamedServerDetails("local", "http://localhost:8080/", "admin",
				"key", true));
		registry.putServerTemporarily("old", new NamedServerDetails("old", "http://old/", "bob", "secret", false));
		registry.persistServers();

		MelnevoConnectionRegistry reloaded = new MelnevoConnectionRegistry(store);
		NamedServerDetails local = reloaded.getServer("local");
		assertEquals("http://localhost:8080/", local.getUrl());
		assertEquals("admin", local.getUsername());
		assertEquals("key", local.getPassword());
		assertEquals(List.of("local"), reloaded.getEnabledServerNames());
		assertFalse(reloaded.getServer("old").isEnabled());

		reloaded.removeAllServersTemporarily();
		assertFalse(reloaded.hasServers());
		reloaded.restoreServers();
		assertTrue(reloaded.containsServer("old"));

		reloaded.removeServerTemporarily("old");
		reloaded.persistServers();
		assertNull(new MelnevoConnectionRegistry(store).getServer("old"));
	}
}
