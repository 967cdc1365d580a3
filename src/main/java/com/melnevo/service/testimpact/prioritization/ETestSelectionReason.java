package com.melnevo.service.testimpact.prioritization;

import java.util.function.Predicate;

import org.solmerio.lib.commons.js_export.ExportToTypeScript;

/** Determines why a {@link IPrioritizableTests} was selected to be executed. */
@ExportToTypeScript
public enum ETestSelectionReason {

	/** Contained test covers changed methods. */
	COVERS_CHANGES("Impacted", "blue"),

	/** Contained test covers deleted methods. */
	COVERS_DELETED("Impacted", "blue"),

	/** Contained test was changed or added. */
	ADDED_OR_MODIFIED_TEST("New or changed", "orange"),

	/** Contained test failed last time. */
	PREVIOUSLY_FAILED("Failed", "red"),

	/** Contained test was previously skipped. */
	PREVIOUSLY_SKIPPED("Skipped", "gray"),

	/** Contained test does not cover changed methods, was not changed and passed last time. */
	COVERS_OTHER("Not impacted", "gray");

	/** A human readable name for the reason. */
	public final String readableName;

	/** The CSS color class that corresponds to the reason. */
	public final String cssColorClass;

	ETestSelectionReason(String readableName, String cssColorClass) {
		this.readableName = readableName;
		this.cssColorClass = cssColorClass;
	}

	/**
	 * A {@link Predicate} that checks whether the {@link ETestSelectionReason}s of a test contain the given
	 * {@link ETestSelectionReason}.
	 */
	public static Predicate<IPrioritizableTests> containsAnyFilter(ETestSelectionReason testSelectionReason) {
		return test -> test.getSelectionReasons().stream().anyMatch(testSelectionReason::equals);
	}
}
