package eu.galriro.check.util.clang.misra;

import eu.galriro.check.util.clang.ClangUtils;
import eu.galriro.clang.CXCursor;
import eu.galriro.clang.CXCursorKind;
import eu.galriro.clang.CXType;
import eu.galriro.clang.Clang;
import eu.galriro.clang.ClangBinding;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * The essential type categories of MISRA C:2012 (section 8.10). Pointers, structures and other non-arithmetic types
 * have none.
 */
public enum EEssentialType {

	/** Essentially Boolean: _Bool/bool and the results of relational, equality and logical operators. */
	BOOLEAN,

	/** Essentially character: plain char and character constants. */
	CHARACTER,

	/** Essentially signed: the signed integer types, including signed char, and the constants of anonymous enums. */
	SIGNED,

	/** Essentially unsigned: the unsigned integer types, including unsigned char. */
	UNSIGNED,

	/** Essentially enum: named enumeration types and their constants. */
	ENUM,

	/** Essentially floating: the floating types. */
	FLOATING;

	/** Operators whose result is essentially Boolean. */
	private static final Set<String> BOOLEAN_OPERATORS = Set.of("<", ">", "<=", ">=", "==", "!=", "&&", "||", "!");

	/**
	 * Returns the essential type of the expression at the cursor, before the implicit conversions clang applies to it
	 * (such as integer promotion), or empty if it has none.
	 */
	public static Optional<EEssentialType> getEssentialTypeOfCursor(CXCursor cursor) {
		CXCursor expression = skipImplicitConversions(cursor);
		CXCursorKind kind = expression.getKind();
		if (kind == CXCursorKind.CXCursor_CharacterLiteral) {
			return Optional.of(CHARACTER);
		}
		if ((kind == CXCursorKind.CXCursor_BinaryOperator || kind == CXCursorKind.CXCursor_UnaryOperator)
				&& BOOLEAN_OPERATORS.contains(getOperatorToken(expression))) {
			return Optional.of(BOOLEAN);
		}
		if (kind == CXCursorKind.CXCursor_DeclRefExpr
				&& Clang.clang_getCursorReferenced(expression).getKind() == CXCursorKind.CXCursor_EnumConstantDecl) {
			CXCursor enumeration = Clang.clang_getCursorSemanticParent(Clang.clang_getCursorReferenced(expression));
			return Optional.of(Clang.clang_Cursor_isAnonymous(enumeration) != 0 ? SIGNED : ENUM);
		}
		return ofType(Clang.clang_getCanonicalType(Clang.clang_getCursorType(expression)));
	}

	/** Steps into parentheses and into unexposed expressions with one child (clang's implicit casts). */
	private static CXCursor skipImplicitConversions(CXCursor cursor) {
		CXCursor current = cursor;
		while (current.getKind() == CXCursorKind.CXCursor_UnexposedExpr || current.getKind() == CXCursorKind.CXCursor_ParenExpr) {
			List<CXCursor> children = ClangUtils.getDirectChildren(current);
			if (children.size() != 1) {
				return current;
			}
			current = children.get(0);
		}
		return current;
	}

	/** Returns the operator token of a unary (prefix) or binary operator: the token after the left operand. */
	private static String getOperatorToken(CXCursor operator) {
		String[] tokens = ClangBinding.getTokenSpellings(Clang.clang_Cursor_getTranslationUnit(operator),
				Clang.clang_getCursorExtent(operator));
		int index = 0;
		if (operator.getKind() == CXCursorKind.CXCursor_BinaryOperator) {
			CXCursor leftOperand = ClangUtils.getDirectChildren(operator).get(0);
			index = ClangBinding.getTokenSpellings(Clang.clang_Cursor_getTranslationUnit(leftOperand),
					Clang.clang_getCursorExtent(leftOperand)).length;
		}
		if (index >= tokens.length) {
			return "";
		}
		return tokens[index];
	}

	/** Returns the category of a canonical type, by libclang's type kind name. */
	private static Optional<EEssentialType> ofType(CXType type) {
		switch (type.getKind().toString()) {
		case "Bool":
			return Optional.of(BOOLEAN);
		case "Char_S":
		case "Char_U":
			return Optional.of(CHARACTER);
		case "SChar":
		case "Short":
		case "Int":
		case "Long":
		case "LongLong":
		case "Int128":
			return Optional.of(SIGNED);
		case "UChar":
		case "UShort":
		case "UInt":
		case "ULong":
		case "ULongLong":
		case "UInt128":
			return Optional.of(UNSIGNED);
		case "Float":
		case "Double":
		case "LongDouble":
		case "Float16":
		case "Float128":
			return Optional.of(FLOATING);
		case "Enum":
			return Optional.of(ENUM);
		default:
			return Optional.empty();
		}
	}
}
