package eu.galriro.check.framework.util.abap;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Recognizes ABAP method, function and perform calls and parses their parameter lists.
 */
public class AbapMethodCallRecognizer {

	/**
	 * Exception thrown whenever an error occurrs during parsing the method call. In these cases,
	 * the processing of the method call is interrupted and the method will return without further
	 * processing using the available information.
	 */
	private class MethodCallParserException extends Exception {

		/** Serial version UID. */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor.
		 * 
		 * @param message
		 *            A string representation of the issue and it's causes.
		 */
		public MethodCallParserException(String message) {
			super(message);
		}
	}

	/** A String constant signifying a conversion */
	private static final String CONV_LITERAL = "CONV";

	/** A String constant signifying a cast */
	private static final String CAST_LITERAL = "CAST";

	/**
	 * A list of parameter list keywords. These keywords might precede the parameter lists passed
	 * to methods, forms and function modules.
	 */
	private static final EnumSet<ETokenType> PARAMETER_TOKEN_TYPES = EnumSet.of(ETokenType.EXPORTING,
			ETokenType.IMPORTING, ETokenType.RECEIVING, ETokenType.CHANGING, ETokenType.EXCEPTIONS, ETokenType.TABLES);

	/**
	 * A list of all token types which might terminate a parameter list.
	 */
	private static final EnumSet<ETokenType> PARAMETER_TERMINATING_TOKENS = EnumSet.of(ETokenType.EXPORTING,
			ETokenType.IMPORTING, ETokenType.RECEIVING, ETokenType.CHANGING, ETokenType.EXCEPTIONS, ETokenType.TABLES,
			ETokenType.DOT, ETokenType.RPAREN);

	/**
	 * The tokens of the possible method call we want to parse.
	 */
	private List<IToken> tokens;

	/**
	 * The index of the next token to process. While currentPosition < tokens.size(), we have not
	 * reached the end of the relevant token list.
	 */
	private int currentPosition = 0;

	/**
	 * Filled by parseMethodOrFunctionCall and returned only once the whole statement is
	 * recognized.
	 */
	private final MethodCallInfo details = new MethodCallInfo();

	/**
	 * Constructor.
	 */
	private AbapMethodCallRecognizer(List<IToken> tokens) {
		this.tokens = tokens;
	}

	/**
	 * Entry point for parsing a call. Returns a filled MethodCallInfo object, if the parser
	 * recognized the provided tokens as method call.
	 * 
	 * @param tokens
	 *            The tokens of the possible method call.
	 * @return A filled methodCallInfo object if the parser recognized a method call.
	 */
	public static Optional<MethodCallInfo> parse(List<IToken> tokens) {

		AbapMethodCallRecognizer recognizer = new AbapMethodCallRecognizer(tokens);
		return recognizer.parseMethodCall();
	}

	/**
	 * Method used to get the details of a parameter list. The given tokens must start with an
	 * opening bracket of the parameter list and may end with or without a dot.
	 * 
	 * @param parameterListTokens
	 *            the tokens to parse
	 * @param methodName
	 *            the to be saved name of the method
	 * @return a filled methodCallInfo object
	 */
	public static Optional<MethodCallInfo> parseParameterList(List<IToken> parameterListTokens, String methodName) {

		// Tokens before the first "(" are ignored.
		int parameterStart = TokenStreamUtils.firstTokenOfType(parameterListTokens, ETokenType.LPAREN);
		if (parameterStart == -1) {
			return Optional.empty();
		}

		MethodCallInfo result = new MethodCallInfo();
		result.methodName = methodName;
		AbapMethodCallRecognizer recognizer = new AbapMethodCallRecognizer(
				CollectionUtils.subListFrom(parameterListTokens, parameterStart));
		// Starts after the "(" at index 0. Only keyword sections are read, and the result goes
		// into its own MethodCallInfo.
		recognizer.currentPosition = 1;
		boolean parsedSuccessful = recognizer.parseParameterDeclarations(result);
		if (parsedSuccessful) {
			return Optional.of(result);
		}
		return Optional.empty();
	}

