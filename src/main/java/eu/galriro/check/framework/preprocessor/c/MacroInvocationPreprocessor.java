package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.preprocessor.c.CPreprocessor.FilePreprocessorContext;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.IncludedFilesContext;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.PreprocessorException;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.PreprocessorUsageInformation;
import eu.galriro.check.framework.preprocessor.c.CompilerDefinedMacroSupplier.CompilerDefinedMacroNames;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.PatternSyntaxException;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.IdentityHashSet;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.collections.PairList;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Preprocessor for macro invocations.
 */
public class MacroInvocationPreprocessor {

	/**
	 * Class to keep track of 'disabled' or 'painted blue' state of tokens
	 * according to the process described in section 6.10.3.4 of
	 * https://www.open-std.org/jtc1/sc22/wg14/www/docs/n1256.pdf.
	 */
	static class TokenDisablingContext {

		/**
		 * We put macro names on the stack when we start expanding the macro.
		 * Afterwards, we try to match macro names with the contents of the
		 * stack. If a macro name is contained in the stack, it is disabled. If
		 * a token holding disabling information is already painted blue, it
		 * will not be considered again.
		 */
		private final ArrayDeque<String> expandingMacroNameStack = new ArrayDeque<>();

		private final IdentityHashSet<IToken> bluePaintedTokens = new IdentityHashSet<>();

		private void pushDisabledMacroName(String currentMacroName) {
			expandingMacroNameStack.push(currentMacroName);
		}

		private boolean isInCurrentStack(IToken token) {
			return expandingMacroNameStack.contains(token.getText());
		}

		private void popDisabledMacroName() {
			expandingMacroNameStack.pop();
		}

		public boolean isPaintedBlue(IToken token) {
			return bluePaintedTokens.contains(token);
		}

		private void paintBlue(IToken token) {
			bluePaintedTokens.add(token);
		}

		public String getExpandingMacroNameStackAsString() {
			return expandingMacroNameStack.toString();
		}
	}

	private final MacroExpansionStepsLogger expansionStepsLogger;

	public MacroInvocationPreprocessor(MacroExpansionStepsLogger expansionStepsLogger) {
		this.expansionStepsLogger = expansionStepsLogger;
	}

	/**
	 * Expands the macro which is found at the specified index.
	 * 
	 * @param tokenIndex
	 *            The index of the macro to expand.
	 * @param fileTokens
	 *            Original token list.
	 * @param definition
	 *            The definition of this macro.
	 * @param context
	 *            Context for the current preprocessed file including the
	 *            current line number and a parser to extract compiler defined
	 *            macros.
	 * @param includedFiles
	 *            Context which is used to determine whether or not macros are
	 *            considered defined at the current point, depending on which
	 *            files are included.
	 */
	/* package */ PreprocessorTokenReplacement expandTopLevelMacroInvocation(int tokenIndex, List<IToken> fileTokens,
			MacroDefinition definition, FilePreprocessorContext context, IncludedFilesContext includedFiles)
			throws PreprocessorException {

		List<IToken> macroCallTokens = determineMacroCallTokens(tokenIndex, fileTokens, definition.isFunctionMacro,
				Collections.emptyList());
		if (!macroCallTokens.isEmpty()) {
			// use the line of the last token of the macro call
			context.setLineNumber(CollectionUtils.getLast(macroCallTokens).getLineNumber());
		}

		return expandMacro(tokenIndex, fileTokens, Collections.emptyList(), definition, context,
				new TokenDisablingContext(), includedFiles);
	}

