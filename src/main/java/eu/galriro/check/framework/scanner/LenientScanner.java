package eu.galriro.check.framework.scanner;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The scanner of all text languages: one plain engine that reads the rules of its language from a
 * {@link LanguageTable}. It never fails; characters that start no token become {@link ETokenType#ILLEGAL_CHARACTER}
 * tokens, and unterminated literals and comments end at the line or text end.
 */
class LenientScanner implements IScanner {

	/**
	 * A fixed-format COBOL line that reaches into the identification area (columns 73-80), which is not code: group 1
	 * holds columns 1-72, group 2 the rest of the line.
	 */
	private static final Pattern COBOL_IDENTIFICATION_AREA = Pattern.compile("(?m)^([ 0-9]{6}[ */-].{65})(.+)$");

	/** The rules of the language. */
	private final LanguageTable table;

	/** The scanned text; in COBOL with blanks in place of the identification areas. */
	private final String text;

	/** The origin id given to the tokens. */
	private final String originId;

	/** The current position. */
	private int position;

	/** The position up to which {@link #line} counts the line breaks. */
	private int countedPosition;

	/** The 0-based line number at {@link #countedPosition}. */
	private int line;

	/** Constructor. */
	LenientScanner(LanguageTable table, String text, String originId) {
		this.table = table;
		this.text = !table.cobolColumns ? text : COBOL_IDENTIFICATION_AREA.matcher(text)
				.replaceAll(line -> "$1" + " ".repeat(line.group(2).length()));
		this.originId = originId;
	}

	@Override
	public IToken getNextToken() {
		skipWhitespace();
		int start = position;
		ETokenType type = ETokenType.EOF;
		if (position < text.length()) {
			type = scanToken();
		}
		return table.prototype.newToken(type, start, lineAt(start), text.substring(start, position), originId);
	}

	/** Returns the line number of the given position, which must not lie before earlier asked positions. */
	private int lineAt(int offset) {
		for (; countedPosition < offset; countedPosition++) {
			if (text.charAt(countedPosition) == '\n') {
				line++;
			}
		}
		return line;
	}

	/**
	 * Skips whitespace, line continuations (a backslash before a line break, where backslash escapes), and the
	 * sequence and indicator area of fixed-format COBOL lines.
	 */
	private void skipWhitespace() {
		while (position < text.length()) {
			if (table.cobolColumns && isFixedCobolCodeLine()) {
				position += 7;
			} else if (table.escape == '\\' && text.startsWith("\\\n", position)) {
				position += 2;
			} else if (table.escape == '\\' && text.startsWith("\\\r\n", position)) {
				position += 3;
			} else if (Character.isWhitespace(text.charAt(position))) {
				position++;
			} else {
				return;
			}
		}
	}

	/** Whether the position starts a fixed-format COBOL line with its indicator column, but no comment line. */
	private boolean isFixedCobolCodeLine() {
		return isFixedCobolLine() && " -".indexOf(text.charAt(position + 6)) >= 0;
	}

	/**
	 * Whether the position starts a fixed-format COBOL line: six digits or blanks of the sequence area and an
	 * indicator ' ', '-', '*' or '/'.
	 */
	private boolean isFixedCobolLine() {
		if (!isLineStart(position) || position + 7 > text.length() || " -*/".indexOf(text.charAt(position + 6)) < 0) {
			return false;
		}
		for (int i = position; i < position + 6; i++) {
			char c = text.charAt(i);
			if (c != ' ' && !Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/** Whether the offset is at the start of a line. */
	private boolean isLineStart(int offset) {
		return offset == 0 || text.charAt(offset - 1) == '\n';
	}

	/** Scans the token at the current position (not whitespace, not the end) and returns its type. */
	private ETokenType scanToken() {
		char c = text.charAt(position);
		if ((table.cobolColumns && isFixedCobolLine()) || (table.starLineComments && c == '*' && isLineStart(position))) {
			skipToLineEnd();
			return ETokenType.TRADITIONAL_COMMENT;
		}
		for (String lineComment : table.lineComments) {
			if (text.startsWith(lineComment, position)) {
				skipToLineEnd();
				return ETokenType.END_OF_LINE_COMMENT;
			}
		}
		if (table.blockCommentStart != null && text.startsWith(table.blockCommentStart, position)) {
			boolean documentation = text.startsWith("/**", position) && !text.startsWith("/**/", position);
			skipPast(table.blockCommentEnd, table.blockCommentStart.length());
			return documentation ? ETokenType.DOCUMENTATION_COMMENT : ETokenType.TRADITIONAL_COMMENT;
		}
		if (c == '#' && table.hashHandling != LanguageTable.EHashHandling.NONE) {
			return scanHash();
		}
		for (String prefix : table.stringPrefixes) {
			int quotePosition = position + prefix.length();
			if (text.regionMatches(true, position, prefix, 0, prefix.length()) && quotePosition < text.length()
					&& table.quotes.indexOf(text.charAt(quotePosition)) >= 0) {
				position = quotePosition;
				return scanLiteral(prefix);
			}
		}
		if (table.quotes.indexOf(c) >= 0) {
			return scanLiteral("");
		}
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(charAt(position + 1)))) {
			return scanNumber();
		}
		if (Character.isLetter(c) || c == '_'
				|| (table.identifierStartExtras.indexOf(c) >= 0 && Character.isLetter(charAt(position + 1)))) {
			return scanWord();
		}
		for (int length = Math.min(table.maxOperatorLength, text.length() - position); length > 0; length--) {
			ETokenType operator = table.operators.get(text.substring(position, position + length));
			if (operator != null) {
				position += length;
				return operator;
			}
		}
		position++;
		return ETokenType.ILLEGAL_CHARACTER;
	}

	/** Returns the character at the offset, or 0 after the end. */
	private char charAt(int offset) {
		if (offset < text.length()) {
			return text.charAt(offset);
		}
		return 0;
	}

	/** Moves to the next line break (or '\r' before it), or the end. */
	private void skipToLineEnd() {
		while (position < text.length() && text.charAt(position) != '\n' && text.charAt(position) != '\r') {
			position++;
		}
	}

	/** Moves behind the next occurrence of the end marker after the given number of characters, or to the end. */
	private void skipPast(String end, int skippedLength) {
		int endIndex = text.indexOf(end, position + skippedLength);
		position = endIndex < 0 ? text.length() : endIndex + end.length();
	}

	/**
	 * Scans a '#'. In C, '##' is {@link ETokenType#CONCATENATION}, and '#' with a following name is a directive up
	 * to the line end (with continuations, block comments and literals; a line comment ends it), also within a line,
	 * so that a stringification '#param' stays one token. In C# a '#' first in its line starts a directive line.
	 * Any other '#' is an illegal character.
	 */
	private ETokenType scanHash() {
		if (table.hashHandling == LanguageTable.EHashHandling.LINE_DIRECTIVES) {
			int lineStart = position;
			while (lineStart > 0 && (text.charAt(lineStart - 1) == ' ' || text.charAt(lineStart - 1) == '\t')) {
				lineStart--;
			}
			if (isLineStart(lineStart)) {
				skipToLineEnd();
				return ETokenType.PREPROCESSOR_DIRECTIVE;
			}
		} else if (text.startsWith("##", position)) {
			position += 2;
			return ETokenType.CONCATENATION;
		} else {
			int nameStart = position + 1;
			while (charAt(nameStart) == ' ' || charAt(nameStart) == '\t') {
				nameStart++;
			}
			int nameEnd = nameStart;
			while (Character.isLetterOrDigit(charAt(nameEnd)) || charAt(nameEnd) == '_') {
				nameEnd++;
			}
			if (nameEnd > nameStart && !Character.isDigit(charAt(nameStart))) {
				position = nameEnd;
				skipDirectiveRest();
				String name = text.substring(nameStart, nameEnd);
				if (Arrays.asList(LanguageTable.INCLUDE_DIRECTIVES).contains(name)) {
					return ETokenType.PREPROCESSOR_INCLUDE;
				}
				return ETokenType.PREPROCESSOR_DIRECTIVE;
			}
		}
		position++;
		return ETokenType.ILLEGAL_CHARACTER;
	}

	/** Moves to the end of a C directive, leaving out trailing blanks. */
	private void skipDirectiveRest() {
		int end = position;
		while (position < text.length()) {
			char c = text.charAt(position);
			if (c == '\\' && text.startsWith("\n", position + 1)) {
				position += 2;
			} else if (c == '\\' && text.startsWith("\r\n", position + 1)) {
				position += 3;
			} else if (c == '\n' || c == '\r' || text.startsWith("//", position)) {
				break;
			} else if (text.startsWith("/*", position)) {
				skipPast("*/", 2);
			} else if (c == '"' || c == '\'') {
				position++;
				while (position < text.length() && text.charAt(position) != c && text.charAt(position) != '\n') {
					position += text.charAt(position) == '\\' ? 2 : 1;
				}
				if (charAt(position) == c) {
					position++;
				}
			} else {
				position++;
			}
			if (c != ' ' && c != '\t') {
				end = position;
			}
		}
		position = end;
	}

	/**
	 * Scans a literal that starts at the current quote, after the given prefix, and returns its type. A literal ends
	 * at its closing quote, and if it cannot span lines, before the line break.
	 */
	private ETokenType scanLiteral(String prefix) {
		char quote = text.charAt(position);
		ETokenType type = table.characterQuotes.indexOf(quote) >= 0 ? ETokenType.CHARACTER_LITERAL
				: ETokenType.STRING_LITERAL;
		if (table.cppRawStrings && prefix.endsWith("R") && quote == '"') {
			int parenthesis = text.indexOf('(', position);
			if (parenthesis >= 0) {
				skipPast(")" + text.substring(position + 1, parenthesis) + "\"", parenthesis - position);
				return type;
			}
		}
		String tripleQuote = String.valueOf(quote).repeat(3);
		boolean triple = table.tripleQuotes && text.startsWith(tripleQuote, position);
		boolean verbatim = table.verbatimAtStrings && prefix.contains("@");
		boolean raw = verbatim || table.rawQuotes.indexOf(quote) >= 0;
		boolean multiLine = triple || raw;
		position += triple ? 3 : 1;
		while (position < text.length()) {
			char c = text.charAt(position);
			if ((c == '\n' || c == '\r') && !multiLine) {
				break;
			}
			if (c == table.escape && !raw) {
				position += 2;
				continue;
			}
			if (triple && text.startsWith(tripleQuote, position)) {
				position += 3;
				break;
			}
			position++;
			if (c == quote && !triple) {
				if ((table.doubledQuotes || verbatim) && charAt(position) == quote) {
					position++;
					continue;
				}
				break;
			}
		}
		position = Math.min(position, text.length());
		return type;
	}

	/**
	 * Scans a number with radix prefix, digit separators, fraction, exponent and suffix letters (kept in the text,
	 * e.g. "10UL"), and in IEC 61131 a typed literal such as 16#FF.
	 */
	private ETokenType scanNumber() {
		boolean floatingPoint = false;
		if (table.radixPrefixes && text.charAt(position) == '0' && "xXbBoO".indexOf(charAt(position + 1)) >= 0) {
			position += 2;
			skipDigits(true);
		} else {
			skipDigits(false);
			char next = charAt(position + 1);
			if (charAt(position) == '.' && (Character.isDigit(next) || (table.trailingDotFloats && next != '.'
					&& !Character.isLetter(next) && next != '_'))) {
				floatingPoint = true;
				position++;
				skipDigits(false);
			}
			if ("eE".indexOf(charAt(position)) >= 0 && (Character.isDigit(charAt(position + 1))
					|| ("+-".indexOf(charAt(position + 1)) >= 0 && Character.isDigit(charAt(position + 2))))) {
				floatingPoint = true;
				position += 2;
				skipDigits(false);
			}
		}
		while (Character.isLetterOrDigit(charAt(position)) || charAt(position) == '_') {
			position++;
		}
		if (table.typedLiterals && charAt(position) == '#') {
			return scanTypedLiteralValue();
		}
		if (floatingPoint) {
			return ETokenType.FLOATING_POINT_LITERAL;
		}
		return ETokenType.INTEGER_LITERAL;
	}

	/** Skips digits (hexadecimal ones if asked) and separators between them. */
	private void skipDigits(boolean hexadecimal) {
		while (position < text.length()) {
			char c = text.charAt(position);
			if (table.digitSeparators.indexOf(c) >= 0 && isDigit(charAt(position + 1), hexadecimal)) {
				position++;
			} else if (isDigit(c, hexadecimal)) {
				position++;
			} else {
				return;
			}
		}
	}

	/** Whether the character is a (hexadecimal) digit. */
	private static boolean isDigit(char c, boolean hexadecimal) {
		return Character.isDigit(c) || (hexadecimal && "abcdefABCDEF".indexOf(c) >= 0);
	}

	/** Scans the '#' and value of an IEC 61131 typed literal (16#FF, T#5s, REAL#1.5). */
	private ETokenType scanTypedLiteralValue() {
		int valueStart = ++position;
		while (Character.isLetterOrDigit(charAt(position)) || "_.".indexOf(charAt(position)) >= 0) {
			position++;
		}
		if (text.substring(valueStart, position).contains(".")) {
			return ETokenType.FLOATING_POINT_LITERAL;
		}
		return ETokenType.INTEGER_LITERAL;
	}

	/** Scans a name and returns its keyword type or {@link ETokenType#IDENTIFIER}. */
	private ETokenType scanWord() {
		int start = position++;
		while (position < text.length()) {
			char c = text.charAt(position);
			if (Character.isLetterOrDigit(c) || c == '_'
					|| (table.identifierPartExtras.indexOf(c) >= 0 && Character.isLetterOrDigit(charAt(position + 1)))) {
				position++;
			} else {
				break;
			}
		}
		if (table.typedLiterals && charAt(position) == '#') {
			return scanTypedLiteralValue();
		}
		ETokenType keyword = table.lookUpWord(text.substring(start, position));
		if (keyword != null) {
			return keyword;
		}
		return ETokenType.IDENTIFIER;
	}
}
