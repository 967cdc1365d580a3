package eu.galriro.check.base.string_interpolation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Missing and unused arguments of Java format-string calls. */
class JavaFormatStrategiesTest {

	/** The log4j strategy picks the placeholder style of the format string and reports against the arguments. */
	@Test
	void log4jCalls() throws CheckException {
		assertEquals("[3: Parameter `extra` not used in format string]",
				run(JavaFormatStrategies.LOG4J, "\"Loaded {} of {}\", count, total, extra", false));
		assertEquals("[]", run(JavaFormatStrategies.LOG4J, "\"Failed {}\", name, e", true));
		assertEquals("[call: Not enough arguments: Found only 1/2 expected arguments to format string]",
				run(JavaFormatStrategies.LOG4J, "\"%s of %d\", count", false));
		assertEquals("[1: Parameter `a` not used in format string]",
				run(JavaFormatStrategies.LOG4J, "\"{1} and {1}\", a, b", false));
	}

	/** printf: explicit indices, "<" back references, %n and %% take no argument. */
	@Test
	void printfSpecifiers() throws CheckException {
		assertEquals("[1: Parameter `a` not used in format string]",
				run(JavaFormatStrategies.PRINTF, "\"%2$s %<s%n%%\", a, b", false));
		assertEquals("[0: Backreference with <, but there is no first specifier, 1: Parameter `a` not used in "
				+ "format string]", run(JavaFormatStrategies.PRINTF, "\"%<s\", a", false));
	}

	/** MessageFormat: quoted text holds no placeholders, and a doubled quote is a quote. */
	@Test
	void messageFormatQuotes() throws CheckException {
		assertEquals("It's  {1}", MessageFormatUtils.removeEscapedFromMessageFormatString("It''s '{0}' {1}"));
		assertEquals("[1: Parameter `a` not used in format string]",
				run(JavaFormatStrategies.MESSAGE, "\"It''s '{0}' {1}\", a, b", false));
	}

	/** Runs the strategy on the arguments of a call, given as Java source; the first is the format string. */
	private static String run(FormatStrategy strategy, String arguments, boolean lastIsException)
			throws CheckException {
		List<IToken> tokens = ScannerUtils.getTokens(arguments, ELanguage.JAVA);
		List<List<IToken>> parameters = TokenStreamUtils.splitWithNesting(tokens, ETokenType.COMMA, ETokenType.LPAREN,
				ETokenType.RPAREN);
		String literal = parameters.get(0).get(0).getText();
		return strategy.handleCall(literal.substring(1, literal.length() - 1), parameters, lastIsException).stream()
				.map(finding -> (finding instanceof MethodCallFinding.IndexFinding
						? ((MethodCallFinding.IndexFinding) finding).index : "call") + ": " + finding.findingMessage)
				.collect(Collectors.toList()).toString();
	}
}