	/**
	 * Expands the macro invocation, if it is currently expandable.
	 * 
	 * @param tokenIndex
	 *            The Index of the macro token to expand.
	 * @param tokens
	 *            Token stream without comments (only containing non-whitespace
	 *            tokens).
	 * @param successorTokens
	 *            List of all following tokens.
	 * @param currentMacro
	 *            References the definition of this macro.
	 * @param context
	 *            Context for the current preprocessed file including the
	 *            current line number and a parser to extract compiler defined
	 *            macros.
	 * @param tokenDisablingContext
	 *            Contains the current state of disabled tokens and macros
	 * @param includedFiles
	 *            Context which is used to determine whether or not macros are
	 *            considered defined at the current point, depending on which
	 *            files are included.
	 */
	private PreprocessorTokenReplacement expandMacro(int tokenIndex, List<IToken> tokens, List<IToken> successorTokens,
			MacroDefinition currentMacro, FilePreprocessorContext context, TokenDisablingContext tokenDisablingContext,
			IncludedFilesContext includedFiles) throws PreprocessorException {
		CCSMAssert.isTrue(currentMacro.macroName.equals(tokens.get(tokenIndex).getText()),
				() -> "macro name " + currentMacro.macroName + " must match current token "
						+ tokens.get(tokenIndex).getText());

		List<IToken> macroCallTokens = determineMacroCallTokens(tokenIndex, tokens, currentMacro.isFunctionMacro,
				successorTokens);

		if (currentMacro.isFunctionMacro && macroCallTokens.size() == 1) {
			return null;
		}

		int numUsedSuccessorTokens = 0;
		if (tokens.size() > tokenIndex + macroCallTokens.size()) {
			successorTokens = CPreprocessingUtils
					.concat(tokens.subList(tokenIndex + macroCallTokens.size(), tokens.size()), successorTokens);
		} else {
			// we consumed all of the successors
			numUsedSuccessorTokens = macroCallTokens.size() - (tokens.size() - tokenIndex);
		}

		PreprocessorUsageInformation preprocessorUsageInformation = new PreprocessorUsageInformation();
		preprocessorUsageInformation.addMacroContentDependencyOn(currentMacro);

		expansionStepsLogger.logStatusMessage(macroCallTokens, successorTokens, "[begin] macro invocation",
				tokenDisablingContext);
		expansionStepsLogger.logStatusMessage(Collections.emptyList(),
				() -> "Disabling Context: " + StringUtils.concat(tokenDisablingContext.expandingMacroNameStack, ", "),
				tokenDisablingContext);

		if (macroCallTokens.isEmpty()) {
			return null;
		}

		expansionStepsLogger.logStatusMessage("macro definition", currentMacro::toString);

		PairList<String, List<IToken>> originalArguments = extractArgumentsFromCall(currentMacro, macroCallTokens);
		PairList<String, List<IToken>> expandedArguments = expandArguments(currentMacro, context, tokenDisablingContext,
				includedFiles, preprocessorUsageInformation, originalArguments);

		List<IToken> macroExpansion = new ArrayList<>(currentMacro.replacementList);
		stringifyParametersInPlace(macroExpansion, originalArguments);
		expansionStepsLogger.logStatusMessage(macroExpansion, "1. after stringification", tokenDisablingContext);

		macroExpansion = evaluateMelnevoSpecialMacros(macroExpansion, expandedArguments, currentMacro, context);
		macroExpansion = replaceParameterNamesWithArguments(macroExpansion, originalArguments, expandedArguments,
				currentMacro);
		expansionStepsLogger.logStatusMessage(macroExpansion, "2. after parameter insertion", tokenDisablingContext);

		concatenateTokensInPlace(macroExpansion);
		expansionStepsLogger.logStatusMessage(macroExpansion, "3. after concatenation", tokenDisablingContext);

		tokenDisablingContext.pushDisabledMacroName(currentMacro.macroName);

		Pair<List<IToken>, Integer> result = expandMacrosInTokenList(macroExpansion,
				successorTokens.subList(numUsedSuccessorTokens, successorTokens.size()), context, tokenDisablingContext,
				preprocessorUsageInformation, includedFiles);

		if (currentMacro.macroName.equals(tokenDisablingContext.expandingMacroNameStack.peek())) {
			tokenDisablingContext.popDisabledMacroName();
		}

		expansionStepsLogger.logStatusMessage(result.getFirst(), "4. after rescan ", tokenDisablingContext);

		return new PreprocessorTokenReplacement(result.getFirst(), tokenIndex,
				tokenIndex + macroCallTokens.size() + result.getSecond(), preprocessorUsageInformation);
	}

