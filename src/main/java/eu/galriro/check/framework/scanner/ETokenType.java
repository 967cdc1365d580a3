package eu.galriro.check.framework.scanner;

import java.util.EnumSet;
import java.util.Set;

/**
 * The types of the tokens of all scanned languages. Constants without a class are keywords; a keyword table of a
 * language names its constants by the upper-case keyword text ('-' read as '_', a leading '@' as "AT_" and '$' as
 * "DOLLAR_").
 */
public enum ETokenType {

	// literals
	/** Integer literal, with its suffix. */
	INTEGER_LITERAL(ETokenClass.LITERAL),
	/** Floating point literal. */
	FLOATING_POINT_LITERAL(ETokenClass.LITERAL),
	/** Character literal. */
	CHARACTER_LITERAL(ETokenClass.LITERAL),
	/** String literal. */
	STRING_LITERAL(ETokenClass.LITERAL),

	// identifiers
	/** Identifier. */
	IDENTIFIER(ETokenClass.IDENTIFIER),

	// comments
	/** Comment up to the end of the line. */
	END_OF_LINE_COMMENT(ETokenClass.COMMENT),
	/** Block comment or whole-line comment. */
	TRADITIONAL_COMMENT(ETokenClass.COMMENT),
	/** Documentation comment. */
	DOCUMENTATION_COMMENT(ETokenClass.COMMENT),

	// special
	/** A whole preprocessor directive line. */
	PREPROCESSOR_DIRECTIVE(ETokenClass.SPECIAL),
	/** A whole include directive line. */
	PREPROCESSOR_INCLUDE(ETokenClass.SPECIAL),
	/** A character that starts no token. */
	ILLEGAL_CHARACTER(ETokenClass.ERROR),
	/** End of the input. */
	EOF(ETokenClass.SPECIAL),

	// delimiters
	/** ( */
	LPAREN(ETokenClass.DELIMITER),
	/** ) */
	RPAREN(ETokenClass.DELIMITER),
	/** { */
	LBRACE(ETokenClass.DELIMITER),
	/** } */
	RBRACE(ETokenClass.DELIMITER),
	/** [ */
	LBRACK(ETokenClass.DELIMITER),
	/** ] */
	RBRACK(ETokenClass.DELIMITER),
	/** ; */
	SEMICOLON(ETokenClass.DELIMITER),
	/** , */
	COMMA(ETokenClass.DELIMITER),
	/** . */
	DOT(ETokenClass.DELIMITER),
	/** ... */
	ELLIPSIS(ETokenClass.DELIMITER),
	/** .. (ranges in IEC 61131) */
	DOUBLE_DOT(ETokenClass.DELIMITER),

	// operators
	/** = */
	EQ(ETokenClass.OPERATOR),
	/** == */
	EQEQ(ETokenClass.OPERATOR),
	/** != or &lt;&gt; */
	NOTEQ(ETokenClass.OPERATOR),
	/** &lt; */
	LT(ETokenClass.OPERATOR),
	/** &gt; */
	GT(ETokenClass.OPERATOR),
	/** &lt;= */
	LTEQ(ETokenClass.OPERATOR),
	/** &gt;= */
	GTEQ(ETokenClass.OPERATOR),
	/** + */
	PLUS(ETokenClass.OPERATOR),
	/** - */
	MINUS(ETokenClass.OPERATOR),
	/** * */
	MULT(ETokenClass.OPERATOR),
	/** / */
	DIV(ETokenClass.OPERATOR),
	/** % */
	MOD(ETokenClass.OPERATOR),
	/** ** */
	POWER(ETokenClass.OPERATOR),
	/** // (Python) */
	FLOORDIV(ETokenClass.OPERATOR),
	/** ++ */
	PLUSPLUS(ETokenClass.OPERATOR),
	/** -- */
	MINUSMINUS(ETokenClass.OPERATOR),
	/** += */
	PLUSEQ(ETokenClass.OPERATOR),
	/** -= */
	MINUSEQ(ETokenClass.OPERATOR),
	/** *= */
	MULTEQ(ETokenClass.OPERATOR),
	/** /= */
	DIVEQ(ETokenClass.OPERATOR),
	/** %= */
	MODEQ(ETokenClass.OPERATOR),
	/** &amp; */
	AND(ETokenClass.OPERATOR),
	/** &amp;&amp; */
	ANDAND(ETokenClass.OPERATOR),
	/** &amp;= */
	ANDEQ(ETokenClass.OPERATOR),
	/** | */
	OR(ETokenClass.OPERATOR),
	/** || */
	OROR(ETokenClass.OPERATOR),
	/** |= */
	OREQ(ETokenClass.OPERATOR),
	/** ^ */
	XOR(ETokenClass.OPERATOR),
	/** ^= */
	XOREQ(ETokenClass.OPERATOR),
	/** ! */
	NOT(ETokenClass.OPERATOR),
	/** ~ */
	COMP(ETokenClass.OPERATOR),
	/** &amp;^ (Go) */
	ANDNOT(ETokenClass.OPERATOR),
	/** &lt;&lt; */
	LSHIFT(ETokenClass.OPERATOR),
	/** &gt;&gt; */
	RSHIFT(ETokenClass.OPERATOR),
	/** &gt;&gt;&gt; */
	URSHIFT(ETokenClass.OPERATOR),
	/** &lt;&lt;= */
	LSHIFTEQ(ETokenClass.OPERATOR),
	/** &gt;&gt;= */
	RSHIFTEQ(ETokenClass.OPERATOR),
	/** &gt;&gt;&gt;= */
	URSHIFTEQ(ETokenClass.OPERATOR),
	/** ? */
	QUESTION(ETokenClass.OPERATOR),
	/** ?? */
	QUESTIONQUESTION(ETokenClass.OPERATOR),
	/** : */
	COLON(ETokenClass.OPERATOR),
	/** :: */
	SCOPE(ETokenClass.OPERATOR),
	/** := */
	COLONEQ(ETokenClass.OPERATOR),
	/** -&gt; */
	ARROW(ETokenClass.OPERATOR),
	/** =&gt; */
	EQGT(ETokenClass.OPERATOR),
	/** &lt;- (Go) */
	LEFT_ARROW(ETokenClass.OPERATOR),
	/** .* and -&gt;* (C++) */
	POINTER_TO_MEMBER(ETokenClass.OPERATOR),
	/** @ */
	AT_SIGN(ETokenClass.OPERATOR),
	/** ## in a macro body */
	CONCATENATION(ETokenClass.OPERATOR),

