package com.melnevo.core.migration;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solmerio.lib.commons.version.Version;

/**
 * Melnevo versions starting with 1.0.0. The order of the versions follows the
 * timeline of the release, i.e. the newest (current) version is at the bottom.
 */
public enum EMelnevoVersion {

	VERSION_1_0_0, VERSION_1_1_0, VERSION_1_1_1, VERSION_1_2_0,

	VERSION_1_2_1, VERSION_1_3_0,

	VERSION_1_3_1,

	VERSION_1_3_2, VERSION_1_4_0, VERSION_1_5_0, VERSION_1_5_1,

	VERSION_1_6_0,

	VERSION_1_6_1,

	VERSION_1_6_2, VERSION_2_0_0, VERSION_2_0_1, VERSION_2_0_2,

	VERSION_2_0_3,

	VERSION_2_0_4,

	VERSION_2_0_5,

	VERSION_2_0_6,

	VERSION_3_0_0,
	VERSION_3_0_1,
	VERSION_3_0_2,
	VERSION_3_0_3,

	VERSION_3_1_0, VERSION_3_1_1, VERSION_3_1_2, VERSION_3_1_3,

	VERSION_3_1_4,

	VERSION_3_1_5,

	VERSION_3_2_0,
	VERSION_3_2_1,
	VERSION_3_2_2,

	VERSION_3_2_3,

	VERSION_3_2_4,

	VERSION_3_2_5,
	VERSION_3_2_6,
	VERSION_3_2_7,

	VERSION_3_3_0,
	VERSION_3_3_1,
	VERSION_3_3_2,
	VERSION_3_3_3,
	VERSION_3_3_4,
	VERSION_3_3_5,
	VERSION_3_4_0,
	VERSION_3_4_1,
	VERSION_3_4_2,
	VERSION_3_4_3, VERSION_3_4_4, VERSION_3_4_5, VERSION_3_4_6, VERSION_3_4_7, VERSION_3_4_8, VERSION_3_4_9,
	VERSION_3_4_10, VERSION_3_5_0, VERSION_3_5_1, VERSION_3_5_2, VERSION_3_5_3, VERSION_3_5_4, VERSION_3_5_5,

	VERSION_3_5_6,

	VERSION_3_6_0, VERSION_3_6_1, VERSION_3_6_2,

	VERSION_3_7_0, VERSION_3_7_1, VERSION_3_7_2,
	VERSION_3_7_3, VERSION_3_7_4,

	VERSION_3_7_5, VERSION_3_7_6, VERSION_3_8_0,
	VERSION_3_8_1, VERSION_3_8_2,

	VERSION_3_8_3, VERSION_3_8_4, VERSION_3_8_5,

	VERSION_3_8_6, VERSION_3_9_0,
	VERSION_3_9_1, VERSION_3_9_2,

	VERSION_3_9_3, VERSION_3_9_4, VERSION_3_9_5,

	VERSION_3_9_6, VERSION_4_0_0,
	VERSION_4_0_1, VERSION_4_0_2,

	VERSION_4_0_3, VERSION_4_0_4, VERSION_4_0_5, VERSION_4_1_0, VERSION_4_1_1, VERSION_4_1_2,

	VERSION_4_1_3,

	VERSION_4_1_4, VERSION_4_1_5, VERSION_4_2_0,
	VERSION_4_2_1,
	VERSION_4_2_2,
	VERSION_4_2_3,
	VERSION_4_2_4,
	VERSION_4_2_5,
	VERSION_4_2_6,
	VERSION_4_2_7,
	VERSION_4_2_8, VERSION_4_3_0, VERSION_4_3_1, VERSION_4_3_2, VERSION_4_3_3, VERSION_4_3_4, VERSION_4_3_5,

	VERSION_4_3_6, VERSION_4_4_0,
	VERSION_4_4_1, VERSION_4_4_2, VERSION_4_4_3, VERSION_4_4_4,