	/**
	 * Evaluates Melnevo compiler detected macros. For Melnevo specific
	 * macros, this needs to be performed before the parameter's are replaced.
	 *
	 * @param context
	 *            Context for the current preprocessed file including the
	 *            current line number and a parser to extract compiler defined
	 *            macros.
	 */
	private static List<IToken> evaluateMelnevoSpecialMacros(List<IToken> macroExpansion,
			PairList<String, List<IToken>> expandedArguments, MacroDefinition currentMacro,
			FilePreprocessorContext context) {
		// this needs to be performed before parameters are replaced
		if (CompilerDefinedMacroNames.MELNEVO_FILE.macroDefinition.equals(currentMacro)
				&& !expandedArguments.getSecondList().isEmpty()
				&& !expandedArguments.getSecondList().get(0).isEmpty()
				&& !expandedArguments.getSecondList().get(0).get(0).getText().isEmpty()) {
			IToken regexParameterToken = expandedArguments.getSecondList().get(0).get(0);
			String regexParameter = StringUtils.removeDoubleQuotes(regexParameterToken.getText());
			try {
				if (context.uniformPath.matches(regexParameter)) {
					return ScannerUtils.getTokens("1", regexParameterToken.getLanguage());
				}
				return ScannerUtils.getTokens("0", regexParameterToken.getLanguage());
			} catch (PatternSyntaxException e) {
				throw new PatternSyntaxException(
						"Could not parse argument to " + CompilerDefinedMacroNames.MELNEVO_FILE + " as java regex:\n"
								+ e.getMessage(),
						e.getPattern(), e.getIndex());
			}
		}
		return macroExpansion;
	}

	/**
	 * @param context
	 *            Context for the current preprocessed file including the
	 *            current line number and a parser to extract compiler defined
	 *            macros.
	 * @param tokenDisablingContext
	 *            Contains the current state of disabled tokens and macros
	 * @param includedFiles
	 *            Context which is used to determine whether or not macros are
	 *            considered defined at the current point, depending on which
	 *            files are included.
	 */
	private PairList<String, List<IToken>> expandArguments(MacroDefinition currentMacro, FilePreprocessorContext context,
			TokenDisablingContext tokenDisablingContext, IncludedFilesContext includedFiles,
			PreprocessorUsageInformation preprocessorUsageInformation, PairList<String, List<IToken>> arguments)
			throws PreprocessorException {

		PairList<String, List<IToken>> expandedParameterValues = new PairList<>(arguments.size());

		for (String parameterName : currentMacro.getParametersThatRequireExpansion()) {
			List<IToken> argument = arguments.getSecond(arguments.indexOfFirst(parameterName).get());

			expansionStepsLogger.incrementNestingDepth();
			expandedParameterValues.add(parameterName,
					expandMacrosInTokenList(argument, Collections.emptyList(), context, tokenDisablingContext,
							preprocessorUsageInformation, includedFiles).getFirst());
			expansionStepsLogger.decrementNestingDepth();
		}

		return expandedParameterValues;
	}