	private Optional<MethodCallInfo> parseMethodCall() {

		// At least two tokens are needed, because the checks below look one token ahead.
		if (tokens.isEmpty() || tokens.size() < 2) {
			return Optional.empty();
		}
		if (isTokenType(currentPosition, ETokenType.PERFORM)) {
			return parsePerformCall(tokens);
		}
		return parseMethodOrFunctionCall();
	}

	/**
	 * Parses a method call given by a list of tokens. It is possible that the call is an invalid
	 * function.
	 * 
	 * @return A MethodCallInfo object containing the relevant information of a method, if this was
	 *         the parsed method call, otherwise an empty optional.
	 */
	private Optional<MethodCallInfo> parseMethodOrFunctionCall() {

		// Index 1 can be read here because parseMethodCall requires at least two tokens.
		if (EnumSet.of(ETokenType.ARROW, ETokenType.EQ).contains(tokens.get(currentPosition + 1).getType())) {
			if (!parseAssignee()) {
				return Optional.empty();
			}
		}

		if (TokenStreamUtils.startsWith(tokens, ETokenType.CALL, ETokenType.FUNCTION)) {
			// Skips "CALL FUNCTION" so that the quoted module name is next.
			currentPosition += 2;
			details.setFunctionCall(true);
		} else {
			skipOptionalTokens(ETokenType.CALL, ETokenType.METHOD);
		}

		// skipOptionalTokens can stop at the end of the list, leaving nothing for a name.
		if (tokens.size() <= currentPosition) {
			return Optional.empty();
		}

		if (isTokenType(currentPosition, ETokenType.IDENTIFIER)) {
			if (!parseMethodName()) {
				return Optional.empty();
			}
		} else if (isTokenType(currentPosition, ETokenType.CHARACTER_LITERAL)) {
			// Quoted function names lose their quotes: "'Z_FOO'" gives Z_FOO.
			details.methodName = StringUtils.stripSuffix(
					StringUtils.stripPrefix(tokens.get(currentPosition).getText(), "'"), "'");
			currentPosition++;
		} else {
			return Optional.empty();
		}

		// syntactically correct call but not a valid function call
		if (details.methodName.equalsIgnoreCase(CAST_LITERAL) || details.methodName.equalsIgnoreCase(CONV_LITERAL)) {
			return Optional.empty();
		}

		int positionBeforeParameters = currentPosition;

		// Rejects a bare name followed by a dot, because nothing after the name was used up as a
		// parameter.
		if (!parseParameters() || currentPosition == positionBeforeParameters) {
			return Optional.empty();
		}

		// The call must end at the dot; anything after the parameter list rejects the statement.
		if (!isTokenType(currentPosition, ETokenType.DOT)) {
			return Optional.empty();
		}

		return Optional.of(details);
	}

	/**
	 * Increases the currentPosition by a given distance. Returns true, if the updated
	 * currentPosition exists in the tokens list.
	 * 
	 * @param distance
	 *            How far the currentPosition should be moved.
	 * @return true, if the updated currentPosition exists in the tokens list.
	 */
	private boolean advance(int distance) {

		// The position moves even when false is returned, and callers treat false as having run
		// out of tokens.
		currentPosition += distance;
		if (currentPosition < tokens.size()) {
			return true;
		}

		return false;
	}

	/**
	 * Skips all tokens with the same token type as the optional token type until a token different
	 * from all these types is encountered.
	 * 
	 * @param optionalType
	 *            The first token type to skip.
	 * @param optionalTypesRest
	 *            Further token types to skip.
	 */
	private void skipOptionalTokens(ETokenType optionalType, ETokenType... optionalTypesRest) {

		// Types are skipped in any order and any number of times, for example "CALL METHOD".
		EnumSet<ETokenType> types = EnumSet.of(optionalType, optionalTypesRest);
		while (types.contains(tokens.get(currentPosition).getType())) {
			if (!advance(1)) {
				return;
			}
		}
	}

