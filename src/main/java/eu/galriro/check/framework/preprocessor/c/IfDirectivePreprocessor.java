package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.preprocessor.c.CPreprocessor.FilePreprocessorContext;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.IncludedFilesContext;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.PreprocessorException;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.PreprocessorUsageInformation;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.cache4j.ICache;
import org.solmerio.lib.commons.cache4j.SynchronizedCache;
import org.solmerio.lib.commons.cache4j.backend.ECachingStrategy;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.error.NeverThrownRuntimeException;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

/**
 * This class is responsible for evaluating if, elif, else and endif directives.
 * <p>
 * To evaluate these directives the condition of the if-directive is passed as a javascript expression to the Rhino
 * javascript engine.
 */
public class IfDirectivePreprocessor {


	/** Cache of already evaluated condition expressions and their results. */
	private static final ICache<String, Boolean, NeverThrownRuntimeException> EXPRESSION_CACHE = new SynchronizedCache<>(
			"EXPRESSION_CACHE", IfDirectivePreprocessor::evaluateExpression, ECachingStrategy.LRU.getBackend(5000));


	private static final Pattern IF_DIRECTIVE_START_PATTERN = Pattern.compile("^#\\s*if");

	private static final Pattern ENDIF_DIRECTIVE_START_PATTERN = Pattern.compile("^#\\s*endif");

	private static final Pattern ELIF_DIRECTIVE_START_PATTERN = Pattern.compile("^#\\s*elif");

	private static final Pattern ELSE_DIRECTIVE_START_PATTERN = Pattern.compile("^#\\s*else");

	/** Map from ETokenType which has alternative representation to this alternative string representation */
	private static final Map<ETokenType, String> ALTERNATIVE_TOKEN_TEXTS = CollectionUtils.asMap(
			Pair.createPair(ETokenType.OROR, "||"),
			Pair.createPair(ETokenType.ANDAND, "&&"),
			Pair.createPair(ETokenType.NOT, "!"),
			Pair.createPair(ETokenType.COMP, "~"),
			Pair.createPair(ETokenType.NOTEQ, "!="),
			Pair.createPair(ETokenType.AND, "&"),
			Pair.createPair(ETokenType.OR, "|"),
			Pair.createPair(ETokenType.XOR, "^"),
			Pair.createPair(ETokenType.ANDEQ, "&="),
			Pair.createPair(ETokenType.OREQ, "|="),
			Pair.createPair(ETokenType.XOREQ, "^="));

	/**
	 * Pattern matching a digit followed by one to three size or signedness suffix characters (e.g. "1u", "1UL", "1ULL"). The
	 * match is replaced by the first group, i.e. the suffix is dropped.
	 */
	private static final Pattern NUMBER_WITH_SIZE_OR_SIGNEDNESS_PATTERN = Pattern.compile("([0-9a-fA-F])[uUsSlL]{1,3}");

	/** Checks if given token is beginning of an if-directive */
	protected static boolean isIfDirective(IToken token) {
		return IF_DIRECTIVE_START_PATTERN.matcher(token.getText()).find();
	}

	/** Checks if given token is beginning of an endif-directive */
	private static boolean isEndIfDirective(IToken token) {
		return ENDIF_DIRECTIVE_START_PATTERN.matcher(token.getText()).find();
	}

	/** Checks if given token is beginning of an elif-directive */
	private static boolean isElifDirective(IToken token) {
		return ELIF_DIRECTIVE_START_PATTERN.matcher(token.getText()).find();
	}

	/** Checks if given token is beginning of an else-directive */
	private static boolean isElseDirective(IToken token) {
		return ELSE_DIRECTIVE_START_PATTERN.matcher(token.getText()).find();
	}

	/** Checks if the given token is one of the conditional directives #if, #elif, #else or #endif */
	public static boolean isConditionalDirective(IToken token) {
		return isIfDirective(token) || isElifDirective(token) || isElseDirective(token) || isEndIfDirective(token);
	}

