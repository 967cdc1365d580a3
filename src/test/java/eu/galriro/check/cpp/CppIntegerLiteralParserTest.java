package eu.galriro.check.cpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Tests the {@link CppIntegerLiteralParser}. */
class CppIntegerLiteralParserTest {

	/** Literals in other bases, with digit separators and suffixes, parse to their value. */
	@Test
	void parsesLiterals() {
		assertEquals(255, CppIntegerLiteralParser.parse("0xFf"));
		assertEquals(5, CppIntegerLiteralParser.parse("0b101"));
		assertEquals(1000, CppIntegerLiteralParser.parse("1'000ULL"));
		assertFalse(CppIntegerLiteralParser.isInteger("x12"));
	}
}
