package com.melnevo.ide.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** Tests how the baselines preference page (job P10) keeps the chosen baselines in the preference store. */
class BaselineConfigurationTest {

	/** The configurations of several projects are read back as stored, and storing again replaces them. */
	@Test
	void storesAndLoadsConfigurationsPerProject() {
		PreferenceStore store = new PreferenceStore();
		Map<String, BaselineConfiguration> configurations = new HashMap<>();
		configurations.put("alpha", new BaselineConfiguration("Release 1.0", true));
		configurations.put("beta, \"quoted\"", new BaselineConfiguration("Sprint 7", false));
		BaselineConfiguration.store(configurations, store);

		Map<String, BaselineConfiguration> loaded = BaselineConfiguration.load(store);
		assertEquals(configurations.keySet(), loaded.keySet());
		assertEquals("Release 1.0", loaded.get("alpha").getBaselineName());
		assertTrue(loaded.get("alpha").isIncludeChangedCodeFindings());
		assertEquals("Sprint 7", loaded.get("beta, \"quoted\"").getBaselineName());
		assertFalse(loaded.get("beta, \"quoted\"").isIncludeChangedCodeFindings());

		BaselineConfiguration.store(Map.of(), store);
		assertTrue(BaselineConfiguration.load(store).isEmpty());
	}

	/** Nothing stored, or a value that is no configuration, gives no configurations. */
	@Test
	void loadsNothingFromEmptyOrUnreadableStore() {
		PreferenceStore store = new PreferenceStore();
		assertTrue(BaselineConfiguration.load(store).isEmpty());
		store.setValue("baselineConfigurations", "not json");
		assertTrue(BaselineConfiguration.load(store).isEmpty());
	}
}