	/**
	 * Expands all macros in the given tokens once. The given macro expansion
	 * must be already substituted with all function macro arguments.
	 * 
	 * @param tokens
	 *            The list of tokens to expand macros in.
	 * @param successorTokens
	 *            List of all following tokens, including macro invocations.
	 * @param context
	 *            Context for the current preprocessed file including the
	 *            current line number and a parser to extract compiler defined
	 *            macros.
	 * @param tokenDisablingContext
	 *            Contains the current state of disabled tokens and macros
	 * @param preprocessorUsageInformation
	 *            Gets updated with information about actually used macros and
	 *            directives of this preprocessor run.
	 * @param includedFiles
	 *            Context which is used to determine whether or not macros are
	 *            considered defined at the current point, depending on which
	 *            files are included.
	 * 
	 * @return Filtered list of tokens representing the result of the expanded
	 *         macro.
	 */
	public Pair<List<IToken>, Integer> expandMacrosInTokenList(List<IToken> tokens, List<IToken> successorTokens,
			FilePreprocessorContext context, TokenDisablingContext tokenDisablingContext,
			PreprocessorUsageInformation preprocessorUsageInformation, IncludedFilesContext includedFiles)
			throws PreprocessorException {

		if (tokens.isEmpty()) {
			return Pair.createPair(Collections.emptyList(), 0);
		}

		List<IToken> result = new ArrayList<>();
		int numUsedSuccessorTokens = 0;

		for (int i = 0; i < tokens.size(); i++) {
			IToken currentToken = tokens.get(i);
			if (currentToken.getType() == ETokenType.PREPROCESSOR_DIRECTIVE
					&& CPreprocessor.isPragmaDirectiveToken(currentToken)) {
				// Skip over #pragma directives here.
				continue;
			}

			PreprocessorTokenReplacement replacement = computeReplacementForCurrentToken(tokens, i, successorTokens,
					context, tokenDisablingContext, includedFiles);
			if (replacement == null || replacement.countReplacedTokens() == 0) {
				result.add(tokens.get(i));
				continue;
			}

			preprocessorUsageInformation.addFrom(replacement.preprocessorUsageInformation);
			numUsedSuccessorTokens = Math.max(replacement.countReplacedTokens() - (tokens.size() - i), 0);

			result.addAll(replacement.replacementTokens);
			i += replacement.countReplacedTokens() - 1;

		}

		return Pair.createPair(result, numUsedSuccessorTokens);
	}

	/**
	 * Used by {@link #expandMacrosInTokenList(List, List, FilePreprocessorContext, TokenDisablingContext, PreprocessorUsageInformation, IncludedFilesContext)}
	 * to determine a {@link PreprocessorTokenReplacement}.
	 * 
	 * @return <code>null</code> if the current token should not be replaced.
	 */
	private PreprocessorTokenReplacement computeReplacementForCurrentToken(List<IToken> tokens, int currentIndex,
			List<IToken> successorTokens, FilePreprocessorContext context, TokenDisablingContext tokenDisablingContext,
			IncludedFilesContext includedFiles) throws PreprocessorException {
		IToken currentToken = tokens.get(currentIndex);
		Optional<MacroDefinition> macro = context.findMacroDefinition(currentToken, includedFiles);
		if (!macro.isPresent()) {
			return null;
		}

		if (tokenDisablingContext.isPaintedBlue(currentToken)) {
			return null;
		}

		if (tokenDisablingContext.isInCurrentStack(currentToken)) {
			IToken newToken = currentToken.newToken(currentToken.getType(), currentToken.getOffset(),
					currentToken.getLineNumber(), currentToken.getText(), currentToken.getOriginId());

			expansionStepsLogger.logStatusMessage(tokens, "Painting blue: " + newToken.getText(), tokenDisablingContext);
			tokenDisablingContext.paintBlue(newToken);
			return new PreprocessorTokenReplacement(Collections.singletonList(newToken), currentIndex, currentIndex + 1,
					new PreprocessorUsageInformation());
		} else {
			if (macro.get().isFunctionMacro && currentIndex == tokens.size() - 1) {
				if (TokenStreamUtils.startsWith(successorTokens, ETokenType.LPAREN)) {
					// the call continues in the successor tokens
					tokenDisablingContext.popDisabledMacroName();
				} else {
					// this is the last token and its a function macro without a
					// following LPAREN
					// this does not count as a macro use
					return null;
				}
			}

			expansionStepsLogger.incrementNestingDepth();
			PreprocessorTokenReplacement replacement = expandMacro(currentIndex, tokens, successorTokens, macro.get(),
					context, tokenDisablingContext, includedFiles);
			expansionStepsLogger.decrementNestingDepth();

			return replacement;
		}
	}

