package com.melnevo.service.testimpact.prioritization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.index.testimpact.MethodId;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Tests the scores and clusters of the test prioritization model. */
class PrioritizableTestTest {

	/** Methods of the code under test. */
	private static final MethodId ADD = new MethodId("src/Cart.java", 1);

	/** A second method. */
	private static final MethodId TOTAL = new MethodId("src/Cart.java", 2);

	/** A third method. */
	private static final MethodId PRINT = new MethodId("src/Printer.java", 3);

	/** Returns a test that covers the methods. */
	private static PrioritizableTest test(String path, ETestSelectionReason reason, MethodId... covered) {
		PrioritizableTest test = new PrioritizableTest(path, reason, "unit");
		test.setCoveredMethods(Set.of(covered));
		return test;
	}

	/** Additionally covered changed methods shrink by those that tests ranked before cover, and can be reset. */
	@Test
	void countsAdditionallyCoveredMethods() {
		PrioritizableTest cartTest = test("-test-/CartTest/add", ETestSelectionReason.COVERS_CHANGES, ADD, TOTAL,
				PRINT);
		cartTest.initAdditionallyCoveredMethods(Set.of(ADD, TOTAL));
		assertEquals(Set.of(ADD, TOTAL), cartTest.getCoveredChangedMethods());
		assertEquals(3, cartTest.getNumberOfCoveredMethods());

		cartTest.removeFromCurrentAdditionallyCoveredMethods(Set.of(TOTAL, PRINT));
		assertEquals(1, cartTest.getNumberOfCurrentAdditionallyCoveredMethods());
		cartTest.resetCurrentAdditionallyCoveredMethods();
		assertEquals(2, cartTest.getNumberOfCurrentAdditionallyCoveredMethods());
		assertEquals("CartTest/add", cartTest.getUniformPath());
		assertFalse(cartTest.toUniformPath().isCodePath());
	}

	/** A test made with the changed methods covers none of them until its covered methods are set. */
	@Test
	void changedMethodsAreNotCovered() {
		PrioritizableTest test = new PrioritizableTest("CartTest/add", ETestSelectionReason.COVERS_CHANGES, "unit",
				Set.of(ADD, TOTAL));
		assertEquals(Set.of(ADD, TOTAL), test.getChangedMethodLocations());
		assertEquals(Set.of(), test.getCoveredMethods());
		assertEquals(0, test.getNumberOfCoveredMethods());
	}

	/** A cluster sums the durations (10 s for an unknown one) and joins reasons and covered methods. */
	@Test
	void clusterJoinsItsTests() {
		PrioritizableTest timed = test("CartTest/add", ETestSelectionReason.COVERS_CHANGES, ADD);
		timed.setDurationInMs(250L);
		PrioritizableTest untimed = test("PrinterTest/print", ETestSelectionReason.PREVIOUSLY_FAILED, PRINT);

		PrioritizableTestCluster cluster = PrioritizableTestCluster.create("cluster", List.of(timed, untimed));
		assertEquals(10_250, cluster.getDurationInMs(0));
		assertEquals(Set.of(ADD, PRINT), cluster.getCoveredMethods());
		assertTrue(ETestSelectionReason.containsAnyFilter(ETestSelectionReason.PREVIOUSLY_FAILED).test(cluster));
		assertFalse(ETestSelectionReason.containsAnyFilter(ETestSelectionReason.COVERS_OTHER).test(cluster));
	}
}
