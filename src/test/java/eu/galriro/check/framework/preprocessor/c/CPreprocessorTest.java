/*
 * Tests CPreprocessor on C and C++ code that ScannerUtils scans with the file path as each token's
 * origin. Results are compared as token texts joined by single spaces. The preprocessor helper
 * serves includes from an in-memory map under "inc/" paths and passes other names on to the
 * default resolution. computeTopLevelReplacements exposes per-replacement error messages and usage
 * information. The two constructor flags drop included code and reject repeated includes.
 */
package eu.galriro.check.framework.preprocessor.c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.framework.preprocessor.c.CPreprocessor.PreprocessorUsageInformation;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The C/C++ preprocessor on scanned code and the rules it rests on. */
class CPreprocessorTest {

	/** Scans C/C++ code with the path as origin. */
	private static List<IToken> scan(String path, String code) {
		// The path becomes each token's origin id, which the origin assertions and __FILE__ later
		// rely on.
		return ScannerUtils.getTokens(code, ELanguage.CPP, path);
	}

	/** Joins the token texts with single spaces. */
	private static String text(List<IToken> tokens) {
		return tokens.stream().map(IToken::getText).collect(Collectors.joining(" "));
	}

	/** A preprocessor that resolves includes from the given files by name. */
	private static CPreprocessor preprocessor(Map<String, String> files, boolean dropIncludedCode,
			boolean disallowRepeatedIncludes) {
		return new CPreprocessor(new ParsedMacroProvider(), dropIncludedCode, disallowRepeatedIncludes) {
			@Override
			protected IncludedTokens resolveIncludedTokens(String includingUniformPath, String includedName) {
				// Names missing from the map go to the default resolution, which leaves
				// "missing.h" unresolved in includesWithLimitsAndErrors.
				if (!files.containsKey(includedName)) {
					return super.resolveIncludedTokens(includingUniformPath, includedName);
				}
				// Included tokens get "inc/" plus the name as origin and path, which is why
				// __FILE__ in f.h gives "inc/f.h".
				return new IncludedTokens("inc/" + includedName, scan("inc/" + includedName, files.get(includedName)));
			}
		};
	}

	/** Preprocesses the code of "main.c" with the given included files and returns the resulting text. */
	private static String preprocess(String code, Map<String, String> files) {
		// Included code is kept and repeated includes are allowed.
		return text(preprocessor(files, false, false).preprocess("main.c", scan("main.c", code)));
	}

	/** Returns the error messages of the top-level replacements. */
	private static List<String> errors(CPreprocessor preprocessor, String path, String code) {
		// Replacements without an error message are skipped, so an empty list means no errors.
		return preprocessor.computeTopLevelReplacements(path, scan(path, code)).stream()
				.filter(replacement -> replacement.errorMessage != null).map(replacement -> replacement.errorMessage)
				.collect(Collectors.toList());
	}

	/** A file with an include, macros and a conditional becomes plain code; macro tokens are marked. */
	@Test
	void preprocessesFileWithInclude() {
		CPreprocessor preprocessor = preprocessor(Map.of("lib.h", "#define SQUARE(x) ((x) * (x))\nint lib;\n"),
				false, false);
		List<IToken> result = preprocessor.preprocess("main.c",
				scan("main.c", "#include \"lib.h\"\n#ifdef SQUARE\nint a = SQUARE(2);\n#else\nint a;\n#endif\n"));
		// All directives vanish, and SQUARE comes from lib.h, so the #ifdef branch is kept and the
		// #else branch dropped.
		assertEquals("int lib ; int a = ( ( 2 ) * ( 2 ) ) ;", text(result));
		// Tokens of lib.h carry MACRO_ORIGIN as their origin, while the "int" at index 3 from
		// main.c keeps "main.c".
		assertEquals(CPreprocessor.MACRO_ORIGIN, result.get(0).getOriginId());
		assertEquals("main.c", result.get(3).getOriginId());
		assertTrue(CPreprocessor.IS_MACRO_TOKEN.test(result.get(6)));
		// Index 6 is the first "(" of the SQUARE expansion; it is marked as a macro token and
		// carries the line of the SQUARE call.
		assertEquals(2, result.get(6).getLineNumber());
	}

