package com.melnevo.core.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.core.configuration.EFeatureToggle;
import org.solmerio.lib.commons.version.Version;

/** Tests the product versions and feature toggles (job L4). */
class EMelnevoVersionTest {

	/** Versions are read from the constant names, print without a zero patch and know their neighbours. */
	@Test
	void readsVersionsFromNames() {
		EMelnevoVersion version = EMelnevoVersion.VERSION_6_4_3;
		assertEquals("6.4.3", version.toString());
		assertEquals("6.4", version.asFeatureRelease().toString());
		assertEquals(60403, version.toMetric());
		assertTrue(version.toVersionObject().isSatisfied(new Version(6, 5), new Version(6, 0)));
		assertEquals(Optional.of(EMelnevoVersion.VERSION_6_4_2), version.previous());
		assertEquals(Optional.empty(), EMelnevoVersion.VERSION_1_0_0.previous());
		assertEquals(Optional.empty(), EMelnevoVersion.CURRENT_VERSION.next());
	}

	/** A feature toggle is a system property. */
	@Test
	void togglesFeaturesThroughSystemProperties() {
		EFeatureToggle toggle = EFeatureToggle.CODE_USAGE_WIDGET;
		toggle.setFeatureToggle(true);
		assertTrue(Boolean.getBoolean(toggle.getId()));
		assertTrue(toggle.isEnabled());
		toggle.setFeatureToggle(false);
		assertFalse(toggle.isEnabled());
	}
}
