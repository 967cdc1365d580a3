package eu.galriro.check.framework.shallowparser.languages.cobol;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.ParserState;
import eu.galriro.check.framework.shallowparser.framework.RecognizerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * A COBOL recognizer that traverses over statements and checks if they are bounded by their
 * associated opposing clauses. For example:
 * 
 * ( CALL ... ON EXCEPTION ... NOT ... )
 *
 */
public class BoundedByOppositeClausesRecognizer extends RecognizerBase<ECobolParserState> {

	private static final EnumSet<ETokenType> VERBS_WITH_ON_EXCEPTION_CLAUSE = EnumSet.of(ETokenType.CALL,
			ETokenType.DISPLAY, ETokenType.START, ETokenType.ACCEPT, ETokenType.WAIT, ETokenType.XML);
	private static final EnumSet<ETokenType> VERBS_WITH_ON_ESCAPE_CLAUSE = EnumSet.of(ETokenType.ACCEPT);
	private static final EnumSet<ETokenType> VERBS_WITH_AT_END_CLAUSE = EnumSet.of(ETokenType.READ,
			ETokenType.RETURN);
	private static final EnumSet<ETokenType> VERBS_WITH_AT_ENDOFPAGE_CLAUSE = EnumSet.of(ETokenType.WRITE);
	private static final EnumSet<ETokenType> VERBS_WITH_AT_EOP_CLAUSE = EnumSet.of(ETokenType.WRITE);
	private static final EnumSet<ETokenType> VERBS_WITH_INVALID_KEY_CLAUSE = EnumSet.of(ETokenType.READ,
			ETokenType.WRITE, ETokenType.START, ETokenType.DELETE, ETokenType.REWRITE);
	private static final EnumSet<ETokenType> VERBS_WITH_ON_OVERFLOW_CLAUSE = EnumSet.of(ETokenType.STRING,
			ETokenType.UNSTRING, ETokenType.CALL);
	private static final EnumSet<ETokenType> VERBS_WITH_ON_SIZE_ERROR_CLAUSE = EnumSet.of(ETokenType.COMPUTE,
			ETokenType.ADD, ETokenType.SUBTRACT, ETokenType.MULTIPLY, ETokenType.DIVIDE);