	/**
	 * Processes the conditional directive (#if, #elif, #else or #endif) at the given token index.
	 * 
	 * @param tokens the list of tokens
	 * @param tokenIndex the index of the directive token
	 * @param conditionalRegionStack the stack of conditional directives. If the if directive is evaluated to be true,
	 *            it is added to the stack such the following #elif / #else directives know that the if branch has been
	 *            taken.
	 */
	public static PreprocessorTokenReplacement processIfDirective(List<IToken> tokens,
			int tokenIndex,
			ConditionalRegionStack conditionalRegionStack,
			FilePreprocessorContext context,
			CPreprocessor preprocessor,
			IncludedFilesContext includedFiles) throws PreprocessorException {

		IToken currentToken = tokens.get(tokenIndex);
		PreprocessorUsageInformation preprocessorUsageInformation = new PreprocessorUsageInformation();

		if (isIfDirective(currentToken)) {

			if (conditionIsTrue(extractCondition(currentToken), context, preprocessor, preprocessorUsageInformation,
					includedFiles)) {
				conditionalRegionStack.pushConditionalRegion(currentToken, true);
				return generateDirectiveRemovalReplacement(tokenIndex, preprocessorUsageInformation, null);
			} else {
				conditionalRegionStack.pushConditionalRegion(currentToken, false);

				int endIndex = findIndexOfNextConditionalEnd(tokens, tokenIndex);

				if (endIndex < 0) {
					return PreprocessorTokenReplacement
							.createSingleTokenRemovalWithError("could not find if directive region end",
									includedFiles.getCurrentIncludeHierarchy(), tokenIndex,
									preprocessorUsageInformation);
				}

				return new PreprocessorTokenReplacement(Collections.<IToken> emptyList(), tokenIndex, endIndex,
						preprocessorUsageInformation);
			}
		}

		if (isElifDirective(currentToken)) {
			if (conditionalRegionStack.isEmpty()) {
				return generateUnbalancedIfDirectivesReplacement(tokenIndex, includedFiles, preprocessorUsageInformation);
			}
			Pair<IToken, Boolean> previousRegion = conditionalRegionStack.popConditionalRegion();
			// a branch could be one of "if" "elif" or "else" branches
			// "previousRegion.getSecond()" has the information if some branch could have been taken until now
			if (previousRegion.getSecond() == false && conditionIsTrue(extractCondition(currentToken), context,
					preprocessor, preprocessorUsageInformation, includedFiles)) {
				conditionalRegionStack.pushConditionalRegion(currentToken, true);
				return generateDirectiveRemovalReplacement(tokenIndex, preprocessorUsageInformation, previousRegion);
			} else {
				// here we can safely use the second argument of the poped "previousRegion"
				// either true == some branch was taken
				// either false == this doesn't matter, because it will be in the next sequence of "elif"
				conditionalRegionStack.pushConditionalRegion(currentToken, previousRegion.getSecond());
				return generateRegionRemovalReplacement(tokens, tokenIndex, includedFiles, preprocessorUsageInformation,
						previousRegion);
			}
		}

		if (isElseDirective(currentToken)) {
			if (conditionalRegionStack.isEmpty()) {
				return generateUnbalancedIfDirectivesReplacement(tokenIndex, includedFiles, preprocessorUsageInformation);
			}
			Pair<IToken, Boolean> previousRegion = conditionalRegionStack.popConditionalRegion();
			if (previousRegion.getSecond()) {
				// if previous branch was taken then region is remove until the matching endif
				conditionalRegionStack.pushConditionalRegion(currentToken, previousRegion.getSecond());
				return generateRegionRemovalReplacement(tokens, tokenIndex, includedFiles, preprocessorUsageInformation,
						previousRegion);
			} else {
				// if previous branch was not taken then remove else directive
				conditionalRegionStack.pushConditionalRegion(currentToken, true);
				return generateDirectiveRemovalReplacement(tokenIndex, preprocessorUsageInformation, previousRegion);
			}
		}

		if (isEndIfDirective(currentToken)) {
			if (conditionalRegionStack.isEmpty()) {
				return generateUnbalancedIfDirectivesReplacement(tokenIndex, includedFiles, preprocessorUsageInformation);
			}
			Pair<IToken, Boolean> previousRegion = conditionalRegionStack.popConditionalRegion();
			return generateDirectiveRemovalReplacement(tokenIndex, preprocessorUsageInformation, previousRegion);
		}

		CCSMAssert.fail("should not be reachable");
		return null;
	}

