package eu.galriro.check.util.clang;

import com.google.common.base.Preconditions;

import eu.galriro.check.util.clang.misra.EEssentialType;
import eu.galriro.clang.CXCursor;
import eu.galriro.clang.Clang;

import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.lib.commons.assertion.CCSMAssert;

/**
 * Stores information about a binary operator expression.
 */
public class BinaryOperatorExpression {

	/** The logger. */
	private static final Logger LOGGER = LogManager.getLogger();

	/** The binary expression cursor. */
	public final CXCursor binaryExpressionCursor;
	/** The essential type of the left hand side operand in the binary expression. */
	public final EEssentialType leftHandOperandEssentialType;
	/** The essential type of the right hand side operand in the binary expression. */
	public final EEssentialType rightHandOperandEssentialType;
	/** The operator, e.g. '>=' */
	public final String operator;

	/** Creates the binary expression. */
	private BinaryOperatorExpression(CXCursor binaryExpressionCursor, EEssentialType leftHandOperandEssentialType,
			EEssentialType rightHandOperandEssentialType, String operator) {
		this.binaryExpressionCursor = binaryExpressionCursor;
		this.leftHandOperandEssentialType = leftHandOperandEssentialType;
		this.rightHandOperandEssentialType = rightHandOperandEssentialType;
		this.operator = operator;
	}

	/**
	 * Creates a {@link BinaryOperatorExpression} from the given cursor. Returns empty if creation failed
	 * because one of the data points couldn't be gathered successfully.
	 */
	public static Optional<BinaryOperatorExpression> createFromCursor(CXCursor cursor, String fileText) {
		// Callers must pass only binary-operator or compound-assignment cursors. Any other kind
		// fails the assertion instead of returning empty.
		CCSMAssert.isTrue(
				ClangUtils.isBinaryOperatorOrCompoundAssignment(cursor),
				"Cursor must be of kind CXCursor_BinaryOperator or CXCursor_CompoundAssignOperator "
						+ "to use this method. It was " + Clang.clang_getCursorKind(cursor).toString() + " instead.");

		List<CXCursor> operands = ClangUtils.getDirectChildren(cursor);
		// Any child count other than two throws IllegalStateException. Only the operator and type
		// lookups below end in an empty result.
		Preconditions.checkState(operands.size() == 2, "Expected exactly two operands for binary operator.");

		// The operator is resolved first. When it cannot be read, no essential types are computed.
		Optional<String> operator = ClangUtils.getOperatorText(cursor, fileText);
		if (!operator.isPresent()) {
			LOGGER.warn(
					"Unable to determine operator for binary operator expression: " + ClangUtils.getCompleteNodeText(cursor, fileText));
			return Optional.empty();
		}

		// Children are collected in visiting order, so index 0 is taken as the left operand and
		// index 1 as the right.
		CXCursor leftHandSideOperandCursor = operands.get(0);
		CXCursor rightHandSideOperandCursor = operands.get(1);

		Optional<EEssentialType> leftHandOperandEssentialType = EEssentialType.getEssentialTypeOfCursor(
				leftHandSideOperandCursor);
		Optional<EEssentialType> rightHandOperandEssentialType = EEssentialType.getEssentialTypeOfCursor(
				rightHandSideOperandCursor);

		// If either operand lacks an essential type, the whole expression is dropped. The warning
		// logs both results so the failing side is visible.
		if (!leftHandOperandEssentialType.isPresent() || !rightHandOperandEssentialType.isPresent()) {
			LOGGER.warn(
					"Unable to determine essential type for operands in binary operator: " + ClangUtils
							.getCompleteNodeText(cursor, fileText) + ", leftHandOperandEssentialType=" + leftHandOperandEssentialType
							+ ", rightHandOperandEssentialType=" + rightHandOperandEssentialType);
			return Optional.empty();
		}

		return Optional.of(
				new BinaryOperatorExpression(cursor, leftHandOperandEssentialType.get(), rightHandOperandEssentialType.get(), operator.get()));
	}

}
