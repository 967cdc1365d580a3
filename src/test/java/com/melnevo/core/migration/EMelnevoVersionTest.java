package com.melnevo.core.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.version.Version;

/** Tests the product versions. */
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
}
