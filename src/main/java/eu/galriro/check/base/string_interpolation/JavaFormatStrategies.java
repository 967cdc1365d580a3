package eu.galriro.check.base.string_interpolation;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * Contains format strategies for java.
 */
public class JavaFormatStrategies {

	/**
	 * Matches arguments in a printf-style format string.
	 * <p>
	 * The structure of these arguments is
	 * <pre> %[argument index$][flags][width][.precision]conversion</pre></p>
	 * <p>
	 * For more info see {@link Formatter}.
	 */
	private static final Pattern PRINTF_PATTERN = Pattern
			.compile("%(?<index>\\d+\\$)?(?<sign>[-#+ 0,(<]*)?(?<width>\\d+)?" +
					"(?<precision>\\.\\d+)?([tT])?(?<letter>[a-zA-Z%])");

	/**
	 * Matches arguments in {@link MessageFormat}-style.
	 * <p>
	 * The structure of these arguments is
	 * <pre> {(argument index)(,format type)(,format style)}</pre></p>
	 */
	private static final Pattern MESSAGE_PATTERN = Pattern
			.compile("\\{(?<index>\\d+)(?<type>,\\w+)?(?<style>,[^}]*)?}");

	/** Finds conversions in a parameterized message-style format string. */
	public static final FormatStrategy PARAMETERIZED = (formatString, paramList, lastParameterIsException) -> {
		List<MethodCallFinding> findings = new ArrayList<>();
		int usageCount = ParameterizedMessage.countArgumentPlaceholders(formatString);
		// "{}" placeholders consume arguments in order, so "a {} b {}" marks positions 1 and 2 as
		// used.
		Set<Integer> usedIndices = IntStream.range(1, usageCount + 1).boxed().collect(Collectors.toSet());
		findings.addAll(FormatStrategy.reportNotEnoughArgs(paramList, usageCount));
		// The exception is marked used only after the count check, so it still counts as an
		// available argument there.
		setImplicitThrowableParamAsUsed(paramList, usedIndices, lastParameterIsException);
		// Positions covered by placeholders are not in a gap, so checking starts right after the
		// last one.
		findings.addAll(FormatStrategy.reportUnusedParameters(paramList, usedIndices, usageCount + 1));
		return findings;
	};

	/** Finds conversions in a printf-style format string. */
	public static final FormatStrategy PRINTF = (formatString, paramList, lastParameterIsException) -> {
		List<MethodCallFinding> findings = new ArrayList<>();
		Matcher m = PRINTF_PATTERN.matcher(formatString);
		int maxIndexUsedImplicitly = 0;
		int maxIndex = 0;
		boolean anySpecifiers = false;
		Set<Integer> usedIndices = new HashSet<>();
		while (m.find()) {
			if (m.group("index") != null) {
				String indexDollar = m.group("index");
				// Strips the trailing '$', e.g. "2$" becomes 2; explicit indices are 1-based and
				// so equal paramList positions.
				int usedIndex = Integer.parseInt(indexDollar.substring(0, indexDollar.length() - 1));
				usedIndices.add(usedIndex);
				maxIndex = Math.max(maxIndex, usedIndex);
				anySpecifiers = true;
			} else {
				// '<' reuses the previous specifier's argument, which needs an earlier specifier
				// that takes an argument.
				if (m.group("sign") != null && m.group("sign").contains("<") && !anySpecifiers) {
					findings.add(new MethodCallFinding.IndexFinding(
							"Backreference with <, but there is no first specifier", 0));
				}
				// '<', %n and %% take no argument of their own.
				if ((m.group("sign") != null && m.group("sign").contains("<"))
					|| m.group("letter").equals("n") || m.group("letter").equals("%")) {
					continue;
				}
				// As in Formatter, ordinary specifiers advance their own counter, independent of
				// explicit "n$" indices.
				maxIndexUsedImplicitly++;
				anySpecifiers = true;
			}
		}

		// "%2$s %s" gives explicit max 2 and implicit count 1, so two arguments are expected.
		int maxSpecifierIndex = Math.max(maxIndexUsedImplicitly, maxIndex);
		findings.addAll(FormatStrategy.reportNotEnoughArgs(paramList, maxSpecifierIndex));
		setImplicitThrowableParamAsUsed(paramList, usedIndices, lastParameterIsException);
		// Implicitly consumed positions 1..maxIndexUsedImplicitly are not in usedIndices, so
		// checking starts after them.
		findings.addAll(FormatStrategy.reportUnusedParameters(paramList, usedIndices,
				maxIndexUsedImplicitly + 1));
		return findings;
	};

	/** Finds conversions in a {@link MessageFormat}-style format string. */
	public static final FormatStrategy MESSAGE = (formatString, paramList, lastParameterIsException) -> {
		List<MethodCallFinding> findings = new ArrayList<>();
		// Quoted text is removed first so that '{0}' inside quotes does not count as a
		// placeholder.
		String messageFormatString = MessageFormatUtils.removeEscapedFromMessageFormatString(formatString);
		Matcher m = MESSAGE_PATTERN.matcher(messageFormatString);
		// Starts at -1 so that a string without placeholders expects 0 arguments.
		int maxIndex = -1;
		Set<Integer> usedIndices = new HashSet<>();
		while (m.find()) {
			int usedIndex = Integer.parseInt(m.group(1));
			usedIndices.add(usedIndex + 1); // 0-based to 1-based indexing
			maxIndex = Math.max(maxIndex, usedIndex);
		}
		// "{0} {2}" expects 3 arguments even though {1} never appears.
		findings.addAll(FormatStrategy.reportNotEnoughArgs(paramList, maxIndex + 1));
		setImplicitThrowableParamAsUsed(paramList, usedIndices, lastParameterIsException);
		// Every argument must be referenced explicitly, so all positions after the format string
		// are checked.
		findings.addAll(FormatStrategy.reportUnusedParameters(paramList, usedIndices, 1));
		return findings;
	};

	/** add implicitly used exception parameter to used set. */
	private static void setImplicitThrowableParamAsUsed(List<List<IToken>> paramList,
			Set<Integer> usedIndices, boolean lastParameterIsException) {
		// The size check keeps an empty list from adding -1.
		if (lastParameterIsException && paramList.size() > 0) {
			usedIndices.add(paramList.size() - 1); // the exception is the last parameter
		}
	}

	/**
	 * Finds conversions in a log4j format string. This delegates to one of
	 * {@link #PARAMETERIZED}, {@link #PRINTF},or {@link #MESSAGE}, depending on
	 * the format string.
	 */
	public static final FormatStrategy LOG4J = (formatString, paramList, lastParameterIsException) -> {
		// Order matters: a string holding both "{0}" and "%s" is treated as MessageFormat, and
		// "{}" style is only the fallback.
		if (MESSAGE_PATTERN.matcher(formatString).find()) {
			return MESSAGE.handleCall(formatString, paramList, lastParameterIsException);
		} else if (PRINTF_PATTERN.matcher(formatString).find()) {
			return PRINTF.handleCall(formatString, paramList, lastParameterIsException);
		} else {
			return PARAMETERIZED.handleCall(formatString, paramList, lastParameterIsException);
		}
	};

}
