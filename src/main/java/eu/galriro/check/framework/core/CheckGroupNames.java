/*
 * Fixed group-name strings that checks can give as the groupName of the Check annotation, whose
 * default is an empty string, to categorize or filter checks.
 */
package eu.galriro.check.framework.core;

/**
 * String constants for default-names {@link Check check}-groups.
 */
public class CheckGroupNames {

	public static final String BAD_PRACTICE = "Bad Practice";

	public static final String CORRECTNESS = "Correctness";

	public static final String PERFORMANCE = "Performance";

	public static final String SECURITY = "Security";

	public static final String EXCEPTION_HANDLING = "Exception Handling";
}
