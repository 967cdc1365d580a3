package com.melnevo.service.testimpact.prioritization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.index.testimpact.MethodId;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A group of {@link PrioritizableTest}s that will be prioritized or executed together.
 */
public class PrioritizableTestCluster extends PrioritizableTestBase {

	/** Property that contains the cluster ID of this cluster. */
	private static final String CLUSTER_ID_PROPERTY = "clusterId";

	/** Property that contains the {@link PrioritizableTest}s of this cluster. */
	private static final String TESTS_PROPERTY = "tests";

	/** The id of this cluster. */
	@JsonProperty(CLUSTER_ID_PROPERTY)
	private final String clusterId;

	/** The {@link PrioritizableTest}s belonging to this cluster. */
	@JsonProperty(TESTS_PROPERTY)
	private final List<PrioritizableTest> tests;

	@JsonCreator
	private PrioritizableTestCluster(@JsonProperty(CLUSTER_ID_PROPERTY) String clusterId,
									 @JsonProperty(TESTS_PROPERTY) List<PrioritizableTest> tests) {
		super(tests.stream().flatMap(test -> test.getChangedMethodLocations().stream()).collect(Collectors.toSet()));
		this.clusterId = clusterId;
		this.tests = tests;
	}

	/** Creates a new {@link PrioritizableTestCluster}. */
	public static PrioritizableTestCluster create(String clusterId, List<PrioritizableTest> tests) {
		PrioritizableTestCluster cluster = new PrioritizableTestCluster(clusterId, tests);
		cluster.durationInMs = 0L;
		for (PrioritizableTest prioritizableTest : tests) {
			// tests without a duration count as 10 seconds towards the cluster duration
			cluster.durationInMs += prioritizableTest.getDurationInMs(10 * 1000);
		}
		return cluster;
	}

	public String getClusterId() {
		return clusterId;
	}

	public List<PrioritizableTest> getTests() {
		return Collections.unmodifiableList(tests);
	}

	@Override
	public Set<ETestSelectionReason> getSelectionReasons() {
		return tests.stream().flatMap(test -> test.getSelectionReasons().stream()).collect(Collectors.toSet());
	}

	@Override
	public Set<MethodId> getCoveredMethods() {
		if (coveredMethods == null) {
			coveredMethods = tests.stream().flatMap(test -> test.getCoveredMethods().stream())
				.collect(Collectors.toSet());
		}
		return coveredMethods;
	}

	@Override
	public long getDurationInMs(long durationValueIfNotSet) {
		return durationInMs;
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
