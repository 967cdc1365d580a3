package eu.galriro.check.framework.scanner;

import static eu.galriro.check.framework.scanner.ScannerTest.scan;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.framework.util.tokens.TokenUtils;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The properties of the C/C++ scanner that the C preprocessor rests on. */
class CScannerContractsTest {

	/** A directive line with continuations is one token; include lines are includes; a line comment ends them. */
	@Test
	void directiveLines() {
		assertEquals("PREPROCESSOR_DIRECTIVE[#  define F(a) \\\n  a+1 /* x\n y */]0:0 END_OF_LINE_COMMENT[// c]34:2 "
				+ "PREPROCESSOR_DIRECTIVE[#if A > 1]39:3 PREPROCESSOR_INCLUDE[#import <a.h>]49:4",
				scan("#  define F(a) \\\n  a+1 /* x\n y */ // c\n#if A > 1\n#import <a.h>", ELanguage.CPP));
	}

	/** A '#' without a directive name is an illegal character followed by ordinary tokens. */
	@Test
	void hashWithoutDirective() {
		assertEquals("ILLEGAL_CHARACTER[#]0:0 INTEGER_LITERAL[12]2:0 STRING_LITERAL[\"f.c\"]5:0 ILLEGAL_CHARACTER[#]11:1",
				scan("# 12 \"f.c\"\n#", ELanguage.CPP));
	}

	/** Alternative spellings keep their text and take the operator type; true and false are keywords. */
	@Test
	void alternativeSpellingsAndBooleans() {
		assertEquals("ANDAND[and] OROR[or] NOT[not] COMP[compl] NOTEQ[not_eq] AND[bitand] OR[bitor] XOR[xor] "
				+ "ANDEQ[and_eq] OREQ[or_eq] XOREQ[xor_eq]",
				scan("and or not compl not_eq bitand bitor xor and_eq or_eq xor_eq", ELanguage.CPP)
						.replaceAll("\\]\\d+:0", "]"));
		assertTrue(ScannerUtils.getTokens("true false", ELanguage.CPP).stream().allMatch(t -> t.getType().isKeyword()));
	}

	/**
	 * Backslashes outside literals are illegal characters unless they continue a line; integer suffixes stay; C++
	 * literal forms.
	 */
	@Test
	void literalsAndBackslash() {
		assertEquals("ILLEGAL_CHARACTER[\\]0:0 INTEGER_LITERAL[10UL]2:0 INTEGER_LITERAL[1'000]7:0 "
				+ "STRING_LITERAL[u8\"s\"]13:0 STRING_LITERAL[R\"d(a\n\")d\"]19:0 CHARACTER_LITERAL[L'\\'']30:1 "
				+ "FLOATING_POINT_LITERAL[1.5e-3f]36:1",
				scan("\\ 10UL 1'000 u8\"s\" R\"d(a\n\")d\" L'\\'' 1.5e-3f", ELanguage.CPP));
		assertEquals("IDENTIFIER[a]0:0 IDENTIFIER[b]3:1", scan("a\\\nb", ELanguage.CPP));
	}

	/** Comments are of class COMMENT; end offsets are inclusive; made tokens keep their language. */
	@Test
	void commentsOffsetsAndNewTokens() {
		List<IToken> tokens = ScannerUtils.getTokens("/* a */ x // b", ELanguage.OBJECTIVE_C, "f.m");
		assertTrue(TokenUtils.isCommentToken(tokens.get(0)) && TokenUtils.isCommentToken(tokens.get(2)));
		assertEquals(6, tokens.get(0).getEndOffset());
		IToken made = tokens.get(1).newToken(ETokenType.INTEGER_LITERAL, 8, 0, "0", "f.m");
		assertEquals(ELanguage.OBJECTIVE_C, made.getLanguage());
		assertEquals(made, tokens.get(1).newToken(ETokenType.INTEGER_LITERAL, 8, 0, "0", "f.m"));
	}
}