	VERSION_4_4_5,

	VERSION_4_4_6,

	VERSION_4_4_7,

	VERSION_4_4_8, VERSION_4_5_0,
	VERSION_4_5_1, VERSION_4_5_2, VERSION_4_5_3, VERSION_4_5_4, VERSION_4_5_5, VERSION_4_5_6,

	VERSION_4_5_7, VERSION_4_5_8, VERSION_4_5_9,

	VERSION_4_6_0,
	VERSION_4_6_1,
	VERSION_4_6_2,
	VERSION_4_6_3, VERSION_4_6_4, VERSION_4_6_5, VERSION_4_6_6, VERSION_4_6_7, VERSION_4_6_8, VERSION_4_7_0,

	VERSION_4_7_1, VERSION_4_7_2, VERSION_4_7_3,

	VERSION_4_7_4, VERSION_4_7_5,

	VERSION_4_7_6, VERSION_4_7_7, VERSION_4_8_0,

	VERSION_4_8_1, VERSION_4_8_2, VERSION_4_8_3, VERSION_4_8_4, VERSION_4_8_5, VERSION_4_8_6, VERSION_4_8_7,
	VERSION_4_8_8, VERSION_4_9_0,
	VERSION_4_9_1,
	VERSION_4_9_2,
	VERSION_4_9_3,
	VERSION_4_9_4,
	VERSION_4_9_5,
	VERSION_4_9_6,
	VERSION_4_9_7,
	VERSION_4_9_8,
	VERSION_4_9_9,
	VERSION_4_9_10,
	VERSION_4_9_11,
	VERSION_4_9_12,
	VERSION_4_9_13,

	VERSION_5_0_0,
	VERSION_5_0_1,
	VERSION_5_0_2,
	VERSION_5_0_3,
	VERSION_5_0_4,
	VERSION_5_0_5,
	VERSION_5_0_6,
	VERSION_5_0_7,
	VERSION_5_0_8,
	VERSION_5_0_9,
	VERSION_5_0_10,
	VERSION_5_0_11,
	VERSION_5_0_12,
	VERSION_5_0_13,

	VERSION_5_1_0,
	VERSION_5_1_1,
	VERSION_5_1_2,
	VERSION_5_1_3,
	VERSION_5_1_4,
	VERSION_5_1_5,
	VERSION_5_1_6,
	VERSION_5_1_7,
	VERSION_5_1_8,
	VERSION_5_1_9,
	VERSION_5_1_10,
	VERSION_5_1_11,

	VERSION_5_2_0,
	VERSION_5_2_1,
	VERSION_5_2_2,
	VERSION_5_2_3,
	VERSION_5_2_4,
	VERSION_5_2_5,
	VERSION_5_2_6,
	VERSION_5_2_7,
	VERSION_5_2_8,
	VERSION_5_2_9,
	VERSION_5_2_10,
	VERSION_5_2_11,
	VERSION_5_2_12,
	VERSION_5_2_13,

	VERSION_5_3_0,
	VERSION_5_3_1,
	VERSION_5_3_2,
	VERSION_5_3_3,
	VERSION_5_3_4,
	VERSION_5_3_5,
	VERSION_5_3_6,
	VERSION_5_3_7,
	VERSION_5_3_8,

	VERSION_5_3_9,
	VERSION_5_3_10,
	VERSION_5_3_11,
	VERSION_5_3_12,
	VERSION_5_3_13,
	VERSION_5_3_14,

	VERSION_5_4_0,
	VERSION_5_4_1,
	VERSION_5_4_2,
	VERSION_5_4_3,
	VERSION_5_4_4,
	VERSION_5_4_5,
	VERSION_5_4_6,
	VERSION_5_4_7,

	VERSION_5_4_8,
	VERSION_5_4_9,
	VERSION_5_4_10,

	VERSION_5_4_11,

