package com.melnevo.service.testimpact.prioritization;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.index.testimpact.MethodId;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.solmerio.engine.sourcecode.coverage.TestUniformPathUtils;
import org.solmerio.lib.commons.js_export.ExportToTypeScript;
import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * Represents a test, which can be prioritized (e.g. using historical data) and executed in a prioritized order.
 */
@ExportToTypeScript
public class PrioritizableTest extends PrioritizableTestBase {

	/** The symbolic test ID for building a uniform path to this test */
	@JsonProperty("uniformPath")
	private String uniformPath;

	/** The reason to select the test. */
	@JsonProperty("selectionReason")
	private ETestSelectionReason selectionReason;

	/** The partition that this test will be run in. */
	@JsonProperty("partition")
	private String partition;

	/**
	 * The number of covered methods. Stored for the case when coveredMethods is null (because a previous test execution
	 * failed)
	 */
	@JsonIgnore
	private int numberOfCoveredMethods = 0;

	@JsonCreator
	public PrioritizableTest() {
	}

	public PrioritizableTest(String uniformPath, ETestSelectionReason selectionReason, String partition) {
		this(uniformPath, selectionReason, partition, Collections.emptySet());
	}

	public PrioritizableTest(String uniformPath, ETestSelectionReason selectionReason, String partition,
							 Set<MethodId> changedMethodLocations) {
		super(changedMethodLocations);
		this.uniformPath = uniformPath;
		this.selectionReason = selectionReason;
		this.partition = partition;
		this.setCoveredMethods(Collections.emptySet());
	}

	/** Creates a {@link PrioritizableTest} for an added or changed test. */
	public static PrioritizableTest createForAddedOrModifiedTest(String partition, String uniformPath) {
		return new PrioritizableTest(uniformPath, ETestSelectionReason.ADDED_OR_MODIFIED_TEST, partition);
	}

	/** Set the previous test duration */
	public void setDurationInMs(Long durationInMs) {
		this.durationInMs = durationInMs;
	}

	/** Returns whether the duration in ms of this test is already set. */
	boolean isDurationSet() {
		if (durationInMs != null) {
			return true;
		}
		return false;
	}

	/** Sets the methods that this test covers */
	public void setCoveredMethods(Set<MethodId> coveredMethods) {
		this.coveredMethods = coveredMethods;
		this.numberOfCoveredMethods = coveredMethods.size();
	}

	public String getPartition() {
		return partition;
	}

	@Override
	public Set<ETestSelectionReason> getSelectionReasons() {
		return Collections.singleton(selectionReason);
	}

	@Override
	public long getDurationInMs(long durationValueIfNotSet) {
		if (!isDurationSet()) {
			return durationValueIfNotSet;
		}
		return durationInMs;
	}

	@Override
	public Set<MethodId> getCoveredMethods() {
		if (coveredMethods == null) {
			// coveredMethods is not initialized if this test failed in the previous test execution
			return Collections.emptySet();
		}

		return Collections.unmodifiableSet(coveredMethods);
	}

	@Override
	public long getNumberOfCoveredMethods() {
		return numberOfCoveredMethods;
	}

	public String getUniformPath() {
		return TestUniformPathUtils.convertToTestUniformPathString(uniformPath);
	}

	public UniformPath toUniformPath() {
		return TestUniformPathUtils.convertToUniformPath(uniformPath);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PrioritizableTest that = (PrioritizableTest) o;
		return Objects.equals(uniformPath, that.uniformPath) &&
			Objects.equals(partition, that.partition);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uniformPath, partition);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