	/**
	 * Iterates over the macro content and concatenates tokens which are merged
	 * through a {@link ETokenType#CONCATENATION} (i.e. ##). The operation is
	 * performed in place.
	 */
	private static void concatenateTokensInPlace(List<IToken> macroContent) {

		for (int i = 0; i < macroContent.size(); i++) {
			if (i + 1 < macroContent.size() && macroContent.get(i + 1).getType() == ETokenType.CONCATENATION) {

				IToken current = macroContent.get(i);

				if (hasTypeAndText(macroContent.get(i), ETokenType.ILLEGAL_CHARACTER, "#")
						&& i + 2 < macroContent.size()
						&& hasTypeAndText(macroContent.get(i + 2), ETokenType.ILLEGAL_CHARACTER, "#")) {

					// if both surrounding tokens are a '#' token, we keep a
					// single merged '##' token.
					macroContent.remove(i + 2);
					macroContent.remove(i + 1);
					macroContent
							.set(i, current.newToken(ETokenType.IDENTIFIER, current.getOffset(),
									current.getLineNumber(), "##", current.getOriginId()));
				} else if (macroContent.get(i).getType() == ETokenType.IDENTIFIER && i + 2 < macroContent.size()) {

					if (macroContent.get(i + 2).getType() == ETokenType.CONCATENATION) {
						// we need to support nesting of the '##'.
						macroContent.remove(i + 1);
						// go one back, so the next time the current token gets
						// moved forward one more time.
						i--;
					} else {
						// concatenate identifier and next token.
						String concatenatedTokenText = macroContent.get(i).getText() + macroContent.get(i + 2).getText();

						macroContent.remove(i + 2);
						macroContent.remove(i + 1);

						List<IToken> scanned = CPreprocessingUtils.scanMacroContent(concatenatedTokenText);
						if (scanned.size() > 1 || scanned.get(0).getType() == ETokenType.CONCATENATION) {
							// results in more than one token
							macroContent.set(i,
									current.newToken(ETokenType.IDENTIFIER, current.getOffset(),
											current.getLineNumber(), concatenatedTokenText, current.getOriginId()));
						} else {
							macroContent.set(i, scanned.get(0));
						}
						i--;
					}

				} else {
					macroContent.remove(i + 1);
				}
			}
		}

		// remove '##' as it is invalid in current positions.
		macroContent.removeIf(token -> token.getType() == ETokenType.CONCATENATION);
	}