	/**
	 * Tries to parse a method call or function call without parameters.
	 * 
	 * @return true, if no unexpected error occurred.
	 */
	private boolean parseMethodName() {

		// Static call "cls=>meth": the container comes first and the name is two tokens after it.
		if (isTokenType(currentPosition + 1, ETokenType.EQGT)) {
			this.details.methodContainerName = tokens.get(currentPosition).getText();
			details.isStaticCall = true;
			this.details.methodName = tokens.get(currentPosition + 2).getText();
			// A name that is the last token fails, because a call needs at least a dot after it.
			if (!advance(3)) {
				return false;
			}
		} else if (isTokenType(currentPosition + 1, ETokenType.ARROW)) {
			this.details.methodContainerName = "";
			this.details.isStaticCall = false;

			// For "a -> b -> m (" this builds the container "a->b" and the name "m". The container
			// keeps the raw token text, unlike parameters, which are normalized.
			while (isTokenType(currentPosition + 1, ETokenType.ARROW)) {
				this.details.methodContainerName += tokens.get(currentPosition).getText();
				if (!advance(2)) {
					return false;
				}
				if (isTokenType(currentPosition + 1, ETokenType.ARROW)) {
					this.details.methodContainerName += "->";
				}
			}
			this.details.methodName = tokens.get(currentPosition).getText();
			if (!advance(1)) {
				return false;
			}
		} else {
			this.details.methodName = tokens.get(currentPosition).getText();
			if (!advance(1)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true, if the token at the given position has ETokenType checkedType.
	 * 
	 * @param position
	 *            The index of the to be checked token.
	 * @param checkedType
	 *            The type of the to be checked token
	 * @return true, if the token at the given position has ETokenType checkedType.
	 */
	private boolean isTokenType(int position, ETokenType checkedType) {

		// Positions past the end read as "no match", so the lookahead needs no length checks.
		if (position >= tokens.size()) {
			return false;
		}
		if (tokens.get(position).getType() == checkedType) {
			return true;
		}
		return false;
	}

	/**
	 * Tries to parse the end of the tokens as parameterList.
	 * 
	 * @return true, if no unexpected error occurred.
	 */
	private boolean parseParameters() {

		if (!isTokenType(currentPosition, ETokenType.LPAREN)) {
			// Without a bracket only keyword sections are read; if there is none, nothing is
			// consumed and true is still returned.
			return parseParameterDeclarations(details);
		}
		if (!advance(1)) {
			return false;
		}

		// Handles the empty list "( )".
		if (skipMandatoryToken(ETokenType.RPAREN)) {
			return true;
		}

		// A single actual parameter, as in "m( x ).", is kept as unnamed.
		if (isTokenType(currentPosition, ETokenType.IDENTIFIER)
				&& isTokenType(currentPosition + 1, ETokenType.RPAREN)) {

			details.unnamedParameters.add(
					AbapLanguageFeatureParser.normalizeVariable(tokens.get(currentPosition).getText()));
			if (!advance(2)) {
				return false;
			}
		} else {
			// Named pairs without a keyword go into namedParameters, the same map that EXPORTING
			// fills.
			if (isTokenType(currentPosition + 1, ETokenType.EQ)) {

				return parseNamedParameters();
			} else if (!parseParameterDeclarations(details)) {
				return false;
			}
			if (!skipMandatoryToken(ETokenType.RPAREN)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Parses the tokens as list of namedParameters. Return true if the parsing was successful.
	 * 
	 * @return true if the parsing was successful.
	 */
	private boolean parseNamedParameters() {

		try {
			// Errors from the list parser become false and are not passed on.
			parseParameterListInto(details.namedParameters);
		} catch (MethodCallParserException e) {
			return false;
		}
		if (!skipMandatoryToken(ETokenType.RPAREN)) {
			return false;
		}

		return true;
	}

	/**
	 * This method is used for advancing after obligatory parameters have been parsed.
	 * 
	 * @param expectedType
	 *            The TokenType expected in the current position.
	 * @return true if the current token is of a type equal to the expected type and there is at
	 *         least one more token left, otherwise false.
	 */
	private boolean skipMandatoryToken(ETokenType expectedType) {

		// Also needs a token after the expected one, so a ")" can only pass when something such as
		// the dot follows it.
		if (isTokenType(currentPosition, expectedType)) {
			if (advance(1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the beginning of a call starting with identifier-> or identifier = and stores the
	 * assigned variable, if any, in the details object.
	 * 
	 * @return false, if the tokens ended before the assignee was completely parsed.
	 */
	private boolean parseAssignee() {

		String identifierStart = "";
		int start = currentPosition;
		while (true) {
			if (!isTokenType(currentPosition + 1, ETokenType.ARROW)) {
				if (isTokenType(currentPosition + 1, ETokenType.EQ)) {
					// For "a -> b = m( )." the assignee is "a->b", built from normalized parts,
					// and the position moves past the "=".
					details.assignee = identifierStart
							+ AbapLanguageFeatureParser.normalizeVariable(tokens.get(currentPosition).getText());
					if (!advance(2)) {
						return false;
					}
				} else {
					// no assignment: "a->m( )." is read again as container and method name
					currentPosition = start;
				}
				break;
			}
			identifierStart += AbapLanguageFeatureParser.normalizeVariable(tokens.get(currentPosition).getText())
					+ "->";
			if (!advance(2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses a call starting with perform and inserts all important informations into a new
	 * MethodCallInfo object.
	 * 
	 * @param tokens
	 *            The tokens of the perform call.
	 * @return The filled methodCallInfo object for the currently analyzed call.
	 */
	private Optional<MethodCallInfo> parsePerformCall(List<IToken> tokens) {
		// These locals hide the fields of the same name, so the recognizer's own details object is
		// never filled for PERFORM. isTokenType still reads the field, which is the same list.
		int currentPosition = 0;
		MethodCallInfo details = new MethodCallInfo();
		details.isFormCall = true;
		if (tokens.isEmpty() || tokens.size() < 2) {
			return Optional.empty();
		}

		if (!isTokenType(currentPosition, ETokenType.PERFORM)) {
			return Optional.empty();
		}
		currentPosition++;

		if (!isTokenType(currentPosition, ETokenType.IDENTIFIER)) {
			return Optional.empty();
		}
		details.methodName = tokens.get(currentPosition).getText();

		currentPosition++;
		while (tokens.size() > currentPosition && !isTokenType(currentPosition, ETokenType.DOT)) {
			// USING and CHANGING are dropped, so "PERFORM f USING a CHANGING b." gives the unnamed
			// list [a, b] in that order.
			if (EnumSet.of(ETokenType.USING, ETokenType.CHANGING).contains(tokens.get(currentPosition).getType())) {
				currentPosition++;
				continue;
			}
			details.unnamedParameters.add(AbapLanguageFeatureParser.normalizeVariable(tokens.get(currentPosition).getText()));
			currentPosition++;
		}

		// A statement that runs out before a dot is rejected.
		if (!isTokenType(currentPosition, ETokenType.DOT)) {
			return Optional.empty();
		}
		return Optional.of(details);
	}

	// ###### Parsing parameters ######

	/**
	 * Parses the beginning of a parameterList and writes the filled parameter maps into the given
	 * details object.
	 * 
	 * @param details
	 *            The object, in which the parsed parameterList is saved.
	 * @return true, if the parameterList was parsed successful.
	 */
	private boolean parseParameterDeclarations(MethodCallInfo details) {
		try {
			while (true) {
				// Reads sections until the current token is no longer a section keyword. Each
				// section keyword may be repeated.
				if (!PARAMETER_TOKEN_TYPES.contains(tokens.get(currentPosition).getType())) {
					break;
				}
				if (!parseParameterDeclarationSection(details)) {
					return false;
				}
			}
		} catch (MethodCallParserException e) {
			return false;
		}

		return true;
	}

	/**
	 * Parses a parameter section of a parameterList.
	 * 
	 * @param details
	 *            The object, in which the parsed parameterList is saved.
	 * @return true, if the parsing was successful.
	 * @throws MethodCallParserException
	 *             If the parsing was interrupted due to an error.
	 */
	private boolean parseParameterDeclarationSection(MethodCallInfo details) throws MethodCallParserException {

		ETokenType sectionType = tokens.get(currentPosition).getType();
		// A section keyword that is the last token fails the parse.
		if (!advance(1)) {
			return false;
		}
		switch (sectionType) {
		case CHANGING:
			parseParameterListInto(details.changingParameters);
			break;
		case EXCEPTIONS:
			parseParameterListInto(details.exceptions);
			break;
		case EXPORTING:
			parseParameterListInto(details.namedParameters);
			break;
		case IMPORTING:
			parseParameterListInto(details.importingParameters);
			break;
		case RECEIVING:
			// RECEIVING takes exactly one "x = y" pair, stored separately from the maps.
			if (!parseReceivingParameter(details)) {
				return false;
			}
			break;
		case TABLES:
			parseParameterListInto(details.tablesParameters);
			break;
		default:
			// Reached only if PARAMETER_TOKEN_TYPES gains a keyword that has no case here.
			CCSMAssert.fail("List of parameterTokenTypes is not in sync with switch cases.");
		}

		return true;
	}

	/**
	 * Parses a receiving parameter from the provided tokens and adds it to the details object.
	 * Returns true, when parsing was successful.
	 * 
	 * @param details
	 *            The object, in which the parsed parameterList is saved.
	 * @return true, if the parsing was successful.
	 */
	private boolean parseReceivingParameter(MethodCallInfo details) throws MethodCallParserException {

		if (!TokenStreamUtils.hasTokenTypeSequence(tokens, currentPosition, ETokenType.IDENTIFIER, ETokenType.EQ,
				ETokenType.IDENTIFIER)) {
			throw new MethodCallParserException("Did not find pattern \"x = y\" in receiving parameter at position "
					+ currentPosition + " .");
		}

		String formalParameterName = AbapLanguageFeatureParser.normalizeVariable(tokens.get(currentPosition).getText());
		String actualParameterReference = AbapLanguageFeatureParser
				.normalizeVariable(tokens.get(currentPosition + 2).getText());
		details.namedReturnParameter = new Pair<>(formalParameterName, actualParameterReference);

		if (!advance(3)) {
			return false;
		}

		return true;
	}

	/**
	 * Parses the beginning of a parameterList of the type "param1 = value1 param2 = value2" and
	 * writes the provided parameter list into the provided map by reference.
	 * 
	 * @throws MethodCallParserException
	 *             If the parsing was interrupted due to an error.
	 */
	private void parseParameterListInto(Map<String, String> parameterList) throws MethodCallParserException {

		while (true) {
			// The loop ends at the next section keyword or at a token that cannot be a name, such
			// as ")" or ".", and leaves that token for the caller.
			if (PARAMETER_TOKEN_TYPES.contains(tokens.get(currentPosition).getType())
					|| !AbapLanguageFeatureParser.isPossiblyIdentifier(tokens.get(currentPosition))) {
				break;
			}

			String formalParameterName = AbapLanguageFeatureParser
					.normalizeVariable(tokens.get(currentPosition).getText());

			if (!isTokenType(currentPosition + 1, ETokenType.EQ)) {
				throw new MethodCallParserException(
						"Did not find pattern \"x = y\" in parameter list element at position " + currentPosition
								+ " of tokenStream " + tokens.toString() + ".");
			}

			String actualParameterReference;
			// Field symbols are matched as the three tokens "<", name, ">", with the text checked
			// as well as the type. For example, "p = <fs>" stores "<fs>" and moves five tokens
			// ahead.
			if (isTokenType(currentPosition + 2, ETokenType.LT) && tokens.get(currentPosition + 2).getText().equals("<")) {
				if (!isTokenType(currentPosition + 4, ETokenType.GT)) {
					throw new MethodCallParserException("Could not parse element as actual parameter at "
							+ currentPosition + " of tokenStream " + tokens.toString() + ".");
				}
				actualParameterReference = "<"
						+ AbapLanguageFeatureParser.normalizeVariable(tokens.get(currentPosition + 3).getText()) + ">";
				if (!advance(5)) {
					throw new MethodCallParserException("Did not find closing token of parameter at position "
							+ currentPosition + " of tokenStream " + tokens.toString() + ".");
				}
			} else {
				currentPosition += 2;
				actualParameterReference = AbapLanguageFeatureParser
						.normalizeVariable(scanUntilParameterEnd());
			}

			// A formal name given twice keeps only its last value.
			parameterList.put(formalParameterName, actualParameterReference);
		}
	}

	/**
	 * Reads the actual parameter starting at the current position up to the next top-level
	 * terminating token or the next parameter assignment and advances the current position.
	 * 
	 * @return the text of the actual parameter.
	 * @throws MethodCallParserException
	 *             If no closing token of the parameter was found.
	 */
	private String scanUntilParameterEnd() throws MethodCallParserException {

		String actualParameterReference = "";

		// Both searches start at the value and ignore anything nested inside parentheses.
		int nextParameterTerminatingTokenIndex = TokenStreamUtils.findFirstTopLevel(tokens,
																									 currentPosition,
																									 PARAMETER_TERMINATING_TOKENS,
																									 Collections.singletonList(ETokenType.LPAREN),
																									 Collections.singletonList(ETokenType.RPAREN));
		int nextEqTokenIndex = TokenStreamUtils.findFirstTopLevel(tokens,
				currentPosition,
																						   token -> token.getType() == ETokenType.EQ
																								&& token.getText().equals("="),
																						   Collections.singletonList(ETokenType.LPAREN),
																						   Collections.singletonList(ETokenType.RPAREN));
		// An "=" found before the terminator belongs to the next parameter, so the value ends two
		// tokens earlier. In "b + c d = e )" read from "b", the value is "b + c" and the position
		// moves to "d". Parentheses are skipped as a whole, so "f( x = 1 )" stays inside the
		// value. A value with no terminator after it fails the parse.
		if (nextParameterTerminatingTokenIndex == -1
				|| nextEqTokenIndex != -1 && nextParameterTerminatingTokenIndex >= nextEqTokenIndex) {
			if (nextEqTokenIndex < nextParameterTerminatingTokenIndex) {
				// Possible variable inlining - cut of last identifier
				actualParameterReference = TokenStreamTextUtils.concatTokenTexts(
						tokens.subList(currentPosition, nextEqTokenIndex - 1), " ");
				// Leaves the position on the next formal name so that parseParameterListInto reads
				// it in its next round.
				currentPosition = nextEqTokenIndex - 1;
			} else if (nextParameterTerminatingTokenIndex == -1) {
				throw new MethodCallParserException("Did not find closing token of parameter at position "
						+ currentPosition + " of tokenStream " + tokens.toString() + ".");
			}
		} else {
			actualParameterReference = TokenStreamTextUtils.concatTokenTexts(
					tokens.subList(currentPosition, nextParameterTerminatingTokenIndex), " ");
			currentPosition = nextParameterTerminatingTokenIndex;
		}

		return actualParameterReference;
	}

}