	/** Rescanning expands nested macros; a macro's own name is painted blue and left alone, also indirectly. */
	@Test
	void rescansAndPaintsBlue() {
		CPreprocessor preprocessor = preprocessor(Map.of(), false, false);
		StringWriter log = new StringWriter();
		preprocessor.setExpansionStepsLogger(new MacroExpansionStepsLogger(log));
		String code = "#define foo foo a\n#define f(x) g(x)\n#define g(x) f(x) + 1\n#define x 3\n"
				+ "#define h(a) h(x * (a))\n#define z z[0]\nfoo; f(1); h(z);";
		// foo gives "foo a" with the inner foo left alone; f(1) becomes g(1), then f(1) + 1 with f
		// painted; in h(z) the argument becomes z[0] with its own z left, x becomes 3 and the
		// inner h is painted.
		assertEquals("foo a ; f ( 1 ) + 1 ; h ( 3 * ( z [ 0 ] ) ) ;",
				text(preprocessor.preprocess("main.c", scan("main.c", code))));
		assertTrue(log.toString().contains("Painting blue: f"), log.toString());
		// The logged step shows the painted f with a marker character appended.
		assertTrue(log.toString().contains("f\u00b0 ( 1 ) + 1"), log.toString());
	}

	/** '#' stringifies, '##' pastes, variadic arguments fill __VA_ARGS__ and GCC's ',##' drops an empty one. */
	@Test
	void stringificationPastingAndVariadics() {
		String code = "#define STR(x) #x\n#define CAT(a, b) a ## b\n#define LOG(fmt, ...) printf(fmt, ##__VA_ARGS__)\n"
				+ "#define V(...) f(__VA_ARGS__)\n#define L(level, fmt, ...) g(fmt ,##__VA_ARGS__, level)\n"
				+ "STR(a + \"b\") CAT(x, 1) CAT(,) LOG(\"hi\") LOG(\"%d\", 1, (2, 3)) V() L(1, \"x\")";
		// # escapes the quotes of "b"; CAT(x, 1) pastes x1 and CAT(,) gives nothing; ,## drops the
		// comma for an empty variadic part, as in LOG("hi") and L(1, "x"); the parenthesized (2,
		// 3) stays one argument.
		assertEquals("\"a + \\\"b\\\"\" x1 printf ( \"hi\" ) printf ( \"%d\" , 1 , ( 2 , 3 ) ) f ( ) g ( \"x\" , 1 )",
				preprocess(code, Map.of()));
	}

	/** #if, #elif, #else with defined, hexadecimal and suffixed literals, comments, #undef and nesting. */
	@Test
	void conditionals() {
		String code = "#define A 2\n#define EMPTY\n#if 0xA\nhex\n#endif\n#if 1ULL == 1 && 0x10 > A\null\n#endif\n"
				+ "#ifdef EMPTY /* set */\nempty\n#endif\n#if A > 2\nno\n#elif defined A && !defined(B)\nelif\n"
				+ "#else\nno\n#endif\n#undef A\n#ifndef A\n#if 0\n#if 1\nno\n#endif\n#else\nnested\n#endif\n#endif\n"
				+ "#if 4294967296\nbig\n#endif";
		// 0xA is non-zero; 1ULL == 1 holds and 0x10 (16) > 2; EMPTY is defined though empty, and
		// the comment after it is ignored; the #elif matches; after #undef A the skipped #if 0
		// swallows its nested #if 1 up to the matching #endif; 4294967296 (2^32) is not truncated
		// to zero.
		assertEquals("hex ull empty elif nested big", preprocess(code, Map.of()));
		// A stray #endif is an error.
		assertEquals(List.of("unbalanced if directives"),
				errors(preprocessor(Map.of(), false, false), "main.c", "#endif\nx"));
	}

