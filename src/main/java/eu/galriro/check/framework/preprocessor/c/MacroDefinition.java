package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.util.tokens.TokenUtils;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.predicate.PredicateUtils;
import org.solmerio.lib.commons.string.StringUtils;

/** Represents a macro definition. This type is immutable. */
public class MacroDefinition implements Serializable {

	/** Generated serial ID. */
	private static final long serialVersionUID = 1L;

	/** Matches any character that may not appear in a C++ identifier. */
	private static final Pattern NO_CPP_IDENTIFIER_CHAR_PATTERN = Pattern.compile("[^A-Za-z0-9_]");

	/** Finds "#define<ANY_WHITESPACE>" sequences in strings. */
	public static final Pattern DEFINE_PATTERN = Pattern.compile("#\\s*define\\s+", Pattern.CASE_INSENSITIVE);

	/** The '#define ' string that marks the beginning of a define directive. */
	public static final String DEFINE_DIRECTIVE_BEGIN = "#define ";

	/** The name of the macro. Never <code>null</code>. */
	public final String macroName;

	/** The replacement list, i.e. the text the macro is expanded to. */
	public final List<IToken> replacementList;

	/** Whether this is function macro. */
	public final boolean isFunctionMacro;

	/** The list of parameter names in the order of their appearance in the macro call or definition. */
	public final UnmodifiableList<String> parameterNames;

	/**
	 * Whether the final parameter is variadic, i.e. whether this macro can be called with any number of arguments.
	 */
	public final boolean hasVariadicParameter;

	/** The location in the translation unit where this macro was defined. */
	public final TextRegionLocation macroDeclarationLocation;

	/**
	 * Creates a new {@link MacroDefinition} instance.
	 * 
	 * @param macroName
	 *            The name of the macro.
	 * @param replacementListText
	 *            The text of the replacement list.
	 * @param isFunctionMacro
	 *            Whether this is a function-like macro.
	 * @param parameterNames
	 *            The parameter names of the macro.
	 * @param hasVariadicParameter
	 *            Whether the last parameter is variadic, i.e. whether this macro can be called with an arbitrary number
	 *            of arguments.
	 * @param macroDeclarationLocation
	 *            The location in the translation unit where this macro is defined.
	 * @see #macroDeclarationLocation
	 */
	private MacroDefinition(String macroName, String replacementListText, boolean isFunctionMacro,
			List<String> parameterNames, boolean hasVariadicParameter, TextRegionLocation macroDeclarationLocation) {

		this.macroName = Objects.requireNonNull(macroName);
		this.replacementList = scanAndFixStringificationTokens(replacementListText, parameterNames);
		this.isFunctionMacro = isFunctionMacro;
		this.parameterNames = CollectionUtils.asUnmodifiable(parameterNames);
		this.hasVariadicParameter = hasVariadicParameter;
		this.macroDeclarationLocation = macroDeclarationLocation;
	}

	/** Scans the given string and also fixes weirdly scanned stringification tokens. */
	private static List<IToken> scanAndFixStringificationTokens(String replacementList, List<String> parameterNames) {
		// An empty replacement text yields an immutable empty list without scanning.
		if (replacementList.isEmpty()) {
			return Collections.emptyList();
		}

		List<IToken> replacementTokens = new ArrayList<>();
		replacementList = removeMultilineCommentsAfterStringificationHash(replacementList);
		for (IToken token : ScannerUtils.getTokens(replacementList, ELanguage.CPP, CPreprocessor.MACRO_ORIGIN)) {
			if (isStringificationToken(token, parameterNames)) {
				replacementTokens.addAll(fixStringificationScanning(token, parameterNames));
			} else {
				replacementTokens.add(token);
			}
		}
		return replacementTokens;
	}

	/** Removes C comments that occur immediately after a single '#' character. Returns the fixed text. */
	private static String removeMultilineCommentsAfterStringificationHash(String replacementList) {
		String result = replacementList;

		// The loop bound is re-read on each pass because the text shrinks as comments are removed.
		for (int i = 0; i < result.length(); i++) {
			if (result.charAt(i) == '#' && result.length() > i + 4 && !result.startsWith("##", i)) {
				String remainderText = result.substring(skipMultilineCommentsAndWhitespace(result, i + 1));
				// A space is kept between the two '#' so they do not join into the '##' pasting
				// operator.
				if (remainderText.startsWith("#")) {
					result = result.substring(0, i + 1) + " " + remainderText;
				} else {
					result = result.substring(0, i + 1) + remainderText;
				}
			}
		}

		return result;
	}

