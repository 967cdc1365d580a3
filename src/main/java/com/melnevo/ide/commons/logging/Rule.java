package com.melnevo.ide.commons.logging;

/** A log rule that applies to the log messages whose {@link Condition} it matches. */
@FunctionalInterface
public interface Rule {

	/** Returns whether the rule applies to a log message with the given condition. */
	boolean matches(Condition condition);
}