	/**
	 * Returns which conditional clauses should be recognized for the given verb.
	 */
	private static List<ConditionalClause> getConditionalClauses(ETokenType verb) {
		List<ConditionalClause> conditionalClauses = new ArrayList<>();

		updateConditionalClauses(conditionalClauses, VERBS_WITH_ON_EXCEPTION_CLAUSE, verb,
				Arrays.asList(ETokenType.EXCEPTION), ETokenType.ON, true);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_ON_ESCAPE_CLAUSE, verb,
				Arrays.asList(ETokenType.ESCAPE), ETokenType.ON, true);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_AT_END_CLAUSE, verb, Arrays.asList(ETokenType.END),
				ETokenType.AT, true);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_AT_ENDOFPAGE_CLAUSE, verb,
				Arrays.asList(ETokenType.END_OF_PAGE), ETokenType.AT, true);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_AT_EOP_CLAUSE, verb, Arrays.asList(ETokenType.EOP),
				ETokenType.AT, true);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_INVALID_KEY_CLAUSE, verb,
				Arrays.asList(ETokenType.INVALID), ETokenType.KEY, false);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_ON_OVERFLOW_CLAUSE, verb,
				Arrays.asList(ETokenType.OVERFLOW), ETokenType.ON, true);
		updateConditionalClauses(conditionalClauses, VERBS_WITH_ON_SIZE_ERROR_CLAUSE, verb,
				Arrays.asList(ETokenType.SIZE, ETokenType.ERROR), ETokenType.ON, true);

		return conditionalClauses;
	}

	/**
	 * Adds a conditional clause if the given verb is one of the associated
	 * verbs.
	 */
	private static void updateConditionalClauses(List<ConditionalClause> clauses, EnumSet<ETokenType> clauseVerbs,
			ETokenType verb, List<ETokenType> mandatoryTokens, ETokenType optionalToken,
			boolean optionalTokenStartsClause) {

		if (clauseVerbs.contains(verb)) {
			clauses.add(new ConditionalClause(mandatoryTokens, optionalToken, optionalTokenStartsClause));
		}
	}

	/**
	 * Checks if any of the conditional clauses bounds the statement by its
	 * alternative clause.
	 */
	private static boolean boundedByDifferentClauses(List<IToken> tokens, int verbIndex, int startOffset) {
		List<ConditionalClause> clauses = getConditionalClauses(tokens.get(verbIndex).getType());
		for (ConditionalClause clause : clauses) {
			ETokenType[] clauseWithOptionalToken = clause.getClauseTokens(true);
			ETokenType[] clauseWithoutOptionalToken = clause.getClauseTokens(false);
			ETokenType[] negatedClauseWithOptionalToken = clause.getNegatedClauseTokens(true);
			ETokenType[] negatedClauseWithoutOptionalToken = clause.getNegatedClauseTokens(false);

			if (boundedByClauses(clauseWithOptionalToken, negatedClauseWithOptionalToken, negatedClauseWithoutOptionalToken, tokens, verbIndex, startOffset)
					&& tokens.get(verbIndex - clauseWithOptionalToken.length - 1).getType() != ETokenType.NOT) {
				// clause is followed by its negation:
				// e.g.  ON EXCEPTION ... NOT ON EXCEPTION ...
				return true;
			} else if (boundedByClauses(clauseWithoutOptionalToken, negatedClauseWithOptionalToken, negatedClauseWithoutOptionalToken, tokens, verbIndex, startOffset)
					&& tokens.get(verbIndex - clauseWithoutOptionalToken.length - 1).getType() != ETokenType.ON
					&& tokens.get(verbIndex - clauseWithoutOptionalToken.length - 1).getType() != ETokenType.NOT) {
				// clause without optional token is followed by its negation:
				// e.g. EXCEPTION ... NOT ON EXCEPTION ...
				return true;
			} else if (boundedByClauses(negatedClauseWithOptionalToken, clauseWithOptionalToken, clauseWithoutOptionalToken, tokens, verbIndex, startOffset)) {
				// negated clause is followed by the clause:
				// e.g. NOT ON EXCEPTION ... ON EXCEPTION ...
				return true;
			} else if (boundedByClauses(negatedClauseWithoutOptionalToken, clauseWithOptionalToken, clauseWithoutOptionalToken, tokens, verbIndex, startOffset)) {
				// negated clause without optional token is followed by the clause:
				// e.g. NOT EXCEPTION ... ON EXCEPTION ...
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks the token stream if the given clauses satisfy a bounding condition on the
	 * respective verb.
	 */
	private static boolean boundedByClauses(ETokenType[] startClauseTokens, ETokenType[] firstEndClauseTokens,
			ETokenType[] secondEndClauseTokens, List<IToken> tokens, int verbIndex, int startOffset) {

		if (!TokenStreamUtils.containsSequence(tokens, verbIndex - startClauseTokens.length, verbIndex,
				startClauseTokens)) {
			// no clause found that matches the given start tokens or not enough tokens in token stream before the statement
			return false;
		}

		if (!TokenStreamUtils.containsSequence(tokens, startOffset, startOffset + firstEndClauseTokens.length,
				firstEndClauseTokens)
				&& !TokenStreamUtils.containsSequence(tokens, startOffset,
						startOffset + secondEndClauseTokens.length, secondEndClauseTokens)) {
			// no end clause found that matches the given end tokens or not enough tokens in token stream after the statement
			return false;
		}

		return true;
	}

	@Override
	protected int matchesLocally(ParserState<ECobolParserState> parserState, List<IToken> tokens, int startOffset) {
		int referencePosition = parserState.getCurrentReferencePosition();

		if (referencePosition - 3 < 0 || startOffset + 2 > tokens.size() - 1 || startOffset == tokens.size()) {
			// reference token doesn't fit length to check for bounded clauses
			// or reference token reached end of stream
			return -1;

		} else if (boundedByDifferentClauses(tokens, referencePosition, startOffset)) {
			// statement is bounded by its opposing clause
			return -1;
		}

		return super.matchesLocally(parserState, tokens, startOffset);
	}

}
