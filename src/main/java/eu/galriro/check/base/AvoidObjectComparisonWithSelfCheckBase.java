/*
 * Reports statements whose start tokens compare one identifier with itself. A subclass supplies
 * the positions of the comparison operators and where the second operand sits relative to each;
 * the base takes the first operand from the token just before the operator. A match needs both
 * operands to be identifiers with equal text and the pair to be framed by a parenthesis, a && or
 * || connective, or in Objective-C a square bracket.
 */
package eu.galriro.check.base;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.solmerio.lib.commons.markup.MarkupUtils;

/**
 * Finds expressions like {@code x == x}.
 */
public abstract class AvoidObjectComparisonWithSelfCheckBase extends EntityCheckBase {

	/**
	 * Connectives that may frame a comparison on either side, as in "a && x == x || b".
	 */
	private static final Set<ETokenType> BOOLEAN_CONNECTIVES = EnumSet.of(ETokenType.ANDAND, ETokenType.OROR);

	@Override
	protected String getXPathSelectionString() {
		return "//STATEMENT";
	}

	@Override
	protected void processEntity(ShallowEntity entity) throws CheckException {
		List<IToken> tokens = entity.ownStartTokens();
		for (int index : getIndicesOfComparisonExpression(tokens)) {
			checkOperands(tokens, index);
		}
	}

	private void checkOperands(List<IToken> tokens, int index) throws CheckException {
		int secondOperandIndex = getSecondOperandIndex(index);
		// Guarantees that the token two before the operator and the token after the second operand
		// exist; for "( x == x )" with the operator at 2 and, say, the second operand at 3, both 0
		// and 4 lie inside the five tokens.
		if (index <= 1 || secondOperandIndex + 1 >= tokens.size()) {
			// don't check expressions without an enclosing expression
			return;
		}

		IToken firstOperand = tokens.get(index - 1);
		IToken secondOperand = tokens.get(secondOperandIndex);

		if (firstOperand.getType() != ETokenType.IDENTIFIER || secondOperand.getType() != ETokenType.IDENTIFIER) {
			// don't match "x == y->z"
			return;
		}

		ETokenType tokenBefore = tokens.get(index - 2).getType();
		if (tokenBefore != ETokenType.LPAREN && !BOOLEAN_CONNECTIVES.contains(tokenBefore) && //
				(context.getLanguage() != ELanguage.OBJECTIVE_C || tokenBefore != ETokenType.LBRACK)) {
			// only match "(x == y)" and "(y && x == y)"
			return;
		}

		ETokenType tokenAfter = tokens.get(secondOperandIndex + 1).getType();
		if (tokenAfter != ETokenType.RPAREN && !BOOLEAN_CONNECTIVES.contains(tokenAfter)
				&& (context.getLanguage() != ELanguage.OBJECTIVE_C || tokenAfter != ETokenType.RBRACK)) {
			// only match "(y == x)" and "(x == y && z)"
			return;
		}

		// Compares raw token text only, so "x" and "this.x" never match here.
		if (!firstOperand.getText().equals(secondOperand.getText()) || isRuleException(firstOperand)) {
			return;
		}

		createFinding(MarkupUtils.formatAsSourceCode(firstOperand.getText()) + " is compared with itself", firstOperand,
				secondOperand);
	}

	/**
	 * An additional function allowing exclusions of certain tokens from being regarded comparison with self.
	 */
	protected boolean isRuleException(IToken token) {
		// Subclasses return true to suppress the finding for this first operand.
		return false;
	}

	protected abstract List<Integer> getIndicesOfComparisonExpression(List<IToken> tokens);

	/**
	 * Must return a valid token index.
	 */
	protected abstract int getSecondOperandIndex(int indexOfComparisonExpression);
}
