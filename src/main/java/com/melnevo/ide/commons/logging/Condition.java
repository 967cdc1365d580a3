package com.melnevo.ide.commons.logging;

import com.google.common.base.Preconditions;
import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;

/**
 * Commons model class for specifying the log message for which a log rule is applicable.
 */
public final class Condition {

	/** The logger for which the rule applies. */
	@Nullable
	private final String logger;

	/** The marker for which the rule applies. */
	@Nullable
	private final Marker marker;

	/** The log level for which the rule applies. */
	private final Level level;

	/**
	 * Constructor
	 *
	 * @param logger
	 * 		logger name from log entry
	 * @param marker
	 * 		marker from log entry. Can be null
	 * @param level
	 * 		level from log entry
	 */
	public Condition(@Nullable String logger,
					 @Nullable Marker marker,
					 Level level) {
		Preconditions.checkNotNull(level);
		this.logger = logger;
		this.marker = marker;
		this.level = level;
	}

	@Nullable
	public String getLogger() {
		return logger;
	}

	@Nullable
	public Marker getMarker() {
		return marker;
	}

	public Level getLevel() {
		return level;
	}

	/** Find the first of the {@code rules} that is matched by this condition. */
	public Optional<Rule> findMatching(Rule... rules) {
		return Stream.of(rules).filter(rule -> rule.matches(this)).findFirst();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;
		Condition that = (Condition) o;
		return Objects.equals(level, that.level) && Objects.equals(logger, that.logger)
				&& Objects.equals(marker, that.marker);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return Objects.hash(level, logger, marker);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