	VERSION_5_5_0,
	VERSION_5_5_1,
	VERSION_5_5_2,
	VERSION_5_5_3,
	VERSION_5_5_4,
	VERSION_5_5_5,
	VERSION_5_5_6,
	VERSION_5_5_7,
	VERSION_5_5_8,
	VERSION_5_5_9,
	VERSION_5_5_10,
	VERSION_5_5_11,
	VERSION_5_5_12,
	VERSION_5_5_13,
	VERSION_5_6_0,
	VERSION_5_6_1,
	VERSION_5_6_2,
	VERSION_5_6_3,
	VERSION_5_6_4,
	VERSION_5_6_5,

	VERSION_5_6_6,
	VERSION_5_6_7,
	VERSION_5_6_8,
	VERSION_5_7_0,
	VERSION_5_7_1,
	VERSION_5_7_2,
	VERSION_5_7_3,
	VERSION_5_7_4,
	VERSION_5_7_5,
	VERSION_5_7_6,
	VERSION_5_7_7,
	VERSION_5_7_8,
	VERSION_5_7_9,
	VERSION_5_7_10,
	VERSION_5_7_11,
	VERSION_5_7_12,
	VERSION_5_8_0,
	VERSION_5_8_1,
	VERSION_5_8_2,
	VERSION_5_8_3,
	VERSION_5_8_4,
	VERSION_5_8_5,
	VERSION_5_8_6,
	VERSION_5_8_7,
	VERSION_5_8_8,
	VERSION_5_8_9,
	VERSION_5_8_10,
	VERSION_5_8_11,
	VERSION_5_8_12,
	VERSION_5_8_13,
	VERSION_5_9_0,
	VERSION_5_9_1,
	VERSION_5_9_2,
	VERSION_5_9_3,
	VERSION_5_9_4,
	VERSION_5_9_5,
	VERSION_5_9_6,
	VERSION_5_9_7,
	VERSION_5_9_8,
	VERSION_5_9_9,
	VERSION_5_9_10,
	VERSION_5_9_11,
	VERSION_5_9_12,
	VERSION_5_9_13,
	VERSION_5_9_14,
	VERSION_5_9_15,
	VERSION_6_0_0,
	VERSION_6_0_1,
	VERSION_6_0_2,
	VERSION_6_0_3,
	VERSION_6_0_4,
	VERSION_6_0_5,
	VERSION_6_0_6,
	VERSION_6_0_7,
	VERSION_6_0_8,
	VERSION_6_0_9,
	VERSION_6_0_10,
	VERSION_6_0_11,
	VERSION_6_1_0,
	VERSION_6_1_1,
	VERSION_6_1_2,
	VERSION_6_1_3,
	VERSION_6_1_4,
	VERSION_6_1_5,
	VERSION_6_1_6,
	VERSION_6_1_7,
	VERSION_6_1_8,
	VERSION_6_1_9,
	VERSION_6_1_10,
	VERSION_6_2_0,
	VERSION_6_2_1,
	VERSION_6_2_2,
	VERSION_6_2_3,
	VERSION_6_2_4,
	VERSION_6_2_5,
	VERSION_6_2_6,
	VERSION_6_2_7,
	VERSION_6_2_8,
	VERSION_6_2_9,
	VERSION_6_2_10,
	VERSION_6_2_11,
	VERSION_6_3_0,
	VERSION_6_3_1,
	VERSION_6_3_2,
	VERSION_6_3_3,
	VERSION_6_3_4,
	VERSION_6_3_5,
	VERSION_6_3_6,
	VERSION_6_3_7,
	VERSION_6_3_8,
	VERSION_6_3_9,
	VERSION_6_4_0,
	VERSION_6_4_1,
	VERSION_6_4_2,
	VERSION_6_4_3,
	VERSION_6_4_4,
	VERSION_6_4_5,
	VERSION_6_4_6,
	VERSION_6_4_7,
	VERSION_6_4_8,
	VERSION_6_4_9,
	VERSION_6_4_10,
	VERSION_6_5_0,
	VERSION_6_5_1,
	VERSION_6_5_2,
	VERSION_6_5_3,
	VERSION_6_5_4,
	VERSION_6_5_5,
	VERSION_6_5_6,
	VERSION_6_5_7,
	VERSION_6_5_8