	/** Generates replacement when unbalanced if directives are detected */
	private static PreprocessorTokenReplacement generateUnbalancedIfDirectivesReplacement(int tokenIndex,
			IncludedFilesContext includedFiles,
			PreprocessorUsageInformation preprocessorUsageInformation) {
		return PreprocessorTokenReplacement.createSingleTokenRemovalWithError("unbalanced if directives",
				includedFiles.getCurrentIncludeHierarchy(), tokenIndex, preprocessorUsageInformation);
	}

	/** Generates replacement when single directive should be removed */
	private static PreprocessorTokenReplacement generateDirectiveRemovalReplacement(int conditionalDirectiveTokenIndex,
			PreprocessorUsageInformation preprocessorUsageInformation,
			Pair<IToken, Boolean> previousRegion) {

		if (previousRegion == null) {
			return new PreprocessorTokenReplacement(Collections.<IToken> emptyList(), conditionalDirectiveTokenIndex,
					conditionalDirectiveTokenIndex + 1, preprocessorUsageInformation);
		} else {
			return new PreprocessorConditionalTokenReplacement(previousRegion.getFirst(),
					Collections.<IToken> emptyList(), conditionalDirectiveTokenIndex, conditionalDirectiveTokenIndex + 1,
					preprocessorUsageInformation);
		}
	}

	/** Generates replacement when region between this directive and the corresponding end directive should be removed */
	private static PreprocessorTokenReplacement generateRegionRemovalReplacement(List<IToken> tokens,
			int conditionalDirectiveTokenIndex, IncludedFilesContext includedFiles,
			PreprocessorUsageInformation preprocessorUsageInformation,
			Pair<IToken, Boolean> previousRegion) {
		int endIndex = findIndexOfNextConditionalEnd(tokens, conditionalDirectiveTokenIndex);

		if (endIndex < 0) {
			return PreprocessorTokenReplacement
					.createSingleTokenRemovalWithError("could not find if directive region end",
							includedFiles.getCurrentIncludeHierarchy(), conditionalDirectiveTokenIndex,
							preprocessorUsageInformation);
		}

		return new PreprocessorConditionalTokenReplacement(previousRegion.getFirst(),
				Collections.<IToken> emptyList(), conditionalDirectiveTokenIndex, endIndex, preprocessorUsageInformation);
	}

	/**
	 * Finds the index of the next #else, #elif, #endif (nesting-sensitive) after a conditional region start
	 */
	private static int findIndexOfNextConditionalEnd(List<IToken> tokens, int conditionalTokenIndex) {
		int nesting = 0;

		for (int i = conditionalTokenIndex + 1; i < tokens.size(); ++i) {
			if (isIfDirective(tokens.get(i))) {
				nesting += 1;
			}

			boolean endif = isEndIfDirective(tokens.get(i));

			if (nesting == 0
					&& (endif || isElseDirective(tokens.get(i)) || isElifDirective(tokens.get(i)))) {
				return i;
			}
			if (endif && nesting > 0) {
				nesting -= 1;
			}
		}
		return -1;
	}

	/**
	 * Extracts the condition part of the directive without the directive keyword
	 */
	private static List<IToken> extractCondition(IToken token) {
		String content = token.getText().trim().substring(1);

		List<IToken> subTokens = CollectionUtils.filter(ScannerUtils.getTokens(content, token.getLanguage()),
				subToken -> subToken.getType().getTokenClass() != ETokenType.ETokenClass.COMMENT);

		if (subTokens.size() == 2 && subTokens.get(0).getText().equals("ifdef")) {
			return CPreprocessingUtils.scanMacroContent("defined(" + subTokens.get(1).getText() + ")");
		} else if (subTokens.size() == 2 && subTokens.get(0).getText().equals("ifndef")) {
			return CPreprocessingUtils.scanMacroContent("!defined(" + subTokens.get(1).getText() + ")");
		} else {
			return subTokens.subList(1, subTokens.size()); // return all tokens except the first (the directive keyword)
		}
	}

