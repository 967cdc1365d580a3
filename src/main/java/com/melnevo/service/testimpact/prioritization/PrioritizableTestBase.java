package com.melnevo.service.testimpact.prioritization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Sets;
import com.melnevo.index.testimpact.MethodId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/**
 * Base class for an element that is prioritized together with other elements during test impact analysis. This can e.g.
 * be a test case, but also a test cluster consisting of multiple covering test cases.
 */
@ExportToTypeScript
public abstract class PrioritizableTestBase implements IPrioritizableTests {

	/** The changed methods in the last baseline that this test covers. */
	@JsonIgnore
	protected final Set<MethodId> coveredChangedMethods;

	/** The current number of additionally covered changed methods. */
	@JsonIgnore
	private int currentAdditionallyCoveredMethodsCount;

	/**
	 * The methods that this test covers.
	 * <p>
	 * CAUTION: For the case of a failed previous test execution, this information is not uploaded and this field
	 * will be null! Therefore, all code assuming that this field is initialized must check for null first.
	 */
	@JsonIgnore
	protected Set<MethodId> coveredMethods;

	/** The test duration in ms from the previous test execution, if available. */
	@JsonProperty("durationInMs")
	@Nullable
	protected Long durationInMs;

	@JsonProperty("currentScore")
	private double currentScore;

	@JsonProperty("rank")
	private Integer rank;

	/** The changed methods that the changes contain. */
	@JsonIgnore
	private Set<MethodId> changedMethodLocations;

	public PrioritizableTestBase() {
		this.coveredChangedMethods = new HashSet<>();
		this.currentAdditionallyCoveredMethodsCount = 0;
		this.coveredMethods = null;
		this.durationInMs = null;
		this.changedMethodLocations = Collections.emptySet();
	}

	public PrioritizableTestBase(Set<MethodId> changedMethodLocations) {
		this.coveredChangedMethods = new HashSet<>();
		this.currentAdditionallyCoveredMethodsCount = 0;
		this.coveredMethods = null;
		this.durationInMs = null;
		this.changedMethodLocations = changedMethodLocations;
	}

	@Override
	public void initAdditionallyCoveredMethods(Set<MethodId> methodsToTest) {
		Sets.SetView<MethodId> intersection = Sets.intersection(getCoveredMethods(), methodsToTest);
		this.coveredChangedMethods.addAll(intersection);
		this.currentAdditionallyCoveredMethodsCount = coveredChangedMethods.size();
	}

	@Override
	public void resetCurrentAdditionallyCoveredMethods() {
		this.currentAdditionallyCoveredMethodsCount = this.coveredChangedMethods.size();
	}

	@Override
	public void removeFromCurrentAdditionallyCoveredMethods(Collection<MethodId> methodsToRemove) {
		for (MethodId method : methodsToRemove) {
			if (this.coveredChangedMethods.contains(method)) {
				// containment is important so "removed" methods that have not been part of the initial count of
				// additionally covered methods are not subtracted
				currentAdditionallyCoveredMethodsCount--;
			}
		}
	}

	@Override
	public long getNumberOfCoveredMethods() {
		return getCoveredMethods().size();
	}

	@Override
	public long getNumberOfCurrentAdditionallyCoveredMethods() {
		return currentAdditionallyCoveredMethodsCount;
	}

	@Override
	public Set<MethodId> getCoveredChangedMethods() {
		return coveredChangedMethods;
	}

	@Override
	public void setCurrentScore(double currentScore) {
		this.currentScore = currentScore;
	}

	@Override
	public void setRank(int rank) {
		this.rank = rank;
	}

	@Override
	public double getCurrentScore() {
		return currentScore;
	}

	@Override
	public Set<MethodId> getChangedMethodLocations() {
		return changedMethodLocations;
	}
}