	/** Includes: names from macros, unresolved, repeated and too deeply nested includes, #error, dropped code. */
	@Test
	void includesWithLimitsAndErrors() {
		// With repeated includes rejected: HDR expands to the name "a.h", which pulls in b.h, so
		// the later direct include of b.h is a repeat and b appears once.
		Map<String, String> files = Map.of("a.h", "#define N 1\nint a;\n#include \"b.h\"\n", "b.h", "int b;\n",
				"self.h", "#include \"self.h\"\n", "err.h", "#error stop\n");
		String code = "#define HDR \"a.h\"\n#include HDR\n#include <missing.h>\n#include \"b.h\"\nint n = N;";
		CPreprocessor preprocessor = preprocessor(files, false, true);
		List<PreprocessorTokenReplacement> replacements = preprocessor.computeTopLevelReplacements("main.c",
				scan("main.c", code));
		PreprocessorUsageInformation usage = new PreprocessorUsageInformation();
		replacements.forEach(replacement -> usage.addFrom(replacement.preprocessorUsageInformation));
		// Sorted so that the comparison does not depend on the order of the collection.
		assertEquals(List.of("inc/a.h", "inc/b.h"), usage.getIncludedUniformPaths().stream().sorted().toList());
		assertEquals(List.of("missing.h"), List.copyOf(usage.getUnresolvedIncludePaths()));
		// N, defined in a.h and used in main.c, is recorded as a macro the content depends on.
		assertEquals(List.of("N"), usage.getContentDependencyMacros().stream().map(macro -> macro.macroName).toList());
		assertEquals(List.of("unresolved include", "repeated include"),
				replacements.stream().map(replacement -> replacement.errorMessage).filter(m -> m != null).toList());
		assertEquals("int a ; int b ; int n = 1 ;",
				text(preprocessor.preprocess("main.c", scan("main.c", code))));

		// With included code dropped, a.h's tokens vanish but its define still turns N into 1.
		assertEquals("int n = 1 ;", text(preprocessor(files, true, false).preprocess("main.c",
				scan("main.c", "#include \"a.h\"\nint n = N;"))));
		// Repeats are allowed here, so self.h includes itself until the nesting limit of 20 stops
		// it.
		assertEquals(List.of("hit include level limit of 20"),
				errors(preprocessor(files, false, false), "main.c", "#include \"self.h\""));
		assertEquals(List.of("hit error directive in inc/err.h:0: #error stop"),
				errors(preprocessor(files, false, false), "main.c", "#include \"err.h\""));
		// Calling a two-parameter macro with one argument is an error.
		assertEquals(List.of("macro \"F\" requires 2 arguments, but only 1 given"),
				errors(preprocessor(files, false, false), "main.c", "#define F(a, b) a\nF(1)"));
	}

	/** __LINE__ and __FILE__ follow the current file and line; MELNEVO_FILE matches the path; __cplusplus. */
	@Test
	void builtInMacros() {
		Map<String, String> files = Map.of("f.h", "const char *h = __FILE__;\n");
		String code = "#include \"f.h\"\nint l = __LINE__;\nconst char *f = __FILE__;\n"
				+ "int m = MELNEVO_FILE(\"src/.*[.]cpp\") + MELNEVO_FILE(\"x\");\n#ifdef __cplusplus\ncpp\n#endif";
		// __FILE__ follows the file its token comes from; __LINE__ on the second line of main
		// gives 2; MELNEVO_FILE gives 1 where the pattern matches "src/a.cpp" and 0 otherwise;
		// __cplusplus is defined for this .cpp path.
		assertEquals("const char * h = \"inc/f.h\" ; int l = 2 ; const char * f = \"src/a.cpp\" ; int m = 1 + 0 ; cpp",
				text(preprocessor(files, false, false).preprocess("src/a.cpp", scan("src/a.cpp", code))));
		// For the path "main.c", __cplusplus is not defined.
		assertEquals("", preprocess("#ifdef __cplusplus\ncpp\n#endif", Map.of()));
	}

	/** Macros from an outer provider expand until #undef; defines persist across calls; definitions round-trip. */
	@Test
	void macroProviders() {
		// The outer provider knows only MAX.
		IMacroProvider outer = new IMacroProvider() {
			@Override
			public boolean isDefined(String name) {
				return name.equals("MAX");
			}

			@Override
			public String getDefinition(String name) {
				return isDefined(name) ? "MAX(a, b) ((a) > (b) ? (a) : (b))" : null;
			}
		};
		CPreprocessor preprocessor = new CPreprocessor(new ParsedMacroProvider(outer), false, false);
		// ONE, defined earlier in the same call, expands inside MAX's arguments.
		assertEquals("( ( 1 ) > ( 2 ) ? ( 1 ) : ( 2 ) ) ;", text(preprocessor.preprocess("a.c",
				scan("a.c", "#define ONE 1\nMAX(ONE, 2);"))));
		// The later #undef hides the outer MAX; ONE, defined in the earlier call on a.c, still
		// expands to 1.
		assertEquals("MAX ( 1 , 2 ) ;",
				text(preprocessor.preprocess("b.c", scan("b.c", "#undef MAX\nMAX(ONE, 2);"))));

		// A GCC-style named variadic "args..." parses; toString puts "#define " in front of the
		// text, and both parameters are listed as requiring expansion.
		MacroDefinition definition = MacroDefinition.parseMacroDefinition("LOG(fmt, args...) f(fmt, args)", null);
		assertEquals("#define LOG(fmt, args...) f(fmt, args)", definition.toString());
		assertEquals(List.of("fmt", "args"), definition.getParametersThatRequireExpansion());
	}
}
