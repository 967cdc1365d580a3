/*
 * Tests the Java type resolver against a file whose imports are one wildcard, one single-type and
 * one static import. These imports are built by hand as shallow-parser entities once before all
 * tests and kept in a static field. Each test then resolves simple names, identifiers and
 * expressions against them, with LOOKUP supplying the declared variable f.
 */
package eu.galriro.check.framework.typetracker.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.typetracker.ScopedTypeLookup;
import eu.galriro.check.framework.typetracker.TypedVariable;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Type resolution through the imports of a Java file. */
class JavaImportSensitiveTypeResolverTest {

	/**
	 * Set once by parseImports before any test runs and shared read-only by all of them.
	 */
	private static JavaImportSensitiveTypeResolver resolver;

	/**
	 * Holds only the variable f, declared with the unqualified type name File, which the resolver
	 * must map through the imports.
	 */
	private static final ScopedTypeLookup LOOKUP = new ScopedTypeLookup(null,
			List.of(new TypedVariable("f", "File", List.of(), null)));

	/** Builds the resolver on the import entities of a file, as a Java shallow parser gives them. */
	@BeforeAll
	static void parseImports() throws CheckException {
		ShallowEntity root = new ShallowEntity(EShallowEntityType.META, "file", null, List.of(), 0);
		for (String line : List.of("import java.util.*;", "import java.io.File;",
				"import static java.lang.Math.max;")) {
			List<IToken> tokens = ScannerUtils.getTokens(line, ELanguage.JAVA);
			// For a static import the name starts after both import and static.
			int nameStart = tokens.get(1).getType() == ETokenType.STATIC ? 2 : 1;
			// Leaves out the trailing semicolon, so the name is built from the tokens between the
			// keywords and the semicolon.
			String name = TokenStreamTextUtils.concatTokenTexts(tokens.subList(nameStart, tokens.size() - 1));
			root.addChild(new ShallowEntity(EShallowEntityType.META, "import", name, tokens, tokens.size()));
		}
		// The resolver only sees the root, so the import entities must be attached as its children
		// before this call.
		resolver = new JavaImportSensitiveTypeResolver(root);
	}

	/** Variables, constructor calls (also generic and qualified) and listed methods are recognised. */
	@Test
	void expressionTypes() {
		// f has the type name File, which the single-type import turns into java.io.File.
		assertEquals(Optional.of(true), isOfType("x = f", "java.io.File"));
		assertEquals(Optional.of(true), isOfType("new ArrayList<String>()", "java.util.ArrayList"));
		assertEquals(Optional.of(true), isOfType("new java.io.File(p)", "java.io.File"));
		// The simple name File resolves to java.io.File, so a different package gives false, not
		// an unknown result.
		assertEquals(Optional.of(false), isOfType("new File(p)", "java.nio.File"));
		// With iterator listed as a known method, the call result counts as an Iterator; without
		// it (the next assertion) the answer is false rather than empty.
		assertEquals(Optional.of(true), resolver.isOfType(tokens("list.iterator()"), Set.of("java.util.Iterator"),
				LOOKUP, Set.of("iterator")));
		assertEquals(Optional.of(false), isOfType("list.iterator()", "java.util.Iterator"));
		// Neither an operator expression nor an undeclared identifier can be judged, so both give
		// an empty result.
		assertEquals(Optional.empty(), isOfType("a + 1", "java.io.File"));
		assertEquals(Optional.empty(), isOfType("unknown", "java.io.File"));
	}

	/** Single-type imports win over wildcards, static imports are skipped, and simple names end at a dot. */
	@Test
	void importRules() {
		assertEquals("java.io.File", resolver.getFullyQualifiedTypeName("File"));
		// Map is covered only by the java.util wildcard, and the simple name comes back unchanged.
		assertEquals("Map", resolver.getFullyQualifiedTypeName("Map"));
		assertEquals(Optional.of("java.io.File"), resolver.getFullyQualifiedTypeOfIdentifier("f", LOOKUP));
		assertTrue(resolver.isImported("java.util.List"));
		assertFalse(resolver.isImported("java.nio.file.File"));
		// The static import of a member does not count as an imported type.
		assertFalse(resolver.isImported("java.lang.Math.max"));
		assertTrue(resolver.typeIsOf("HashMap", Set.of("java.util.HashMap")));
		// typeIsOf matches the simple name against the last part of each qualified name, so Map
		// does not match HashMap.
		assertFalse(resolver.typeIsOf("Map", Set.of("java.util.HashMap")));
	}

	private static Optional<Boolean> isOfType(String expression, String type) {
		return resolver.isOfType(tokens(expression), Set.of(type), LOOKUP);
	}

	private static List<IToken> tokens(String java) {
		return ScannerUtils.getTokens(java, ELanguage.JAVA);
	}
}