	/** Keywords of C, C++, Objective-C, Java, C#, Python, Go, ABAP, COBOL and IEC 61131 ST, named by their text. */
	ABSTRACT, ACCEPT, ADD, ADJACENT, ALIGNAS, ALIGNOF, APPEND, ARRAY, AS, ASM, ASSERT, ASSIGNING, ASYNC, AT,
	AT_AUTORELEASEPOOL, AT_CATCH, AT_CLASS, AT_DYNAMIC, AT_ENCODE, AT_END, AT_FINALLY, AT_IMPLEMENTATION, AT_INTERFACE,
	AT_OPTIONAL, AT_PRIVATE, AT_PROPERTY, AT_PROTECTED, AT_PROTOCOL, AT_PUBLIC, AT_REQUIRED, AT_SELECTOR,
	AT_SYNCHRONIZED, AT_SYNTHESIZE, AT_THROW, AT_TRY, AUTO, AWAIT, BASE, BOOL, BOOLEAN, BREAK, BUFFER, BY, BYTE, CALL,
	CASE, CATCH, CHANGING, CHAN, CHAR, CHECKED, CLASS, CLEAR, COMPUTE, CONCEPT, CONST, CONSTANT, CONSTANTS, CONSTEXPR,
	CONST_CAST, CONTINUE, DATA, DATASET, DECIMAL, DECLTYPE, DEF, DEFAULT, DEFER, DEFINITION, DEL, DELEGATE, DELETE,
	DISPLAY, DIVIDE, DIVISION, DO, DOLLAR_END, DOLLAR_IF, DOUBLE, DUPLICATES, DYNAMIC_CAST, DYNPRO, ELIF, ELSE, ELSEIF,
	ELSIF, END, ENDCASE, ENDCLASS, ENDDO, ENDFORM, ENDFUNCTION, ENDIF, ENDLOOP, ENDMETHOD, ENDSELECT, ENDTRY, ENDWHILE,
	END_ADD, END_CALL, END_CASE, END_COMPUTE, END_DELETE, END_DISPLAY, END_DIVIDE, END_EVALUATE, END_FOR,
	END_FUNCTION, END_FUNCTION_BLOCK, END_IF, END_INVOKE, END_JSON, END_METHOD, END_MULTIPLY, END_OF_PAGE,
	END_PERFORM, END_PROGRAM, END_READ, END_REPEAT, END_RETURN, END_REWRITE, END_SEARCH, END_START, END_STRING,
	END_STRUCT, END_SUBTRACT, END_TRY, END_TYPE, END_UNSTRING, END_VAR, END_WAIT, END_WHILE, END_WRITE, END_XML,
	ENUM, EOP, ERROR, ESCAPE, EVALUATE, EVENT, EXCEPT, EXCEPTION, EXCEPTIONS, EXIT, EXPLICIT, EXPORT, EXPORTING,
	EXTENDS, EXTERN, FALLTHROUGH, FALSE, FINAL, FIXED, FINALLY, FLOAT, FOR, FOREACH, FORM, FRIEND, FROM, FUNC, FUNCTION,
	FUNCTION_BLOCK, GIVING, GLOBAL, GO, GOBACK, GOTO, ID, IDENTIFICATION, IF, IMPLEMENTATION, IMPLEMENTS, IMPLICIT,
	IMPORT, IMPORTING, IN, INCLUDE, INDEX, INLINE, INSERT, INSTANCEOF, INT, INTERFACE, INTERNAL, INTO, INVALID,
	INVOKE, IS, JSON, KEY, LAMBDA, LIKE, LINE, LOCK, LONG, LOOP, MAP, MEMORY, METHOD, METHODS, MODIFY, MOVE, MULTIPLY,
	MUTABLE, NAMESPACE, NATIVE, NEW, NIL, NOEXCEPT, NONE, NONLOCAL, NULL, NULLPTR, OBJECT, OF, ON, OPERATOR, OPTIONAL,
	OUT, OVERFLOW, OVERRIDE, PACKAGE, PARAMS, PASS, PERFORM, PROCEDURE, PROGRAM, PROGRAM_ID, PRIVATE, PROTECTED,
	PUBLIC, RAISE, RAISING, RANGE, READ, READONLY, RECEIVING, REF, REFERENCE, REGISTER, REINTERPRET_CAST, REPEAT,
	REPORT, RESTRICT, RETURN, RETURNING, REWRITE, RUN, SBYTE, SCREEN, SEALED, SEARCH, SECTION, SELECT, SELF, SHARED,
	SHORT, SIGNED, SINGLE, SIZE, SIZEOF, STACKALLOC, START, STATIC, STATIC_ASSERT, STATIC_CAST, STOP, STRICTFP, STRING,
	STRUCT, STRUCTURE, SUBTRACT, SUPER, SWITCH, SYNCHRONIZED, TABLE, TABLES, TEMPLATE, TESTING, TEXTPOOL, THEN, THIS,
	THREAD_LOCAL, THROW, THROWS, TO, TRANSIENT, TRANSPORTING, TRUE, TRY, TYPE, TYPEDEF, TYPEID, TYPENAME, TYPEOF,
	TYPES, UINT, ULONG, UNCHECKED, UNION, UNSAFE, UNSIGNED, UNSTRING, UNTIL, UPDATE, USHORT, USING, VALUE, VAR,
	VARYING, VAR_GLOBAL, VAR_INPUT, VAR_IN_OUT, VAR_OUTPUT, VAR_TEMP, VIRTUAL, VOID, VOLATILE, WAIT, WCHAR_T, WHEN,
	WHERE, WHILE, WITH, WORKING_STORAGE, WRITE, XML, YES, NO, YIELD;

