package eu.galriro.check.cpp;

import java.util.regex.Pattern;

/**
 * Parser for integer literals in C++ source code to an int.
 * 
 * <p>
 * This is not trivial, as integer literals in C++ may contain single quotes
 * ', which are ignored and may be used for human readability.
 */
public class CppIntegerLiteralParser {

	private static String DECIMAL_LITERAL_PATTERN = "[0-9']+";
	private static String HEX_LITERAL_PATTERN = "0x[0-9a-f']+";
	private static String OCTAL_LITERAL_PATTERN = "0[0-8']+";
	private static String BINARY_LITERAL_PATTERN = "0b[01']+";
	private static String INTEGER_SUFFIX_PATTERN = "(u|l|ll|ul|ull|lu|llu)?";

	/** Matches an integer literal with any base. */
	private static Pattern INTEGER_LITERAL_PATTERN = Pattern
			.compile("(" + DECIMAL_LITERAL_PATTERN + "|" + HEX_LITERAL_PATTERN + "|" + OCTAL_LITERAL_PATTERN + "|"
					+ BINARY_LITERAL_PATTERN + ")" + INTEGER_SUFFIX_PATTERN, Pattern.CASE_INSENSITIVE);

	/**
	 * Returns true if the input is a valid integer literal according to the C++
	 * standard possibly with a prefix denoting the base and with single quotes
	 * within the number for human readability.
	 */
	public static boolean isInteger(String input) {
		return INTEGER_LITERAL_PATTERN.matcher(input).matches();
	}

	/** Converts C++ integer literal into a native integer. */
	public static int parse(String input) {
		// Validation runs first, so the prefix and suffix stripping below only ever sees matching
		// literals; anything else, including an empty string, throws NumberFormatException.
		if (!isInteger(input))
			throw new NumberFormatException(input + " is not a valid C++ integer literal");

		// default base for an integer literal
		int base = 10;

		if (input.startsWith("0x") || input.startsWith("0X")) {
			base = 16;
			// remove prefix
			input = input.substring(2);
		} else if (input.startsWith("0b") || input.startsWith("0B")) {
			base = 2;
			// remove prefix
			input = input.substring(2);
		} else if (input.startsWith("0")) {
			// A leading zero selects octal and is kept, as it does not change the value: "017"
			// parses to 15. A lone "0" also lands here and yields 0.
			base = 8;
		}

		// remove invalid characters
		input = removeInvalidCharacters(input);

		// Values above Integer.MAX_VALUE throw NumberFormatException, for example "0xFFFFFFFF".
		return Integer.parseInt(input, base);
	}

	/**
	 * Neither u nor l is a hex digit, so stripping them never removes digits: "1'000ul" becomes
	 * "1000".
	 */
	private static String removeInvalidCharacters(String input) {
		// remove single quotes
		input = input.replace("'", "");
		// remove any integer suffix
		input = input.replace("u", "");
		input = input.replace("l", "");
		input = input.replace("U", "");
		input = input.replace("L", "");
		return input;

	}


}