	/**
	 * Parses the given text into the corresponding {@link MacroDefinition}.
	 *
	 * @param macroDefinition
	 *            The text that represents a single macro definition.
	 * @param location
	 *            The location in the file where the macro is defined.
	 */
	public static MacroDefinition parseMacroDefinition(String macroDefinition, TextRegionLocation location) {
		try {
			// Line continuations (backslash plus newline) and tabs become single spaces. A tab
			// keeps its length, but a continuation shortens the text by one character. All later
			// token offsets refer to this normalised text.
			macroDefinition = macroDefinition.trim().replaceAll("\\\\\n|\t", " ");
			List<IToken> definitionTokens = CPreprocessingUtils.scanMacroContent(macroDefinition);
			List<IToken> definitionTokensWithoutComments = CollectionUtils.filter(definitionTokens,
					PredicateUtils.not(TokenUtils::isCommentToken));

			IToken macroNameToken = definitionTokensWithoutComments.get(0);
			if (definitionTokensWithoutComments.size() == 1) {
				// macro definition consists only of macro name
				return new MacroDefinition(macroNameToken.getText(), "", false, Collections.emptyList(), false,
						location);
			}

			// check if function macro
			boolean isFunctionMacro = definitionTokensWithoutComments.get(1).getType() == ETokenType.LPAREN
					&& definitionTokensWithoutComments.get(1).getOffset() == macroNameToken.getEndOffset() + 1;

			if (isFunctionMacro) {
				return parseFunctionMacroDefinition(macroDefinition, definitionTokensWithoutComments, location);
			} else {
				return parseObjectMacro(definitionTokens, definitionTokensWithoutComments, location);
			}
		} catch (AssertionError e) {
			throw new AssertionError("Error while parsing macro: " + macroDefinition, e);
		}
	}

	/** parses the object macro definition */
	private static MacroDefinition parseObjectMacro(List<IToken> definitionTokens,
			List<IToken> definitionTokensWithoutComments, TextRegionLocation location) {
		int replacementListStartIndex = 1;
		List<IToken> replacementList = Collections.emptyList();
		if (replacementListStartIndex < definitionTokensWithoutComments.size()) {
			// The body runs from the first non-comment token after the name to the end. Comments
			// before the body are dropped, while comments inside it are kept.
			replacementList = definitionTokens.subList(
					definitionTokens.indexOf(definitionTokensWithoutComments.get(replacementListStartIndex)),
					definitionTokens.size());
		}

		IToken macroNameToken = definitionTokensWithoutComments.get(0);
		return new MacroDefinition(macroNameToken.getText(), rebuildTextFromTokens(replacementList), false,
				Collections.emptyList(), false, location);
	}

	/** parses the function macro definition */
	private static MacroDefinition parseFunctionMacroDefinition(String definitionText,
			List<IToken> definitionTokensWithoutComments, TextRegionLocation location) {
		// The search starts at index 2, just after the '(' at index 1.
		int parameterListEndIndex = TokenStreamUtils.findMatchingClosingToken(definitionTokensWithoutComments, 2,
				ETokenType.LPAREN, ETokenType.RPAREN);
		CCSMAssert.isTrue(parameterListEndIndex > 0, "Did not find closing parenthesis in function macro definition.");
		String replacementList = "";
		// The body is cut from the raw text rather than from the tokens, so comments and spacing
		// survive until it is rescanned. This relies on the offsets belonging to the same
		// normalised text.
		replacementList = definitionText
				.substring(definitionTokensWithoutComments.get(parameterListEndIndex).getOffset() + 1);
		Pair<List<String>, Boolean> parameterInfo = parseParameterList(
				definitionTokensWithoutComments.subList(2, parameterListEndIndex));
		List<String> parameterNames = parameterInfo.getFirst();
		boolean hasVariadicParameter = parameterInfo.getSecond();
		IToken macroNameToken = definitionTokensWithoutComments.get(0);
		return new MacroDefinition(macroNameToken.getText(), replacementList, true, parameterNames, hasVariadicParameter,
				location);
	}

