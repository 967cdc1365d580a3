// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.string;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solmerio.lib.commons.collections.Pair;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

/** Helpers for strings. */
public class StringUtils {

	/** The line separator of the system. */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	/** Matches a line break. */
	private static final Pattern LINE_BREAK = Pattern.compile("\\r\\n|\\r|\\n");

	/** Returns whether the string is null or empty. */
	public static boolean isEmpty(String string) {
		return Strings.isNullOrEmpty(string);
	}

	/** Returns the string, or the empty string for null. */
	public static String emptyIfNull(String string) {
		return Strings.nullToEmpty(string);
	}

	/** Returns the string with the suffix appended unless it already ends with it. */
	public static String ensureEndsWith(String string, String suffix) {
		if (string.endsWith(suffix)) {
			return string;
		}
		return string + suffix;
	}

	/** Returns the string without the prefix if it starts with it, else the string. */
	public static String stripPrefix(String string, String prefix) {
		if (string.startsWith(prefix)) {
			return string.substring(prefix.length());
		}
		return string;
	}

	/** Returns the string without the suffix if it ends with it, else the string. */
	public static String stripSuffix(String string, String suffix) {
		if (string.endsWith(suffix)) {
			return string.substring(0, string.length() - suffix.length());
		}
		return string;
	}

	/** Returns whether the string starts with one of the prefixes. */
	public static boolean startsWithOneOf(String string, String... prefixes) {
		return Arrays.stream(prefixes).anyMatch(string::startsWith);
	}

	/**
	 * Splits the string at the last occurrence of the separator into the parts before and after it. If the separator
	 * does not occur, the first part is the string and the second is null.
	 */
	public static Pair<String, String> splitAtLast(String string, char separator) {
		int index = string.lastIndexOf(separator);
		if (index < 0) {
			return new Pair<>(string, null);
		}
		return new Pair<>(string.substring(0, index), string.substring(index + 1));
	}

	/** Returns the part after the last separator, or the string if it has none. */
	public static String getLastPart(String string, char separator) {
		return string.substring(string.lastIndexOf(separator) + 1);
	}

	/** Returns the string up to its last separator, or the very same string if it has none. */
	public static String removeLastPart(String string, char separator) {
		int index = string.lastIndexOf(separator);
		if (index < 0) {
			return string;
		}
		return string.substring(0, index);
	}

	/** Returns the first parts of the string, split at the separator and joined by it again. */
	public static String getFirstParts(String string, int count, char separator) {
		int index = -1;
		for (int i = 0; i < count; i++) {
			index = string.indexOf(separator, index + 1);
			if (index < 0) {
				return string;
			}
		}
		return string.substring(0, index);
	}

	/** Joins the string forms of the elements with the separator. */
	public static String concat(Iterable<?> elements, String separator) {
		return Joiner.on(separator).useForNull("null").join(elements);
	}

	/** Returns the string repeated the given times. */
	public static String repeat(String string, int times) {
		return string.repeat(times);
	}

	/** Returns a string of the character repeated the given times. */
	public static String fillString(int length, char character) {
		return String.valueOf(character).repeat(length);
	}

	/** Splits the string into its lines (\n, \r\n or \r). */
	public static List<String> splitLinesAsList(String string) {
		return Arrays.asList(LINE_BREAK.split(string, -1));
	}

	/** Replaces each line break by the replacement. */
	public static String replaceLineBreaks(String string, String replacement) {
		return LINE_BREAK.matcher(string).replaceAll(Matcher.quoteReplacement(replacement));
	}

	/** Replaces each occurrence of a key of the map (a string to escape) by its value. */
	public static String escapeChars(String string, Map<String, String> escapes) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		outer: while (i < string.length()) {
			for (Map.Entry<String, String> escape : escapes.entrySet()) {
				if (string.startsWith(escape.getKey(), i)) {
					result.append(escape.getValue());
					i += escape.getKey().length();
					continue outer;
				}
			}
			result.append(string.charAt(i++));
		}
		return result.toString();
	}

	/** Returns the index of the first match of the pattern in the string, or -1 if none. */
	public static int indexOfMatch(String string, Pattern pattern) {
		Matcher matcher = pattern.matcher(string);
		if (matcher.find()) {
			return matcher.start();
		}
		return -1;
	}

	/** Removes one pair of double quotes that encloses the string, if there is one. */
	public static String removeDoubleQuotes(String string) {
		if (string.length() >= 2 && string.startsWith("\"") && string.endsWith("\"")) {
			return string.substring(1, string.length() - 1);
		}
		return string;
	}
}
