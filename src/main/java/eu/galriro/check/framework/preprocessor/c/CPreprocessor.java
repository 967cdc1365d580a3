package eu.galriro.check.framework.preprocessor.c;

import com.google.common.annotations.VisibleForTesting;

import eu.galriro.check.framework.preprocessor.IPreprocessor;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.util.CppLanguageFeatureParser;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Simple preprocessor for C(++) code. This preprocessor is also able to
 * process included files. In order to do that, it defines the method
 * {@link #resolveIncludedTokens(String, String)} that provides the included
 * header files based on the name of the included path. Given this included
 * path a uniform path and the matching token list must be provided for the
 * check to work.
 */
public class CPreprocessor implements IPreprocessor {

	/**
	 * Origin ID used for tokens originating from substituted macros. Such tokens
	 * are extracted into a separate identity bucket and ignored for certain
	 * analyses.
	 */
	public static final String MACRO_ORIGIN = "##macro##";

	/** Predicate for filtering tokens from macros by their origin. */
	public static final Predicate<IToken> IS_MACRO_TOKEN = token -> MACRO_ORIGIN
			.equals(token.getOriginId());

	/** Pattern used to identify included files */
	public static final Pattern INCLUDE_PATTERN = Pattern
			.compile("#\\s*(?:include|import)(.*)");

	/** Pattern used to identify compile time errors */
	private static final Pattern ERROR_PATTERN = Pattern
			.compile("#\\s*error\\s*(.*)");

	/**
	 * Pattern used to identify compile time warnings. We treat this case as
	 * unknown directives.
	 */
	private static final Pattern WARNING_PATTERN = Pattern
			.compile("#\\s*warning\\s*(.*)");

	/** Pattern used to identify the line preprocessor directive. */
	private static final Pattern LINE_PATTERN = Pattern
			.compile("#\\s*line\\s*(.*)");

	/** Pattern used to identify the pragma preprocessor directive. */
	private static final Pattern PRAGMA_PATTERN = Pattern
			.compile("#\\s*pragma(.|(\\\n))*");

	/** Maximum include depth supported by this preprocessor. */
	private static final int INCLUDE_NESTING_DEPTH_LIMIT = 20;

	/**
	 * All token types for which we create token replacements when preprocessing
	 * header tokens after the first level.
	 */
	private static final EnumSet<ETokenType> INTERESTING_TOKEN_TYPES_IN_HEADERS = EnumSet
			.of(ETokenType.PREPROCESSOR_DIRECTIVE,
					ETokenType.PREPROCESSOR_INCLUDE);

	/** Logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Stores all currently defined macros. */
	private final ParsedMacroProvider macroProvider;

	/**
	 * Receiver for logging the performed expansion steps.
	 */
	private MacroExpansionStepsLogger expansionStepsLogger = MacroExpansionStepsLogger.NO_OP;

	/** If true, the source code is dropped from included header files. */
	private final boolean dropSourceCodeFromIncludedFiles;

	/** If true, repeated includes are ignored. */
	private final boolean disallowRepeatedIncludes;

	/**
	 * Should be created in the beginning of the preprocessor run and modified to
	 * reflect defines as created/modified/removed in the source code
	 */
	public CPreprocessor(ParsedMacroProvider macroProvider,
			boolean dropSourceCodeFromIncludedFiles,
			boolean disallowRepeatedIncludes) {
		this.dropSourceCodeFromIncludedFiles = dropSourceCodeFromIncludedFiles;
		this.disallowRepeatedIncludes = disallowRepeatedIncludes;
		this.macroProvider = macroProvider;
	}

	/**
	 * Preprocesses the given token stream. The result is a stream where all
	 * macro invocations and conditional compilation is resolved. Macro
	 * definitions are however not removed.
	 */
	@Override
	public List<IToken> preprocess(String uniformPath, List<IToken> tokens) {
		// A new IncludedFilesContext is made per call, so repeated-include tracking starts fresh.
		// Defines made in macroProvider, however, persist into later calls.
		List<PreprocessorTokenReplacement> replacements = computeTopLevelReplacements(
				uniformPath, tokens);
		return CPreprocessingUtils.applyReplacements(
				replacements, tokens);
	}

	/** Sets the receiver for logging the performed steps during macro expansion. */
	public void setExpansionStepsLogger(
			MacroExpansionStepsLogger expansionStepsLogger) {
		this.expansionStepsLogger = expansionStepsLogger;
	}

	/**
	 * Returns the macro expansion steps logger that is currently registered at this
	 * {@link CPreprocessor}. Default is {@link MacroExpansionStepsLogger#NO_OP}.
	 */
	public MacroExpansionStepsLogger getExpansionStepsLogger() {
		return expansionStepsLogger;
	}

	/**
	 * Computes all top-level macro replacements for one file, including included
	 * files.
	 */
	public List<PreprocessorTokenReplacement> computeTopLevelReplacements(
			String uniformPath, List<IToken> fileTokens) {
		IncludedFilesContext includedFiles = new IncludedFilesContext(
				uniformPath);
		return computeTopLevelReplacements(uniformPath, fileTokens,
				includedFiles);
	}

	/** Sub-routine for {@link #computeTopLevelReplacements(String, List)} */
	private List<PreprocessorTokenReplacement> computeTopLevelReplacements(
			String uniformPath, List<IToken> fileTokens,
			IncludedFilesContext includedFiles) {
		MacroInvocationPreprocessor macroPreprocessor = new MacroInvocationPreprocessor(
				expansionStepsLogger);
		List<PreprocessorTokenReplacement> replacements = new ArrayList<>();
		// The language is determined per file, so an included header is classified on its own.
		boolean isCpp = CppLanguageFeatureParser.isCpp(uniformPath, fileTokens);

		// Each file gets its own conditional stack, so an open #if region does not carry over into
		// the including file.
		IfDirectivePreprocessor.ConditionalRegionStack conditionalRegionStack = new IfDirectivePreprocessor.ConditionalRegionStack();

		FilePreprocessorContext fileContext = new FilePreprocessorContext(
				macroProvider, uniformPath, isCpp, 0);

		for (int originalTokenIndex = 0; originalTokenIndex < fileTokens
				.size(); originalTokenIndex++) {

			PreprocessorTokenReplacement tokenReplacement;
			try {
				// skip token indices already replaced by a previous step
				if (!replacements.isEmpty() && CollectionUtils
						.getLast(replacements).replacesOriginalTokenIndex(
								originalTokenIndex)) {
					// Only the last replacement is checked, because replacements are appended in
					// ascending start order while this loop runs. A multi-token replacement, such
					// as a macro invocation with arguments or a dropped header block, therefore
					// covers the indices right after the current one.
					continue;
				}

				IToken token = fileTokens.get(originalTokenIndex);

				// The include hierarchy always holds the top file, so a size above 1 means this
				// token belongs to an included file. There, every run of tokens other than
				// directives is dropped as one block, while directives are still processed so that
				// defines and nested includes keep their effect.
				if (dropSourceCodeFromIncludedFiles
						&& includedFiles.includeHierarchy.size() > 1
						&& !INTERESTING_TOKEN_TYPES_IN_HEADERS
								.contains(token.getType())) {
					tokenReplacement = createReplacementUntilNextPreprocessorDirective(
							fileTokens, originalTokenIndex);
				} else {
					// Stores the current line so that line-dependent macros expanded for this
					// token see it.
					fileContext.setLineNumber(token.getLineNumber());
					tokenReplacement = computeReplacementForToken(
							originalTokenIndex, fileTokens, macroPreprocessor,
							fileContext, conditionalRegionStack,
							includedFiles);
				}

			} catch (AssertionError | StackOverflowError
					| PreprocessorException e) {
				// StackOverflowError and AssertionError are caught along with
				// PreprocessorException. Deep include or macro recursion thus only turns this
				// token into an error entry, and the loop goes on with the next index instead of
				// losing the whole file.
				LOGGER.error("Exception while preprocessing "
						+ fileTokens.get(originalTokenIndex).getOriginId()
						+ ":"
						+ fileTokens.get(originalTokenIndex).getLineNumber()
						+ "\n" + "include hierarchy: "
						+ includedFiles.getCurrentIncludeHierarchy(), e);

				tokenReplacement = new PreprocessorTokenReplacement(
						Collections.emptyList(), originalTokenIndex,
						originalTokenIndex, new PreprocessorUsageInformation(),
						e.getMessage(),
						includedFiles.getCurrentIncludeHierarchy());
			}
			// Null means the token stays unchanged, e.g. an ordinary token, or a macro whose
			// invocation was not expanded.
			if (tokenReplacement != null) {
				replacements.add(tokenReplacement);
			}
		}

		// Orders the result by start index before it is applied or merged into an include
		// replacement.
		replacements.sort(Comparator.comparingInt(
				replacement -> replacement.originalTokensStartIndex));
		return replacements;
	}

	/**
	 * Returns a replacement for the range from the given index until the end of the
	 * file or alternatively the next relevant token type, whichever comes first.
	 */
	private static PreprocessorTokenReplacement createReplacementUntilNextPreprocessorDirective(
			List<IToken> fileTokens, int originalTokenIndex) {
		int indexOfNextRelevantToken = TokenStreamUtils.firstTokenOfType(
				fileTokens, originalTokenIndex, fileTokens.size(),
				INTERESTING_TOKEN_TYPES_IN_HEADERS);
		// -1 means no directive follows. The block then runs to the end of the file, e.g. with 10
		// tokens and start 4 the replacement covers indices 4 to 10.
		if (indexOfNextRelevantToken == -1) {
			indexOfNextRelevantToken = fileTokens.size();
		}
		return new PreprocessorTokenReplacement(Collections.emptyList(),
				originalTokenIndex, indexOfNextRelevantToken,
				new PreprocessorUsageInformation());
	}

	/**
	 * Computes a token replacement for the given token resulting from macro expansion.
	 * Note that this method does not apply the replacements, but rather is
	 * responsible for computing a replacement based on a single token.
	 */
	private PreprocessorTokenReplacement computeReplacementForToken(
			int originalTokenIndex, List<IToken> fileTokens,
			MacroInvocationPreprocessor macroPreprocessor,
			FilePreprocessorContext fileContext,
			IfDirectivePreprocessor.ConditionalRegionStack conditionalRegionStack,
			IncludedFilesContext includedFiles) throws PreprocessorException {
		String uniformPath = fileContext.uniformPath;
		IToken token = fileTokens.get(originalTokenIndex);

		// Handle special case, where the current token is a "#" with no
		// valid preprocessor directive following it (hence there is no
		// PREPROCESSOR_DIRECTIVE token). We simply skip the rest of the line.
		if (isUnknownDirectiveSituation(originalTokenIndex, fileTokens, token)) {
			// Everything up to the first token on a later line is removed together with the '#'.
			int nextToken = getIndexOfNextLineToken(originalTokenIndex,
					fileTokens);
			return new PreprocessorTokenReplacement(CollectionUtils.emptyList(),
					originalTokenIndex, nextToken,
					new PreprocessorUsageInformation());
		}

		PreprocessorTokenReplacement result = null;

		// Macro lookup comes before the directive checks. Any token whose text names a known macro
		// is treated as an invocation.
		Optional<MacroDefinition> macro = fileContext.findMacroDefinition(token,
				includedFiles);
		if (macro.isPresent()) {
			result = macroPreprocessor.expandTopLevelMacroInvocation(
					originalTokenIndex, fileTokens, macro.get(), fileContext,
					includedFiles);
			// Replacement tokens take the origin and offset of the macro name token, which is the
			// first token of the invocation.
			if (result != null) {
				// set origin and offset of the replacement tokens
				result.setTokensOriginAndOffset(
						fileTokens.get(originalTokenIndex));
			}
		}
		// file inclusion
		else if (token.getType() == ETokenType.PREPROCESSOR_INCLUDE
				|| (token
						.getType() == ETokenType.PREPROCESSOR_DIRECTIVE
						&& INCLUDE_PATTERN
								.matcher(token.getText()).matches())) {
			PreprocessorUsageInformation preprocessorUsageInclude = new PreprocessorUsageInformation();
			result = handleInclude(uniformPath, fileTokens, includedFiles,
					originalTokenIndex, preprocessorUsageInclude, fileContext,
					macroPreprocessor);
		} else if (token.getType() == ETokenType.PREPROCESSOR_DIRECTIVE) {
			// #warning and #line are removed just like unsupported directives. Only #error
			// produces an error entry.
			if (isErrorDirective(token) || isWarningDirective(token)
					|| isLineDirective(token)) {
				result = handleSimpleDirective(includedFiles, originalTokenIndex,
						token, fileContext);
			} else if (IfDirectivePreprocessor.isConditionalDirective(token)) {
				// if / else etc.
				result = IfDirectivePreprocessor.processIfDirective(fileTokens,
						originalTokenIndex, conditionalRegionStack,
						fileContext, this, includedFiles);
			} else {
				// other directives like pragma
				handleIfMacroDefinitionDirective(token);
				// The directive token is always removed. A #define or #undef has already changed
				// the shared macroProvider, which is also what every FilePreprocessorContext of
				// included files reads. So the change affects later tokens, later includes, and
				// later calls on this preprocessor.
				result = PreprocessorTokenReplacement
						.createSingleTokenRemoval(originalTokenIndex);
			}
		}
		return result;
	}

	/** Returns the index of the first token that is in a different line. */
	private static int getIndexOfNextLineToken(int startIndex,
			List<IToken> tokens) {
		int end;
		IToken startToken = tokens.get(startIndex);

		end = startIndex + 1;
		// If the rest of the file is on the same line, the result is tokens.size().
		while (end < tokens.size()
				&& tokens.get(end).getLineNumber() == startToken
						.getLineNumber()) {
			end++;
		}
		return end;
	}

	/**
	 * Checks whether the token is a "#" illegal character token at the start of a
	 * line, i.e. a directive for which no PREPROCESSOR_DIRECTIVE token was
	 * created.
	 */
	private static boolean isUnknownDirectiveSituation(int originalTokenIndex,
			List<IToken> fileTokens, IToken token) {
		// We need to check for ill formed directives, i.e. directives
		// where we do not create a PREPROCESSOR_DIRECTIVE token,
		// since they do not contain relevant content.
		if (token.getType() == ETokenType.ILLEGAL_CHARACTER
				&& token.getText().equals("#")) {
			// The first token of the file counts as the start of a line.
			if (originalTokenIndex == 0) {
				return true;
			} else {
				IToken predecessor = fileTokens.get(originalTokenIndex - 1);
				// A predecessor on an earlier line means the '#' starts its line. Otherwise it is
				// ordinary text and not a directive.
				if (predecessor
						.getLineNumber() < token.getLineNumber()) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Swallows directive tokens that are currently unsupported or provides an error
	 * message in case we hit an error directive.
	 */
	private static PreprocessorTokenReplacement handleSimpleDirective(
			IncludedFilesContext includedFiles, int originalTokenIndex,
			IToken token, FilePreprocessorContext context) {
		if (!isErrorDirective(token)) {
			return PreprocessorTokenReplacement
					.createSingleTokenRemoval(originalTokenIndex);
		}

		String locationAndErrorMessage = token.getOriginId() + ":"
				+ token.getLineNumber() + ": " + token.getText();
		String preprocessorMessage = "hit error directive in "
				+ locationAndErrorMessage;

		// The dedup set lives in the FilePreprocessorContext, which is created anew for each file
		// and each include. The same directive can therefore be logged again when its file is
		// included a second time, but the error entry is returned on every hit.
		if (context.storeNewLoggedErrorDirective(locationAndErrorMessage)) {
			LogManager.getLogger().warn(preprocessorMessage + "\n"
					+ "(only first hit is logged)");
		}
		return PreprocessorTokenReplacement
				.createSingleTokenRemovalWithError(preprocessorMessage,
						includedFiles.getCurrentIncludeHierarchy(),
						originalTokenIndex, new PreprocessorUsageInformation());
	}

	/** Is the provided token an error directive? */
	private static boolean isErrorDirective(IToken token) {
		return ERROR_PATTERN.matcher(token.getText()).matches();
	}

	/** Is the provided token a warning directive? */
	private static boolean isWarningDirective(IToken token) {
		return WARNING_PATTERN.matcher(token.getText()).matches();
	}

	/** Is the provided token a line directive? */
	private static boolean isLineDirective(IToken token) {
		return LINE_PATTERN.matcher(token.getText()).matches();
	}

	/**
	 * Handles the inclusion of an external path by looking it up and then
	 * preprocessing the tokens recursively.
	 */
	private PreprocessorTokenReplacement handleInclude(String uniformPath,
			List<IToken> fileTokens, IncludedFilesContext includedFiles,
			int originalTokenIndex,
			PreprocessorUsageInformation preprocessorUsageInformation,
			FilePreprocessorContext fileContext,
			MacroInvocationPreprocessor macroPreprocessor)
					throws PreprocessorException {
		IToken token = fileTokens.get(originalTokenIndex);

		// The hierarchy counts the top file. A further include is therefore refused once 21
		// entries are present, i.e. the top file plus 20 nested includes.
		if (includedFiles.getCurrentIncludeHierarchy()
				.size() > INCLUDE_NESTING_DEPTH_LIMIT) {
			return createSingleTokenRemovalWithError(
					"hit include level limit of " + INCLUDE_NESTING_DEPTH_LIMIT,
					originalTokenIndex, includedFiles);
		}

		Matcher matcher = INCLUDE_PATTERN.matcher(token.getText());
		// find instead of matches is used because tokens of type PREPROCESSOR_INCLUDE reach here
		// without having matched INCLUDE_PATTERN. Group 1 is everything after "include" or
		// "import".
		if (!matcher.find()) {
			return createSingleTokenRemovalWithError(
					"could not parse include directive", originalTokenIndex,
					includedFiles);
		}

		Optional<String> includedName = extractIncludedName(
				matcher.group(1).trim(), includedFiles, fileContext,
				macroPreprocessor);
		if (!includedName.isPresent()) {
			return createSingleTokenRemovalWithError(
					"could not parse include directive", originalTokenIndex,
					includedFiles);
		}

		IncludedTokens pathAndTokens = resolveIncludedTokens(uniformPath,
				includedName.get());
		String resolvedIncludePath = pathAndTokens.getFirst();
		List<IToken> includedTokens = pathAndTokens.getSecond();

		// An include counts as unresolved only if both the path is null and no tokens came back.
		// Note that it is recorded by its name as written, not by a resolved path.
		if (resolvedIncludePath == null && includedTokens.isEmpty()) {
			preprocessorUsageInformation
					.addUnresolvedIncludePath(includedName.get());
			return PreprocessorTokenReplacement.createSingleTokenRemovalWithError("unresolved include",
					includedFiles.getCurrentIncludeHierarchy(), originalTokenIndex, preprocessorUsageInformation);
		}

		// allIncludedPaths contains the top file and is never shrunk by popIncludedPath. A path
		// included anywhere earlier in this run counts as repeated, not just an ancestor on the
		// current chain.
		if (disallowRepeatedIncludes && resolvedIncludePath != null
				&& includedFiles
						.isAlreadyIncludedBefore(resolvedIncludePath)) {
			return createSingleTokenRemovalWithError("repeated include",
					originalTokenIndex, includedFiles);
		}

		return preprocessIncludedTokens(includedTokens, resolvedIncludePath,
				fileTokens.get(originalTokenIndex), includedFiles,
				preprocessorUsageInformation, originalTokenIndex);
	}

	/** Creates a new {@link PreprocessorTokenReplacement#createSingleTokenRemovalWithError(String, List,
	 * int, PreprocessorUsageInformation)} from the given parameters. */
	@Nonnull
	private static PreprocessorTokenReplacement createSingleTokenRemovalWithError(String errorMessage,
			int originalTokenIndex,
			IncludedFilesContext includedFiles) {
		return PreprocessorTokenReplacement.createSingleTokenRemovalWithError(errorMessage,
				includedFiles.getCurrentIncludeHierarchy(), originalTokenIndex,
				new PreprocessorUsageInformation());
	}

	/**
	 * Returns the name of the included file from the name part of an include
	 * directive, expanding macros if necessary. If no name can be determined,
	 * returns an empty Optional.
	 */
	private static Optional<String> extractIncludedName(
			String includeDirectiveNamePart, IncludedFilesContext includedFiles,
			FilePreprocessorContext fileContext,
			MacroInvocationPreprocessor macroPreprocessor)
					throws PreprocessorException {
		List<IToken> includedNameTokens = CPreprocessingUtils
				.scanMacroContent(includeDirectiveNamePart);
		if (includedNameTokens.isEmpty()) {
			return Optional.empty();
		}

		Optional<String> result = extractIncludedNameWithoutMacroExpansion(
				includedNameTokens);
		if (result.isPresent()) {
			return result;
		}

		List<IToken> expandedTokens = macroPreprocessor.expandMacrosInTokenList(
				includedNameTokens, Collections.emptyList(), fileContext,
				new MacroInvocationPreprocessor.TokenDisablingContext(),
				new PreprocessorUsageInformation(), includedFiles).getFirst();

		result = extractIncludedNameWithoutMacroExpansion(expandedTokens);

		if (result.isPresent()) {
			// Spaces are stripped only from names produced by macro expansion. A name read
			// directly from the directive is returned as written.
			return Optional.of(result.get().replaceAll(" ", ""));
		}
		return Optional.empty();
	}

	/**
	 * Tries to match a StringLiteral or a '<' '>' pattern in the token list to
	 * determine the included path, if the include directive did not consist of
	 * macros. See extractedIncludedName.
	 */
	private static Optional<String> extractIncludedNameWithoutMacroExpansion(
			List<IToken> includedNameTokens) {
		if (includedNameTokens.isEmpty()) {
			return Optional.empty();
		}
		IToken firstToken = includedNameTokens.get(0);
		// case #include "file.h"
		if (firstToken.getType() == ETokenType.STRING_LITERAL
				&& firstToken.getText().length() > 2) {
			return Optional.of(firstToken.getText().substring(1,
					firstToken.getText().length() - 1));
		}

		// case #include <file.h>
		if (includedNameTokens.size() > 2
				&& TokenStreamUtils.startsWith(includedNameTokens,
						ETokenType.LT)
				&& TokenStreamUtils.endsWith(includedNameTokens,
						ETokenType.GT)) {
			return Optional.of(TokenStreamTextUtils.concatTokenTexts(
					includedNameTokens.subList(1, includedNameTokens.size() -
							1)));
		}

		return Optional.empty();
	}

	/**
	 * Preprocesses the {@link IToken}s of the included file recursively.
	 */
	private PreprocessorTokenReplacement preprocessIncludedTokens(
			List<IToken> includedTokens, String resolvedIncludePath,
			IToken includeDirectiveToken, IncludedFilesContext includedFiles,
			PreprocessorUsageInformation preprocessorUsageInformation,
			int originalTokenIndex) {
		// The path is pushed before the recursive call and popped after it. Nested includes thus
		// see the full chain for the depth limit and for error hierarchies.
		preprocessorUsageInformation.addIncludedPath(resolvedIncludePath);
		includedFiles.pushIncludedPath(resolvedIncludePath);

		List<PreprocessorTokenReplacement> replacements = computeTopLevelReplacements(
				resolvedIncludePath, includedTokens, includedFiles);

		includedFiles.popIncludedPath();

		List<IToken> resultTokens = CPreprocessingUtils
				.applyReplacements(replacements, includedTokens);

		// adjust offset, line number and source file for replaced tokens
		for (int i = 0; i < resultTokens.size(); i++) {
			IToken resultToken = resultTokens.get(i);
			resultTokens.set(i,
					resultToken.newToken(resultToken.getType(),
							includeDirectiveToken.getOffset(),
							includeDirectiveToken.getLineNumber(),
							resultToken.getText(), MACRO_ORIGIN));
		}

		List<String> errors = new ArrayList<String>();

		// we have to add all preprocessor usage information of the single replacements
		for (PreprocessorTokenReplacement replacement : replacements) {
			preprocessorUsageInformation.addFrom(replacement.preprocessorUsageInformation);
			if (replacement.errorMessage != null) {
				errors.add(replacement.errorMessage);
			}
		}

		if (!errors.isEmpty()) {
			// The replacement always spans exactly the include directive token. Errors from the
			// included file and its own includes are joined with newlines.
			return new PreprocessorIncludeTokenReplacement(resultTokens,
					originalTokenIndex, originalTokenIndex + 1,
					preprocessorUsageInformation,
					StringUtils.concat(errors, "\n"),
					includedFiles.getCurrentIncludeHierarchy(),
					resolvedIncludePath);
		}
		return new PreprocessorIncludeTokenReplacement(resultTokens,
				originalTokenIndex, originalTokenIndex + 1,
				preprocessorUsageInformation, resolvedIncludePath);
	}

	/**
	 * Per-file state for one preprocessing pass. A new instance is made for the top file and for
	 * every include, and all of them share the same macroProvider.
	 */
	static class FilePreprocessorContext {

		/**
		 * Should be created in the beginning of the preprocessor run and modified to
		 * reflect defines as created/modified/removed in the source code
		 */
		private final ParsedMacroProvider macroProvider;

		/**
		 * Stores the uniform path of the file currently being processed during
		 * preprocessing.
		 */
		final String uniformPath;

		/**
		 * Stores the current line number during token replacement. This is stored here,
		 * otherwise we would have to pass it through the preprocessing methods.
		 */
		int lineNumber;

		/** True if we are preprocessing a C++ file, false if C is assumed. */
		final boolean isCpp;

		/** See {@link #storeNewLoggedErrorDirective(String)}. */
		private final HashSet<String> loggedErrorDirectiveHits = new HashSet<>();

		/**
		 * PreprocessorContext used for preprocessing. The context that handles macros
		 * like "__FILE__" as those might get a distinct meaning in the preprocessor
		 * directive "#line".
		 */
		@VisibleForTesting
		FilePreprocessorContext(ParsedMacroProvider macroProvider,
				String uniformPath, boolean isCpp, int lineNumber) {
			// A uniform path is required, since it is part of error locations and drives the C/C++
			// decision.
			CCSMAssert.isNotNull(uniformPath);
			this.macroProvider = macroProvider;
			this.uniformPath = uniformPath;
			this.lineNumber = lineNumber;
			this.isCpp = isCpp;
		}

		/**
		 * Stores an error directive original for later retrieval. Returns true of this
		 * error directive was not stored before. This is used to only log the first hit
		 * of an error directive and otherwise silently drop subsequent ones.
		 */
		private boolean storeNewLoggedErrorDirective(
				String locationAndErrorMessage) {
			return loggedErrorDirectiveHits.add(locationAndErrorMessage);
		}

		void setLineNumber(int lineNumber) {
			this.lineNumber = lineNumber;
		}

		/** Retrieves the {@link MacroDefinition} for the given {@link IToken}. */
		Optional<MacroDefinition> findMacroDefinition(IToken currentToken,
				IncludedFilesContext includedFiles) {
			String currentMacroName = currentToken.getText();
			// we first have to check the ParsedMacroProvider.getDefinition,
			// since defines in the source code can overwrite standard defines
			Optional<MacroDefinition> macro = Optional.ofNullable(
					macroProvider.getDefinition(currentMacroName));
			if (!macro.isPresent()) {
				macro = CompilerDefinedMacroSupplier.getMacroForName(
						currentMacroName, includedFiles, this);
			}
			return macro;
		}

	}

	// used for maintaining info about which files are included where (all
	// included files and the currently active include hierarchy)
	static class IncludedFilesContext {

		/** The stack holds the include hierarchy for the current path. */
		private final Deque<String> includeHierarchy;

		/** Stores all included file paths. Used to prevent repeated includes. */
		private final Set<String> allIncludedPaths = new HashSet<>();

		/**
		 * Pushes the 'same-file-include'
		 */
		@VisibleForTesting
		IncludedFilesContext(String sourceFileUniformPath) {
			includeHierarchy = new ArrayDeque<>();
			// Pushing the source file here means the hierarchy is never empty while processing. It
			// also means the source file counts as already included for the repeated-include
			// check.
			pushIncludedPath(sourceFileUniformPath);
		}

		/**
		 * Pushes an included files in the context. Must be accompanied by
		 * {@link #popIncludedPath()} after processing the included file.
		 */
		private void pushIncludedPath(String uniformPath) {
			allIncludedPaths.add(uniformPath);
			includeHierarchy.push(uniformPath);
		}

		/**
		 * Should be called after the processing of an included path finished.
		 */
		private void popIncludedPath() {
			includeHierarchy.pop();
		}

		/**
		 * Returns true if we already included this path before.
		 */
		private boolean isAlreadyIncludedBefore(String uniformPath) {
			return allIncludedPaths.contains(uniformPath);
		}

		/** Returns a copy of the current include hierarchy with the top file first. */
		public UnmodifiableList<String> getCurrentIncludeHierarchy() {
			// Deque.push adds at the head, and iteration starts there. The copy therefore lists
			// the innermost included file first and the outermost source file last.
			return CollectionUtils.asUnmodifiable(new ArrayList<>(includeHierarchy));
		}

	}

	static class PreprocessorException extends Exception {

		/** {@link Serializable} version. */
		private static final long serialVersionUID = 1L;

		public PreprocessorException(String message) {
			super(message);
		}
	}

	/**
	 * Collection of information about macro usage. Particularly of interest are
	 * those macros that were resolved in some strange, under-specified way.
	 */
	public static class PreprocessorUsageInformation
			implements Serializable {

		/** {@link Serializable} version. */
		private static final long serialVersionUID = 1L;

		/**
		 * Macros for which the content dependency has been resolved. See also
		 * {@link #definitionDependencyMacros}
		 */
		private Set<MacroDefinition> contentDependencyMacros = null;

		/**
		 * Macros for which the definition dependency has been resolved. See also
		 * {@link #contentDependencyMacros}
		 */
		private Set<MacroDefinition> definitionDependencyMacros = null;

		/**
		 * Uniform paths of included resources within a file.
		 */
		private Set<String> includedUniformPaths = null;

		/**
		 * Include names, as written in the directive, for which no file could be resolved.
		 */
		private Set<String> unresolvedIncludePaths = null;

		/**
		 * Initializes all sets if any of them is not yet present.
		 */
		private void initializeIfNecessary() {
			// The four sets are always created together. While any is null, the getters return an
			// unmodifiable empty set rather than a live one.
			if (contentDependencyMacros == null
					|| definitionDependencyMacros == null
					|| includedUniformPaths == null
					|| unresolvedIncludePaths == null) {
				contentDependencyMacros = new HashSet<>();
				definitionDependencyMacros = new HashSet<>();
				includedUniformPaths = new HashSet<>();
				unresolvedIncludePaths = new HashSet<>();
			}
		}

		/**
		 * Adds a macro to the set on which the content in a file depends.
		 */
		void addMacroContentDependencyOn(MacroDefinition macro) {
			initializeIfNecessary();
			contentDependencyMacros.add(macro);
		}

		/**
		 * Adds a macro to the set on which the definition context of a file depends.
		 */
		void addMacroDefinitionDependencyOn(MacroDefinition macro) {
			initializeIfNecessary();
			definitionDependencyMacros.add(macro);
		}

		/**
		 * Returns a set of all macros on which the global #define context of the
		 * analyzed file depends. See {@link #getContentDependencyMacros()}
		 */
		public Set<MacroDefinition> getDefinitionDependencyMacros() {
			if (definitionDependencyMacros == null) {
				return Collections.emptySet();
			}
			return definitionDependencyMacros;
		}

		/**
		 * Returns a set of all macros on which the content of the analyzed file
		 * depends. See {@link #getDefinitionDependencyMacros()}
		 */
		public Set<MacroDefinition> getContentDependencyMacros() {
			if (contentDependencyMacros == null) {
				return Collections.emptySet();
			}
			return contentDependencyMacros;
		}

		/**
		 * Returns a set of all resolved included uniform paths.
		 */
		public Set<String> getIncludedUniformPaths() {
			if (includedUniformPaths == null) {
				return Collections.emptySet();
			}
			return includedUniformPaths;
		}

		/**
		 * Adds an included path to the set of all included paths.
		 */
		private void addIncludedPath(String uniformPath) {
			initializeIfNecessary();
			includedUniformPaths.add(uniformPath);
		}

		/**
		 * Adds all analysis results from the other {@link PreprocessorUsageInformation}
		 * instance.
		 */
		public void addFrom(
				PreprocessorUsageInformation preprocessorUsageInformation) {
			initializeIfNecessary();
			contentDependencyMacros.addAll(
					preprocessorUsageInformation.getContentDependencyMacros());
			definitionDependencyMacros
					.addAll(preprocessorUsageInformation
							.getDefinitionDependencyMacros());
			addIncludeInfoFrom(preprocessorUsageInformation);
		}

		/** Add include information from the other {@link PreprocessorUsageInformation}. */
		public void addIncludeInfoFrom(
				PreprocessorUsageInformation preprocessorUsageInformation) {
			initializeIfNecessary();
			includedUniformPaths.addAll(preprocessorUsageInformation
					.getIncludedUniformPaths());
			unresolvedIncludePaths.addAll(preprocessorUsageInformation
					.getUnresolvedIncludePaths());
		}

		/**
		 * Is called when an unresolved include path was encountered.
		 */
		private void addUnresolvedIncludePath(String includedName) {
			initializeIfNecessary();
			unresolvedIncludePaths.add(includedName);
		}

		/**
		 * Returns the gathered unresolved include paths. See
		 * {@link #addUnresolvedIncludePath(String)}.
		 */
		public Set<String> getUnresolvedIncludePaths() {
			if (unresolvedIncludePaths == null) {
				return Collections.emptySet();
			}
			return unresolvedIncludePaths;
		}
	}

	/**
	 * Returns whether the given token is a pragma directive.
	 */
	public static boolean isPragmaDirectiveToken(IToken token) {
		return PRAGMA_PATTERN.matcher(token.getText()).matches();
	}

	/**
	 * Handles a directive that either defines or undefines a macro.
	 */
	private void handleIfMacroDefinitionDirective(IToken token) {
		// remove the #
		String content = token.getText().trim().substring(1);
		List<IToken> subTokens = CPreprocessingUtils.scanMacroContent(content);
		if (subTokens.isEmpty()) {
			return;
		}
		switch (subTokens.get(0).getText()) {
		case "define":
			// A bare "#define" or "#undef" without a name is ignored.
			if (subTokens.size() > 1) {
				macroProvider
						.define(StringUtils
								.stripPrefix(content.trim(), "define")
								.trim(),
								CPreprocessingUtils.locationFromToken(token));
			}
			break;
		case "undef":
			if (subTokens.size() > 1) {
				// Only the token right after "undef" is used as the macro name.
				macroProvider.undefine(subTokens.get(1).getText());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Getter for the current {@link ParsedMacroProvider}.
	 */
	public ParsedMacroProvider getCurrentDefines() {
		return macroProvider;
	}

	/**
	 * Resolves the tokens from the including path.
	 *
	 * @param includingUniformPath
	 *            the absolute uniform path of the including file
	 * @return a Pair of (resolvedIncludedPath or null, tokenList)
	 */
	protected IncludedTokens resolveIncludedTokens(String includingUniformPath,
			String includedName) {
		// default implementation resolves no includes
		return new IncludedTokens(null, Collections.emptyList());
	}

}
