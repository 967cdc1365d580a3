/*
 * Checks the scanner of several languages by rendering each token list as one comparable string.
 * The static scan helper builds that string, and a table pairs each language and snippet with the
 * string it must give. CScannerContractsTest imports scan as well, so changing its format changes
 * those expectations too.
 */
package eu.galriro.check.framework.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Scans a small snippet of each language: token types, texts, offsets and line numbers. */
class ScannerTest {

	/** Renders the tokens of the code as "TYPE[text]offset:line", blank-separated. */
	static String scan(String code, ELanguage language) {
		return ScannerUtils.getTokens(code, language).stream()
				.map(token -> token.getType() + "[" + token.getText() + "]" + token.getOffset() + ":"
						+ token.getLineNumber())
				.collect(Collectors.joining(" "));
	}

	/**
	 * Each row: language, code and its tokens. Keywords, operators, literals and comments of each language; ABAP
	 * component selectors; fixed-format COBOL without its sequence, indicator and identification areas.
	 */
	@Test
	void tokensOfEachLanguage() {
		// In the COBOL row the sequence area (the first six columns) and the identification area
		// after column 72 yield no tokens. ADD starts at 11, after six digits and five blanks. The
		// padded first line ends with its eight-character area at offset 80, so the comment line
		// starts at 81 and keeps its sequence digits in its text. $IF is at 105: the comment line
		// has 16 characters, then its newline, then seven blanks.
		Object[][] rows = { { ELanguage.OBJECTIVE_C, "@interface A\nid b = @\"s\";",
				"AT_INTERFACE[@interface]0:0 IDENTIFIER[A]11:0 ID[id]13:1 IDENTIFIER[b]16:1 EQ[=]18:1 "
						+ "STRING_LITERAL[@\"s\"]20:1 SEMICOLON[;]24:1" },
				{ ELanguage.JAVA, "@Test void f() { s = \"a\\\"b\" + 1.5f >>> 0x1F; /** d */\n}",
						"AT_SIGN[@]0:0 IDENTIFIER[Test]1:0 VOID[void]6:0 IDENTIFIER[f]11:0 LPAREN[(]12:0 RPAREN[)]13:0 "
								+ "LBRACE[{]15:0 IDENTIFIER[s]17:0 EQ[=]19:0 STRING_LITERAL[\"a\\\"b\"]21:0 PLUS[+]28:0 "
								+ "FLOATING_POINT_LITERAL[1.5f]30:0 URSHIFT[>>>]35:0 INTEGER_LITERAL[0x1F]39:0 "
								+ "SEMICOLON[;]43:0 DOCUMENTATION_COMMENT[/** d */]45:0 RBRACE[}]54:1" },
				{ ELanguage.CS, "#if DEBUG\nvar s = @\"c:\\\";", "PREPROCESSOR_DIRECTIVE[#if DEBUG]0:0 IDENTIFIER[var]10:1 "
						+ "IDENTIFIER[s]14:1 EQ[=]16:1 STRING_LITERAL[@\"c:\\\"]18:1 SEMICOLON[;]24:1" },
				{ ELanguage.PYTHON, "def f(a):\n  return '''x\ny''' and a ** 2  # sq",
						"DEF[def]0:0 IDENTIFIER[f]4:0 LPAREN[(]5:0 IDENTIFIER[a]6:0 RPAREN[)]7:0 COLON[:]8:0 "
								+ "RETURN[return]12:1 STRING_LITERAL['''x\ny''']19:1 ANDAND[and]29:2 IDENTIFIER[a]33:2 "
								+ "POWER[**]35:2 INTEGER_LITERAL[2]38:2 END_OF_LINE_COMMENT[# sq]41:2" },
				{ ELanguage.ABAP, "INCLUDE lzfg_u01. \"Z_FM\n* note\ndata(x) = 'a''b'.",
						"INCLUDE[INCLUDE]0:0 IDENTIFIER[lzfg_u01]8:0 DOT[.]16:0 END_OF_LINE_COMMENT[\"Z_FM]18:0 "
								+ "TRADITIONAL_COMMENT[* note]24:1 DATA[data]31:2 LPAREN[(]35:2 IDENTIFIER[x]36:2 "
								+ "RPAREN[)]37:2 EQ[=]39:2 CHARACTER_LITERAL['a''b']41:2 DOT[.]47:2" },
				{ ELanguage.ABAP, "IF sy-subrc = lo->ms_a-b - 1.", "IF[IF]0:0 IDENTIFIER[sy-subrc]3:0 EQ[=]12:0 "
						+ "IDENTIFIER[lo]14:0 ARROW[->]16:0 IDENTIFIER[ms_a-b]18:0 MINUS[-]25:0 INTEGER_LITERAL[1]27:0 "
						+ "DOT[.]28:0" },
				{ ELanguage.COBOL, "000100     ADD 1 TO X-Y end-add." + " ".repeat(40) + "DEMO0800\n000200*  comment\n"
						+ "       $IF *> c", "ADD[ADD]11:0 INTEGER_LITERAL[1]15:0 TO[TO]17:0 IDENTIFIER[X-Y]20:0 "
								+ "END_ADD[end-add]24:0 DOT[.]31:0 TRADITIONAL_COMMENT[000200*  comment]81:1 "
								+ "DOLLAR_IF[$IF]105:2 END_OF_LINE_COMMENT[*> c]109:2" },
				{ ELanguage.IEC61131, "FUNCTION_BLOCK fb (* c *)\n  x := 16#FF;\nend_function_block",
						"FUNCTION_BLOCK[FUNCTION_BLOCK]0:0 IDENTIFIER[fb]15:0 TRADITIONAL_COMMENT[(* c *)]18:0 "
								+ "IDENTIFIER[x]28:1 COLONEQ[:=]30:1 INTEGER_LITERAL[16#FF]33:1 SEMICOLON[;]38:1 "
								+ "END_FUNCTION_BLOCK[end_function_block]40:2" },
				{ ELanguage.GO, "x := `a\nb` // c\nch <- 'c'", "IDENTIFIER[x]0:0 COLONEQ[:=]2:0 STRING_LITERAL[`a\nb`]5:0 "
						+ "END_OF_LINE_COMMENT[// c]11:1 IDENTIFIER[ch]16:2 LEFT_ARROW[<-]19:2 CHARACTER_LITERAL['c']22:2" } };
		// The rows are checked in order; the first mismatch stops the loop, and the failure
		// message names the row's language.
		for (Object[] row : rows) {
			assertEquals(row[2], scan((String) row[1], (ELanguage) row[0]), row[0].toString());
		}
	}
}