	/**
	 * Returns true iff the given conditions are true with respect to the given stored definitions.
	 */
	static boolean conditionIsTrue(List<IToken> condition, FilePreprocessorContext context,
			CPreprocessor preprocessor,
			PreprocessorUsageInformation preprocessorUsageInformation, IncludedFilesContext includedFiles)
			throws PreprocessorException {

		List<IToken> processedCondition = new ArrayList<>();

		List<IToken> unprocessedCondition = expandDefinedOperators(condition, context, preprocessorUsageInformation,
				includedFiles);

		for (int i = 0; i < unprocessedCondition.size(); ++i) {
			IToken currentToken = unprocessedCondition.get(i);

			Optional<MacroDefinition> macro = context.findMacroDefinition(currentToken, includedFiles);

			if (macro.isPresent()) {
				MacroInvocationPreprocessor macroInvocationPreprocessor = new MacroInvocationPreprocessor(
						preprocessor.getExpansionStepsLogger());
				PreprocessorTokenReplacement replacement = macroInvocationPreprocessor.expandTopLevelMacroInvocation(i,
						unprocessedCondition, macro.get(), context, includedFiles);

				if (replacement == null || replacement.countReplacedTokens() == 0) {
					processedCondition.add(currentToken);
					continue;
				}

				processedCondition.addAll(replacement.replacementTokens);
				preprocessorUsageInformation.addFrom(replacement.preprocessorUsageInformation);
				i = replacement.originalTokensEndIndex - 1;
			} else if (currentToken.getType() == ETokenType.IDENTIFIER) {
				processedCondition.add(currentToken.newToken(ETokenType.INTEGER_LITERAL, currentToken.getOffset(),
						currentToken.getLineNumber(), "0", currentToken.getOriginId()));
			} else {
				processedCondition.add(currentToken);
			}
		}

		if (processedCondition.isEmpty()) {
			return false;
		}

		if (processedCondition.size() == 1 && processedCondition.get(0).getType() == ETokenType.INTEGER_LITERAL) {
			if (!processedCondition.get(0).getText().replaceFirst("^0[xXbB]", "").replaceAll("[uUlLzZ]+$", "").matches("[0']*")) {
				return true;
			}
			return false;
		}

		processedCondition = CollectionUtils.filter(processedCondition,
				token -> token.getType().getTokenClass() != ETokenType.ETokenClass.COMMENT);

		if (!consistsOfConstantExpressionTokens(processedCondition)) {
			return false;
		}

		String expression = concatToJavascriptExpression(processedCondition);
		expression = stripNumberSuffixes(expression);

		return EXPRESSION_CACHE.obtain(expression);
	}

	/**
	 * Checks that the condition only consists of literals, operators and delimiters (plus the boolean literals), i.e.
	 * contains no remaining identifiers or keywords that cannot occur in a constant expression.
	 */
	private static boolean consistsOfConstantExpressionTokens(List<IToken> conditionTokens) {
		for (IToken token : conditionTokens) {
			ETokenType.ETokenClass tokenClass = token.getType().getTokenClass();
			if ((tokenClass == ETokenType.ETokenClass.IDENTIFIER || tokenClass == ETokenType.ETokenClass.KEYWORD)
					&& !token.getText().equals("true") && !token.getText().equals("false")) {
				return false;
			}
		}
		return true;
	}