	private static boolean hasTypeAndText(List<IToken> tokenList, int listIndex, ETokenType expectedTokenType,
			String expectedText) {
		if (listIndex < tokenList.size()) {
			IToken token = tokenList.get(listIndex);
			if (token.getType() == expectedTokenType && token.getText().equals(expectedText)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasTypeAndText(IToken token, ETokenType expectedTokenType, String expectedText) {
		if (token.getType() == expectedTokenType && token.getText().equals(expectedText)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the macro content with all parameter references replaced by their
	 * argument's values. Returns a separate list, because tokens of arbitrary
	 * length may be inserted here.
	 * 
	 * @param macroContent
	 *            the list of tokens used in this macro.
	 * @param currentMacro
	 *            The definition of this macro.
	 */
	private static List<IToken> replaceParameterNamesWithArguments(List<IToken> macroContent,
			PairList<String, List<IToken>> originalArguments, PairList<String, List<IToken>> expandedArguments,
			MacroDefinition currentMacro) {

		Map<String, List<IToken>> originalArgumentsMap = originalArguments.toMap();
		Map<String, List<IToken>> expandedArgumentsMap = expandedArguments.toMap();
		List<IToken> result = new ArrayList<>();

		for (int i = 0; i < macroContent.size(); i++) {
			IToken currentToken = macroContent.get(i);

			if (expandedArgumentsMap.containsKey(currentToken.getText())) {
				if (currentMacro.hasVariadicParameter && previousTokenIs(i, macroContent, ETokenType.CONCATENATION)
						&& previousTokenIs(i - 1, macroContent, ETokenType.COMMA)
						&& CollectionUtils.getLast(currentMacro.parameterNames).equals(currentToken.getText())
						&& expandedArgumentsMap.get(currentToken.getText()).isEmpty()) {
					// for a GCC variadic macro any ',##_VA_ARG_' on an empty
					// variadic argument is removed.
					result = result.subList(0, result.size() - 2);
				} else if (nextTokenIs(i, macroContent, ETokenType.CONCATENATION)
						|| previousTokenIs(i, macroContent, ETokenType.CONCATENATION)) {
					// original
					result.addAll(originalArgumentsMap.get(currentToken.getText()));
				} else {
					// expanded
					result.addAll(expandedArgumentsMap.get(currentToken.getText()));
				}
			} else {
				result.add(currentToken);
			}
		}

		return result;
	}

	private static boolean previousTokenIs(int currentIndex, List<IToken> tokens, ETokenType type) {
		if (currentIndex > 0 && tokens.get(currentIndex - 1).getType() == type) {
			return true;
		}
		return false;
	}

	private static boolean nextTokenIs(int currentIndex, List<IToken> tokens, ETokenType type) {
		if (currentIndex + 1 < tokens.size() && tokens.get(currentIndex + 1).getType() == type) {
			return true;
		}
		return false;
	}

	/**
	 * Stringifies all parameter references used in this macro if they are
	 * preceded with a '#' (e.g. '#x').
	 * 
	 * @param macroContent
	 *            the list of tokens used in this macro.
	 * @param parameters
	 *            The unexpanded arguments of the current macro call.
	 */
	private static void stringifyParametersInPlace(List<IToken> macroContent,
			PairList<String, List<IToken>> parameters) {
		List<String> parameterNames = parameters.getFirstList();

		for (int i = 0; i < macroContent.size(); i++) {
			IToken currentToken = macroContent.get(i);

			if (MacroDefinition.isStringificationToken(currentToken, parameterNames)) {
				String parameterName = StringUtils.stripPrefix(currentToken.getText(), "#").trim();
				Optional<Integer> argumentIndex = parameters.indexOfFirst(parameterName);
				if (argumentIndex.isPresent()) {
					List<IToken> argumentTokens = parameters.getSecond(argumentIndex.get());
					if (argumentTokens.isEmpty()) {
						macroContent.set(i, CPreprocessingUtils.scanMacroContent("\"\"").get(0));
						continue;
					}

					String stringifiedArgument = '"' + stringifyArgumentTokens(argumentTokens) + '"';
					macroContent.set(i, CPreprocessingUtils.scanMacroContent(stringifiedArgument).get(0));
				}
			}
		}
	}

	/**
	 * Stringifies the argument. It escapes '\' and '"' in literals, keeps
	 * escaped backslashes and '\n', and separates the tokens with a single
	 * space.
	 * 
	 * @param argumentTokens
	 *            The token list which to stringify.
	 * @return A String containing the stringification of the argument's tokens.
	 */
	private static String stringifyArgumentTokens(List<IToken> argumentTokens) {

		ArrayList<String> stringifiedParts = new ArrayList<>();
		for (int j = 0; j < argumentTokens.size(); j++) {
			IToken token = argumentTokens.get(j);

			if (token.getType() == ETokenType.PREPROCESSOR_DIRECTIVE
					&& CPreprocessor.isPragmaDirectiveToken(token)) {
				// Skip over #pragma directives here. Note that they might
				// actually appear in a stringification operation.
				continue;
			}

			if (hasTypeAndText(token, ETokenType.ILLEGAL_CHARACTER, "\\")) {
				// '\' followed by '\' or 'n' is kept as escape sequence
				if (hasTypeAndText(argumentTokens, j + 1, ETokenType.ILLEGAL_CHARACTER, "\\")) {
					stringifiedParts.add("\\\\");
					j++;
				} else if (hasTypeAndText(argumentTokens, j + 1, ETokenType.IDENTIFIER, "n")) {
					stringifiedParts.add("\\n");
					j++;
				}
			} else if (token.getType().isLiteral()) {
				// use double backslashes for escaped backslashes ('\' -> '\\')
				// and then for escaped quote chars ('"' -> '\"') in this order
				// this is important
				stringifiedParts
						.add(StringUtils.escapeChars(token.getText(),
								CollectionUtils.asMap(Pair.createPair("\\", "\\\\"), Pair.createPair("\"", "\\\""))));
			} else {
				stringifiedParts.add(token.getText());
			}
		}

		return StringUtils.concat(stringifiedParts, " ");
	}

	/**
	 * Returns a pair list from argument names to their (unexpanded) values. If
	 * the number of arguments does not match the number of parameters, an
	 * exception is thrown. For the last parameter which is the variadic
	 * argument a missing argument counts as an empty argument.
	 * 
	 * @param macro
	 *            The macro which is used for the current macro call.
	 * @param macroCallTokens
	 *            The arguments and removed tokens for the current macro call.
	 */
	private static PairList<String, List<IToken>> extractArgumentsFromCall(MacroDefinition macro,
			List<IToken> macroCallTokens) throws PreprocessorException {
		List<IToken> argumentList = TokenStreamUtils.tokensBetweenWithNesting(macroCallTokens, ETokenType.LPAREN,
				ETokenType.RPAREN);
		List<List<IToken>> arguments = splitArgumentList(argumentList, macro);

		PairList<String, List<IToken>> mappedArguments = new PairList<>();

		if (!macro.hasVariadicParameter && arguments.size() > macro.parameterNames.size()) {
			throw new PreprocessorException(
					"macro \"" + macro.macroName + "\" passed " + arguments.size() + " arguments, but takes just "
							+ macro.parameterNames.size());
		}

		for (int i = 0; i < macro.parameterNames.size(); i++) {
			String parameterName = macro.parameterNames.get(i);

			// last parameter which is the current one in case of a variadic
			// macro
			if (macro.hasVariadicParameter && i == macro.parameterNames.size() - 1) {
				if (i < arguments.size()) {
					List<IToken> argument = arguments.get(i);
					mappedArguments.add(parameterName, argument);
				} else {
					// for the last parameter in case of a variadic macro it
					// does not matter if the variadic parameter
					// was not given
					mappedArguments.add(parameterName, Collections.emptyList());
				}
			} else {
				if (i >= arguments.size()) {
					throw new PreprocessorException("macro \"" + macro.macroName + "\" requires "
							+ macro.parameterNames.size() + " arguments, but only " + arguments.size() + " given");
				}

				List<IToken> argument = arguments.get(i);
				mappedArguments.add(parameterName, argument);
			}
		}

		return mappedArguments;
	}

	/**
	 * Splits given list of tokens into a list of lists, one for each argument.
	 * 
	 * @param argumentList
	 *            The arguments and removed tokens for the current macro call.
	 * @param macro
	 *            The macro which is used for the current macro call.
	 * @return list of arguments for the current macro call.
	 */
	private static List<List<IToken>> splitArgumentList(List<IToken> argumentList, MacroDefinition macro) {
		List<List<IToken>> arguments = Collections.emptyList();

		if (!macro.parameterNames.isEmpty()) {
			if (macro.hasVariadicParameter) {
				arguments = TokenStreamUtils.splitWithNesting(argumentList, EnumSet.of(ETokenType.COMMA),
						Collections.singletonList(ETokenType.LPAREN), Collections.singletonList(ETokenType.RPAREN),
						macro.parameterNames.size());
			} else {
				arguments = TokenStreamUtils.splitWithNesting(argumentList, ETokenType.COMMA, ETokenType.LPAREN,
						ETokenType.RPAREN);
			}

		}

		if (arguments.isEmpty() && !macro.parameterNames.isEmpty()) {
			arguments = Collections.singletonList(Collections.emptyList());
		}
		return arguments;
	}

	/**
	 * Determines the matching list of tokens used for the current macro call.
	 * This is either the tokens coming from the macro name but if we have a
	 * function macro then we also add all additional tokens until the last
	 * closing parenthesis.
	 * 
	 * @param originalTokenIndex
	 *            The index of the macro in the original token list.
	 * @param fileTokens
	 *            The original tokens from the file this macro was used in.
	 * @param isFunctionMacro
	 *            <code>true</code> if the current macro is a function macro,
	 *            <code>false</code> otherwise.
	 * @return An {@link ArrayList} of {@link IToken}s used as a macro call.
	 */
	private static ArrayList<IToken> determineMacroCallTokens(int originalTokenIndex, List<IToken> fileTokens,
			boolean isFunctionMacro, List<IToken> successorTokens) throws PreprocessorException {
		ArrayList<IToken> macroCallTokens;
		if (isFunctionMacro) {
			macroCallTokens = determineFunctionMacroCallTokens(originalTokenIndex, fileTokens);

			if ((macroCallTokens.isEmpty() || macroCallTokens.size() == 1) && !successorTokens.isEmpty()) {
				// we did not find a LPAREN following the macro name.
				// however, a macro call might still continue in the
				// successor tokens => also consider them

				List<IToken> tokensWithSuccessors = new ArrayList<>();
				tokensWithSuccessors.addAll(fileTokens);
				tokensWithSuccessors.addAll(successorTokens);

				macroCallTokens = determineFunctionMacroCallTokens(originalTokenIndex, tokensWithSuccessors);
				if (macroCallTokens.isEmpty()) {
					return new ArrayList<>(Collections.singletonList(fileTokens.get(originalTokenIndex)));
				}
			}
		} else {
			return new ArrayList<>(Collections.singletonList(fileTokens.get(originalTokenIndex)));
		}

		if (macroCallTokens.stream().anyMatch(IfDirectivePreprocessor::isIfDirective)) {
			throw new PreprocessorException(
					"Found #if directive in macro arguments. We don't implement this GCC extension.");
		}
		return macroCallTokens;
	}

	/**
	 * Determines the tokens constituting a function macro call. This is either
	 * the macro name token alone or, if it is followed by a LPAREN, all tokens
	 * until the matching closing parenthesis.
	 * 
	 * Returns an empty list if the end of the argument list is not found.
	 * 
	 * @param fileTokens
	 *            List of tokens to check.
	 * @return The tokens making up this macro call.
	 */
	private static ArrayList<IToken> determineFunctionMacroCallTokens(int tokenIndex, List<IToken> fileTokens) {
		if (fileTokens.size() >= tokenIndex + 1
				&& TokenStreamUtils.hasTokenTypeSequence(fileTokens, tokenIndex + 1, ETokenType.LPAREN)) {
			int endIndex = TokenStreamUtils.findMatchingClosingToken(fileTokens, tokenIndex + 2, ETokenType.LPAREN,
					ETokenType.RPAREN);
			if (endIndex == -1) {
				// no closing RPAREN token found
				return new ArrayList<>();
			}
			return new ArrayList<>(fileTokens.subList(tokenIndex, endIndex + 1));
		}
		return new ArrayList<>(Collections.singletonList(fileTokens.get(tokenIndex)));
	}
}