	/** The types of class {@link ETokenClass#IDENTIFIER}. */
	public static final Set<ETokenType> IDENTIFIERS = ofClass(ETokenClass.IDENTIFIER);

	/** The types of class {@link ETokenClass#KEYWORD}. */
	public static final Set<ETokenType> KEYWORDS = ofClass(ETokenClass.KEYWORD);

	/** The class of this type. */
	private final ETokenClass tokenClass;

	/** Creates a keyword type. */
	ETokenType() {
		this(ETokenClass.KEYWORD);
	}

	/** Creates a type of the given class. */
	ETokenType(ETokenClass tokenClass) {
		this.tokenClass = tokenClass;
	}

	/** Returns the class of this type. */
	public ETokenClass getTokenClass() {
		return tokenClass;
	}

	/** Whether this is a literal type. */
	public boolean isLiteral() {
		return tokenClass == ETokenClass.LITERAL;
	}

	/** Whether this is an identifier type. */
	public boolean isIdentifier() {
		return tokenClass == ETokenClass.IDENTIFIER;
	}

	/** Whether this is a keyword type. */
	public boolean isKeyword() {
		return tokenClass == ETokenClass.KEYWORD;
	}

	/** Whether this is an operator type. */
	public boolean isOperator() {
		return tokenClass == ETokenClass.OPERATOR;
	}

	/** Returns the unmodifiable set of the types of the given class. */
	private static Set<ETokenType> ofClass(ETokenClass tokenClass) {
		EnumSet<ETokenType> result = EnumSet.noneOf(ETokenType.class);
		for (ETokenType type : values()) {
			if (type.tokenClass == tokenClass) {
				result.add(type);
			}
		}
		return java.util.Collections.unmodifiableSet(result);
	}

	/** The classes of token types. */
	public enum ETokenClass {
		/** Literals. */
		LITERAL,
		/** Keywords. */
		KEYWORD,
		/** Identifiers. */
		IDENTIFIER,
		/** Operators. */
		OPERATOR,
		/** Delimiters such as parentheses, comma and dot. */
		DELIMITER,
		/** Comments. */
		COMMENT,
		/** Preprocessor directives and the end of input. */
		SPECIAL,
		/** Characters that start no token. */
		ERROR
	}
}