	/**
	 * Parses a given parameter list and returns a list of parameter names and whether the last parameter is variadic,
	 * i.e. whether this macro can be called with an arbitrary number of arguments.
	 */
	private static Pair<List<String>, Boolean> parseParameterList(List<IToken> parameterList) {

		boolean hasVariadicParameter = false;
		// The list is split only on top-level commas, and each parameter's tokens are joined into
		// one name.
		List<String> parameterNames = CollectionUtils.map(TokenStreamUtils.splitWithNesting(parameterList,
				ETokenType.COMMA, ETokenType.LPAREN, ETokenType.RPAREN), TokenStreamTextUtils::concatTokenTexts);

		// Empty entries are dropped, so "F()" ends up with no parameters.
		parameterNames.removeIf(String::isEmpty);

		// For example, "(a, rest...)" gives [a, rest], and "(a, ...)" gives [a, __VA_ARGS__]. Both
		// are marked variadic.
		if (!parameterNames.isEmpty() && CollectionUtils.getLast(parameterNames).endsWith("...")) {
			hasVariadicParameter = true;
			String variadicParameterName = CollectionUtils.getLast(parameterNames);
			if (variadicParameterName.equals("...")) {
				// If the last parameter (named "...") starts a macro
				// parameter, '__VA_ARGS__' is used to refer to it in the
				// macro body
				parameterNames.set(parameterNames.size() - 1, "__VA_ARGS__");
			} else {
				parameterNames.set(parameterNames.size() - 1,
						variadicParameterName.substring(0, variadicParameterName.length() - 3));
			}
		}

		return new Pair<>(parameterNames, hasVariadicParameter);
	}

	/**
	 * Returns <code>true</code> if the given token in a macro replacement list is a stringification operator.
	 * 
	 * @param token
	 *            A token within a replacement list of a macro.
	 * @param parameterNames
	 *            The parameter names of the macro the {@link IToken} is a part of. Must be ordered as the parameters
	 *            appear in the macro's definition.
	 */
	public static boolean isStringificationToken(IToken token, List<String> parameterNames) {
		String tokenText = token.getText();
		// A lone "#", a "##" and non-'#' tokens are never stringification. The scanner lexes '#'
		// together with the following text into one token.
		if (!tokenText.startsWith("#") || tokenText.startsWith("##") || tokenText.length() <= 1) {
			// String '#' and token pasting '##' operator are lexed into
			// a single token by our scanner
			return false;
		}

		tokenText = tokenText.substring(1).trim();

		// A token counts only if the text after '#' is a whole parameter name. With the parameter
		// "a", "#a" and "#a)" match, but "#ab" does not.
		for (String parameterName : parameterNames) {
			if (tokenText.startsWith(parameterName)) {
				if (tokenText.length() == parameterName.length()) {
					return true;
				}
				char nextChar = tokenText.charAt(parameterName.length());
				if (!(Character.isLetter(nextChar) || Character.isDigit(nextChar) || nextChar == '_')) {
					// check whether it may be a invalid macro call
					// inside the stringification token, e.g. #abc(arg1, arg2)
					return true;
				}
			}
		}

		return false;
	}

	/** Assumes that we are currently in the text of a token. */
	private static int skipMultilineCommentsAndWhitespace(String tokenText, int startIndex) {
		int currentIndex = startIndex;
		currentIndex = findNextNonWhitespaceIndex(tokenText, currentIndex);

		// Consecutive block comments separated by whitespace are all skipped.
		while (tokenText.startsWith("/*", currentIndex)) {
			int indexOfCommentClosing = tokenText.indexOf("*/", currentIndex + 2);
			if (indexOfCommentClosing == -1) {
				// weird; just skip nothing
				return currentIndex;
			}

			currentIndex = indexOfCommentClosing + 2;
			currentIndex = findNextNonWhitespaceIndex(tokenText, currentIndex);
		}
		currentIndex = findNextNonWhitespaceIndex(tokenText, currentIndex);
		return currentIndex;

	}

	/**
	 * Returns the next index of the input string starting from {@code start} that is not any form of whitespace
	 * according to {@link Character#isWhitespace(char)}
	 */
	private static int findNextNonWhitespaceIndex(String tokenText, int start) {
		int currentIndex = start;
		while (tokenText.length() > currentIndex && Character.isWhitespace(tokenText.charAt(currentIndex))) {
			currentIndex++;
		}
		return currentIndex;
	}