	/** Converts from list of tokens to a javascript expression (e.g., to pass it to the Rhino javascript engine) */
	private static String concatToJavascriptExpression(List<IToken> conditionTokens) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < conditionTokens.size(); i++) {
			if (i > 0) {
				builder.append(" ");
			}

			IToken token = conditionTokens.get(i);

			String normalizedTokenText = ALTERNATIVE_TOKEN_TEXTS.get(token.getType());
			if (normalizedTokenText != null) {
				builder.append(normalizedTokenText);
			} else {
				builder.append(token.getText());
			}
		}

		return builder.toString();
	}

	/**
	 * Many compilers allow number suffixes to specify differently sized or signed integers. We support only the
	 * default.
	 */
	private static String stripNumberSuffixes(String expression) {
		return NUMBER_WITH_SIZE_OR_SIGNEDNESS_PATTERN.matcher(expression).replaceAll("$1");
	}

	/**
	 * Replaces "defined(a) or defined b" in the tokens with a corresponding integer.
	 */
	private static List<IToken> expandDefinedOperators(List<IToken> tokens, FilePreprocessorContext context,
			PreprocessorUsageInformation preprocessorUsageInformation, IncludedFilesContext includedFiles) {
		List<IToken> result = new ArrayList<>();

		for (int i = 0; i < tokens.size(); ++i) {
			IToken token = tokens.get(i);
			if (token.getType() == ETokenType.IDENTIFIER && token.getText().equals("defined")) {
				IToken macroToken;

				if (TokenStreamUtils.hasTokenTypeSequence(tokens, i + 1, ETokenType.LPAREN, ETokenType.IDENTIFIER,
						ETokenType.RPAREN)) {
					macroToken = tokens.get(i + 2);
					i += 3;
				} else if (TokenStreamUtils.hasTokenTypeSequence(tokens, i + 1, ETokenType.IDENTIFIER)) {
					macroToken = tokens.get(i + 1);
					i += 1;
				} else {
					return result;
				}

				Optional<MacroDefinition> macro = context.findMacroDefinition(macroToken, includedFiles);

				String value;
				if (macro.isPresent()) {
					value = "1";
					preprocessorUsageInformation.addMacroDefinitionDependencyOn(macro.get());
				} else {
					value = "0";
				}

				result.add(token.newToken(ETokenType.INTEGER_LITERAL, token.getOffset(), token.getLineNumber(), value,
						token.getOriginId()));
			} else {
				result.add(token);
			}
		}

		return result;
	}

	private static Boolean evaluateExpression(String expression) {
		try {
			Context context = ContextFactory.getGlobal().enterContext();
			Scriptable scope = context.initStandardObjects();
			Object result = context.evaluateString(scope, expression, "EvaluationScript", 1, null);

			if (result instanceof Boolean) {
				return (Boolean) result;
			} else if (result instanceof Integer) {
				if ((Integer) result != 0) {
					return true;
				}
				return false;
			} else if (result instanceof Double) {
				if (((Integer) Context.jsToJava(result, Integer.class)).intValue() != 0) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		} catch (EvaluatorException | EcmaError e) {
			// Malformed condition: treat it as false and silently continue parsing.
			return false;
		} finally {
			Context.exit();
		}
	}

	/**
	 * A stack of all conditional regions. Used to check nesting and to find out what region is active and whether any
	 * branch has been taken.
	 */
	static class ConditionalRegionStack {

		/**
		 * Stores the regions. The first element is the directive, which started the current region and the second
		 * element of the pair indicates whether any branch was taken.
		 */
		private final ArrayDeque<Pair<IToken, Boolean>> conditionalRegions = new ArrayDeque<>();

		/** This method is used to add a new conditional region to the stack */
		private void pushConditionalRegion(IToken currentToken, boolean currentOrPreviousRegionIsIncluded) {
			conditionalRegions.push(new Pair<>(currentToken, currentOrPreviousRegionIsIncluded));
		}

		/**
		 * This method is used to take the lastly added/ top region. The returned pair contains the previous directive
		 * in the first element and whether it was active in the second element.
		 */
		private Pair<IToken, Boolean> popConditionalRegion() {
			return conditionalRegions.pop();
		}

		/** Whether the stack is empty, i.e. there are no nested conditional regions */
		public boolean isEmpty() {
			return conditionalRegions.isEmpty();
		}
	}
}
