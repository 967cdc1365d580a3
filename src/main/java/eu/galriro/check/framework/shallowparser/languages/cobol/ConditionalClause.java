package eu.galriro.check.framework.shallowparser.languages.cobol;

import eu.galriro.check.framework.scanner.ETokenType;

import java.util.ArrayList;
import java.util.List;

/**
 * A conditional clause of a COBOL statement, such as "ON EXCEPTION" or "INVALID KEY", with its optional word, and its
 * negation, such as "NOT ON EXCEPTION".
 */
public class ConditionalClause {

	/** The words the clause always has, e.g. EXCEPTION or SIZE ERROR. */
	private final List<ETokenType> mandatoryTokens;

	/** The word that may be left out, e.g. ON or KEY. */
	private final ETokenType optionalToken;

	/** Whether the optional word comes first (ON EXCEPTION) rather than last (INVALID KEY). */
	private final boolean optionalTokenStartsClause;

	/** Constructor. */
	public ConditionalClause(List<ETokenType> mandatoryTokens, ETokenType optionalToken,
			boolean optionalTokenStartsClause) {
		this.mandatoryTokens = mandatoryTokens;
		this.optionalToken = optionalToken;
		this.optionalTokenStartsClause = optionalTokenStartsClause;
	}

	/** Returns the words of the clause, with or without the optional word. */
	public ETokenType[] getClauseTokens(boolean withOptionalToken) {
		List<ETokenType> clause = new ArrayList<>(mandatoryTokens);
		if (withOptionalToken) {
			clause.add(optionalTokenStartsClause ? 0 : clause.size(), optionalToken);
		}
		return clause.toArray(new ETokenType[0]);
	}

	/** Returns the words of the negated clause: NOT and the clause, with or without the optional word. */
	public ETokenType[] getNegatedClauseTokens(boolean withOptionalToken) {
		ETokenType[] clause = getClauseTokens(withOptionalToken);
		ETokenType[] negated = new ETokenType[clause.length + 1];
		negated[0] = ETokenType.NOT;
		System.arraycopy(clause, 0, negated, 1, clause.length);
		return negated;
	}
}
