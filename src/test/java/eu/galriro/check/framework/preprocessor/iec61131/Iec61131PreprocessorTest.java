/*
 * Checks that the IEC 61131 preprocessor wraps a Structured Text body inside a .pou folder into a
 * function block, and that other token lists come back as the identical instance.
 */
package eu.galriro.check.framework.preprocessor.iec61131;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The IEC 61131 preprocessor on scanned Structured Text. */
class Iec61131PreprocessorTest {

	/** A body file inside a .pou folder is wrapped in a function block named after the file; others stay. */
	@Test
	void wrapsPouBodyInFunctionBlock() {
		String body = "VAR x : INT; END_VAR\nx := x + 1;\n";
		// The folder ends in .pou, and the file's base name without .st gives the block name.
		String path = "src/My Block.pou/My Block.st";
		List<IToken> result = new Iec61131Preprocessor().preprocess(path,
				ScannerUtils.getTokens(body, ELanguage.IEC61131, path));
		// The blank in the file name becomes an underscore in the generated block name, and
		// END_FUNCTION_BLOCK is appended after the last body token.
		assertEquals("FUNCTION_BLOCK My_Block VAR x : INT ; END_VAR x := x + 1 ; END_FUNCTION_BLOCK",
				result.stream().map(IToken::getText).collect(Collectors.joining(" ")));
		// The added FUNCTION_BLOCK token carries this generated origin id instead of the file
		// path.
		assertEquals("##preprocessor-generated##", result.get(0).getOriginId());

		List<IToken> plain = ScannerUtils.getTokens(body, ELanguage.IEC61131, "src/x.st");
		// Outside a .pou folder the very same list instance is returned, not a copy.
		assertSame(plain, new Iec61131Preprocessor().preprocess("src/x.st", plain));
		List<IToken> wrapped = ScannerUtils.getTokens("FUNCTION_BLOCK F\nEND_FUNCTION_BLOCK", ELanguage.IEC61131,
				"a.pou/F.st");
		// A body that already declares its function block is not wrapped a second time.
		assertSame(wrapped, new Iec61131Preprocessor().preprocess("a.pou/F.st", wrapped));
	}
}