	;

	/** The newest Melnevo version supported by the API. */
	public static final EMelnevoVersion CURRENT_VERSION = EMelnevoVersion.values()[EMelnevoVersion.values().length
			- 1];

	/** The earliest Melnevo version supported by the API. */
	public static final EMelnevoVersion MIN_SUPPORTED_API_VERSION = VERSION_5_7_0;

	/** Major version */
	private final int major;

	/** Minor version */
	private final int minor;

	/** Patch version */
	private final int patch;

	/** Indicates whether this version is published. */
	private final boolean published;

	/** Utility class to create pattern in a lazy-loaded manner. */
	private static class Holder {

		private static final Pattern NAME_PATTERN = Pattern.compile("VERSION_(\\d+)_(\\d+)_(\\d+)");
	}

	/** Constructor. */
	private EMelnevoVersion() {
		this(true);
	}

	/** Constructor. */
	private EMelnevoVersion(boolean published) {
		Matcher namePattern = Holder.NAME_PATTERN.matcher(name());
		Preconditions.checkArgument(namePattern.matches());
		major = Integer.parseInt(namePattern.group(1));
		minor = Integer.parseInt(namePattern.group(2));
		patch = Integer.parseInt(namePattern.group(3));
		this.published = published;
	}

	/** Returns the major version of this {@link EMelnevoVersion}. */
	public int getMajor() {
		return major;
	}

	/** Returns the minor version of this {@link EMelnevoVersion}. */
	public int getMinor() {
		return minor;
	}

	/** Returns the patch version of this {@link EMelnevoVersion}. */
	public int getPatch() {
		return patch;
	}

	/** Indicates whether this version is published. */
	public boolean isPublished() {
		return published;
	}

	/**
	 * Indicates wether this is a full feature version, i.e. a version with
	 * patch=0.
	 */
	public boolean isFeatureRelease() {
		return patch == 0;
	}

	/**
	 * Of any given Melnevo version, returns the according feature release with
	 * the same major and minor versions.
	 * 
	 * @throws AssertionError
	 *             if there is no feature release with the same major and minor
	 *             version.
	 */
	public EMelnevoVersion asFeatureRelease() {
		return Arrays.stream(values()).filter(EMelnevoVersion::isFeatureRelease)
				.filter(version -> version.getMajor() == getMajor()).filter(version -> version.getMinor() == getMinor())
				.findAny().orElseThrow(() -> new AssertionError());
	}

	/**
	 * Returns the previous Melnevo version. Returns an empty {@link Optional} for
	 * the first known version.
	 */
	public Optional<EMelnevoVersion> previous() {
		if (this.ordinal() == 0) {
			return Optional.empty();
		}
		return Optional.of(EMelnevoVersion.values()[this.ordinal() - 1]);
	}

	/**
	 * Returns the next Melnevo version. Returns an empty {@link Optional} for the
	 * last known version.
	 */
	public Optional<EMelnevoVersion> next() {
		EMelnevoVersion[] values = EMelnevoVersion.values();
		if (this.ordinal() == values.length - 1) {
			return Optional.empty();
		}
		return Optional.of(EMelnevoVersion.values()[this.ordinal() + 1]);
	}

	@Override
	public String toString() {
		String result = major + "." + minor;
		if (patch > 0) {
			result += "." + patch;
		}
		return result;
	}

	/** Returns the enum instance as {@link Version} object. */
	public Version toVersionObject() {
		return new Version(major, minor, patch);
	}

	/**
	 * Calculates a single number based on major.minor.patch for allowing easy
	 * comparison.
	 */
	public int toMetric() {
		return (((major * 100) + minor) * 100) + patch;
	}
}