	/**
	 * Splits a stringification token that was scanned together with subsequent text into the stringification token
	 * itself and the tokens of the remaining text.
	 */
	private static List<? extends IToken> fixStringificationScanning(IToken token, List<String> parameterNames) {
		List<IToken> result = new ArrayList<>();
		// This is a worklist: the rest of a split token is rescanned and checked again, because it
		// may contain another stringification token.
		Deque<IToken> tokensToFix = new ArrayDeque<>(Collections.singletonList(token));
		while (!tokensToFix.isEmpty()) {
			IToken currentToken = tokensToFix.poll();
			if (!isStringificationToken(currentToken, parameterNames)) {
				result.add(currentToken);
				continue;
			}

			String text = currentToken.getText();
			int indexOfNonWhitespace = 1;
			// Only plain spaces are skipped, since tabs were already turned into spaces during
			// parsing.
			while (indexOfNonWhitespace < text.length() && text.charAt(indexOfNonWhitespace) == ' ') {
				indexOfNonWhitespace++;
			}
			// For example, in "#  x)" the operand starts at 3, and the match in "x)" is at 1,
			// giving 4. The token splits into "#  x" and ")".
			int indexOfNonIdentifierChar = StringUtils.indexOfMatch(text.substring(indexOfNonWhitespace),
					NO_CPP_IDENTIFIER_CHAR_PATTERN)
					+ indexOfNonWhitespace;
			// indexOfMatch returned -1, so the whole token is already a bare stringification token
			// and is kept unchanged.
			if (indexOfNonIdentifierChar < indexOfNonWhitespace) {
				result.add(currentToken);
				continue;
			}
			result.add(CPreprocessingUtils.scanMacroContent(text.substring(0, indexOfNonIdentifierChar)).get(0));
			CPreprocessingUtils.scanMacroContent(text.substring(indexOfNonIdentifierChar)).forEach(tokensToFix::add);
		}
		return result;
	}

	/**
	 * Returns the names of the parameters that occur in the replacement list of this {@link MacroDefinition} and thus
	 * require expansion.
	 */
	public List<String> getParametersThatRequireExpansion() {
		// Only tokens whose whole text equals a parameter are counted, so an operand seen only as
		// "#x" is not listed. Names appear in order of first use.
		return replacementList.stream().map(IToken::getText).filter(parameterNames::contains).distinct()
				.collect(Collectors.toList());
	}

	@Override
	public String toString() {
		if (isFunctionMacro) {
			String parameterList = "";
			for (int i = 0; i < parameterNames.size(); i++) {
				if (i != 0) {
					parameterList += ", ";
				}
				String parameter = parameterNames.get(i);
				boolean isLastAndVariadicParameter = hasVariadicParameter && i == parameterNames.size() - 1;

				// This reverses the parameter parsing, so "__VA_ARGS__" prints as "..." and a
				// named variadic parameter gets "..." appended.
				if (isLastAndVariadicParameter && parameter.equals("__VA_ARGS__")) {
					parameterList += "...";
				} else if (isLastAndVariadicParameter) {
					parameterList += parameter + "...";
				} else {
					parameterList += parameter;
				}
			}
			return "#define " + macroName + "(" + parameterList + ") " + rebuildTextFromTokens(replacementList);
		} else {
			return "#define " + macroName + " " + rebuildTextFromTokens(replacementList);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		MacroDefinition that = (MacroDefinition) o;
		// The location takes part in equality, so the same macro defined in two places gives
		// unequal instances.
		return isFunctionMacro == that.isFunctionMacro && hasVariadicParameter == that.hasVariadicParameter
				&& macroName.equals(that.macroName) && replacementList.equals(that.replacementList)
				&& parameterNames.equals(that.parameterNames)
				&& Objects.equals(macroDeclarationLocation, that.macroDeclarationLocation);
	}

	@Override
	public int hashCode() {
		return Objects.hash(macroName, replacementList, isFunctionMacro, parameterNames, hasVariadicParameter,
				macroDeclarationLocation);
	}

	/**
	 * Be aware that this method should be used with caution as the exactness of the text depends on the tokens. Use only
	 * for messages and look aids.
	 */
	public static String rebuildTextFromTokens(List<IToken> tokens) {
		if (tokens.isEmpty()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		int startOffset = tokens.get(0).getOffset();
		for (IToken token : tokens) {
			// Gaps between token offsets become spaces measured from the first token. For example,
			// "a" at 5 and "+" at 7 give "a +". Newlines in gaps become spaces, and overlapping
			// offsets add no padding.
			if (startOffset + text.length() < token.getOffset()) {
				text.append(StringUtils.repeat(" ", token.getOffset() - (text.length() + startOffset)));
			}
			text.append(token.getText());
		}
		return text.toString();
	}
}
