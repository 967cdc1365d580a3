// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.version;

import java.util.Arrays;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A version of two or three numbers, such as 6.0 or 5.7.0. Missing numbers count as zero when comparing. In JSON a
 * version is its string form.
 */
public final class Version {

	/** The numbers, most significant first. */
	private final int[] numbers;

	/** Constructor. */
	public Version(int major, int minor) {
		numbers = new int[] { major, minor };
	}

	/** Constructor. */
	public Version(int major, int minor, int patch) {
		numbers = new int[] { major, minor, patch };
	}

	/** Parses the string form, numbers separated by dots. */
	@JsonCreator
	private Version(String version) {
		numbers = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	/** Returns whether this version lies between the minimum and the maximum, both included. */
	public boolean isSatisfied(Version max, Version min) {
		return compareTo(min) >= 0 && compareTo(max) <= 0;
	}

	/** Compares this version with another number by number. */
	private int compareTo(Version other) {
		for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
			int result = Integer.compare(get(i), other.get(i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/** Returns the number at the index, zero if the version has none there. */
	private int get(int index) {
		if (index < numbers.length) {
			return numbers[index];
		}
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) {
		return other instanceof Version && compareTo((Version) other) == 0;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int length = numbers.length;
		while (length > 0 && numbers[length - 1] == 0) {
			length--;
		}
		return Arrays.hashCode(Arrays.copyOf(numbers, length));
	}

	/** Returns the numbers joined by dots, such as 6.0. */
	@JsonValue
	@Override
	public String toString() {
		return Arrays.stream(numbers).mapToObj(Integer::toString).collect(Collectors.joining("."));
	}
}
