package com.melnevo.service.testimpact.prioritization;

import com.melnevo.index.testimpact.MethodId;

import java.util.Collection;
import java.util.Set;

/**
 * One test or a cluster of tests that can be prioritized: why it was selected, which methods it covers, how long it
 * runs, and its score and rank in the prioritization.
 */
public interface IPrioritizableTests {

	/** Returns the reasons why the test(s) were selected. */
	Set<ETestSelectionReason> getSelectionReasons();

	/** Returns the methods covered. */
	Set<MethodId> getCoveredMethods();

	/** Returns the duration in ms, or the given value if it is not known. */
	long getDurationInMs(long durationValueIfNotSet);

	/** Sets the changed methods that are covered, out of the given methods to test. */
	void initAdditionallyCoveredMethods(Set<MethodId> methodsToTest);

	/** Resets the count of additionally covered methods to all covered changed methods. */
	void resetCurrentAdditionallyCoveredMethods();

	/** Removes the given methods (covered by tests ranked before) from the count of additionally covered methods. */
	void removeFromCurrentAdditionallyCoveredMethods(Collection<MethodId> methodsToRemove);

	/** Returns the number of covered methods. */
	long getNumberOfCoveredMethods();

	/** Returns the number of changed methods covered that no test ranked before covers. */
	long getNumberOfCurrentAdditionallyCoveredMethods();

	/** Returns the changed methods that are covered. */
	Set<MethodId> getCoveredChangedMethods();

	/** Sets the current score. */
	void setCurrentScore(double currentScore);

	/** Sets the rank. */
	void setRank(int rank);

	/** Returns the current score. */
	double getCurrentScore();

	/** Returns the locations of the changed methods. */
	Set<MethodId> getChangedMethodLocations();
}
