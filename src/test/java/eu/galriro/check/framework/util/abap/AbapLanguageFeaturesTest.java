/*
 * Tests ABAP language-feature parsing and ABAP check utilities on small entity trees built by hand
 * from ABAP snippets. The fields build one tree: a class definition with a method declaration, and
 * a class implementation with a declared method run and an undeclared method other. JUnit creates
 * a fresh instance for each test, so children that a test adds to root do not reach the other
 * tests. The entity helper gives every entity its comment-free tokens as start tokens, the way a
 * shallow parser would.
 */
package eu.galriro.check.framework.util.abap;

import static eu.galriro.check.framework.util.abap.AbapMethodCallRecognizerTest.tokens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.TestCheckContext;
import eu.galriro.check.framework.core.phase.ECodeViewOption.ETextViewOption;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType.ETokenClass;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.typetracker.ITypeResolution;
import eu.galriro.check.framework.typetracker.ScopedTypeLookup;
import eu.galriro.check.framework.typetracker.TypedVariable;
import eu.galriro.check.framework.util.LanguageFeatureParser;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** ABAP language features and check utilities on entity trees as an ABAP shallow parser gives them. */
class AbapLanguageFeaturesTest {

	private final ShallowEntity root = entity(EShallowEntityType.META, "document-root", null, "");

	/**
	 * addChild returns the added child, so this field holds the method declaration nested in the
	 * class definition.
	 */
	private final ShallowEntity declaration = root
			.addChild(entity(EShallowEntityType.TYPE, "class definition", "lcl_a", "CLASS lcl_a DEFINITION."))
			.addChild(entity(EShallowEntityType.METHOD, "method declaration", "run",
					"METHODS run IMPORTING !iv_a TYPE i OPTIONAL iv_b TYPE REF TO zcl_x EXPORTING VALUE(ev_c) TYPE string."));

	private final ShallowEntity implementation = root.addChild(
			entity(EShallowEntityType.TYPE, "class implementation", "lcl_a", "CLASS lcl_a IMPLEMENTATION."));

	/**
	 * The field holds the CALL FUNCTION statement; its parent is the implementation of run, which
	 * has a matching declaration.
	 */
	private final ShallowEntity call = implementation
			.addChild(entity(EShallowEntityType.METHOD, "method implementation", "run", "METHOD run."))
			.addChild(entity(EShallowEntityType.STATEMENT, "call", null,
					"CALL FUNCTION 'RFC_PING' \" ping it\n DESTINATION lv_dest ."));

	/**
	 * The method other has no declaration in the class definition, and the tests rely on that.
	 */
	private final ShallowEntity undeclared = implementation
			.addChild(entity(EShallowEntityType.METHOD, "method implementation", "other", "METHOD other."))
			.addChild(entity(EShallowEntityType.STATEMENT, "simple", null, "lv_x = 1."));

	/** Parameters of a method declaration with their types and modifiers, and the handler of an event. */
	@Test
	void methodParameters() {
		AbapLanguageFeatureParser parser = LanguageFeatureParser.ABAP;
		// The escape in !iv_a and the VALUE( ) wrapper are stripped, REF TO stays part of the
		// lower-cased type name, and section keywords and OPTIONAL become modifiers.
		assertEquals("[iv_a i IMPORTING OPTIONAL, iv_b ref to zcl_x IMPORTING, ev_c string EXPORTING]",
				describe(parser.getTypeInfoForMethodParameters(declaration, declaration.ownStartTokens())));
		// Event handler parameters get an empty type name and no modifiers, so describe renders
		// each name followed by a lone blank.
		assertEquals("[sender , row ]", describe(parser
				.getTypeInfoForMethodParameters(declaration, tokens("FOR EVENT clicked OF lcl_btn IMPORTING sender row."))));
		// The implementation of run is matched by name to its declaration inside the class
		// definition of lcl_a.
		assertSame(declaration, AbapLanguageFeatureParser.getMethodDeclaration(List.of(root), call.getParent()));
		assertEquals(declaration.includedTokens(),
				parser.getDeclarationTokensForMethod(List.of(root), call.getParent()));
		// Returns null when the implementation has no declaration.
		assertNull(parser.getDeclarationTokensForMethod(List.of(root), undeclared.getParent()));
	}

	/** Function calls by name, and which code database checks skip: function groups, includes, undeclared methods. */
	@Test
	void functionCallsAndDatabaseCheckScope() throws CheckException {
		assertTrue(AbapCheckUtils.isFunctionCallOfAny(call, "RFC_PING"));
		assertFalse(AbapCheckUtils.isFunctionCallOfAny(call, "Z_OTHER"));
		// Only the statement itself counts; its enclosing method implementation is not a function
		// call.
		assertFalse(AbapCheckUtils.isFunctionCallOfAny(call.getParent(), "RFC_PING"));

		List<ShallowEntity> roots = List.of(root);
		// Code in a class path whose method is declared is checked; an undeclared method, a
		// function group path or a program path is skipped.
		assertFalse(AbapCheckUtils.isIgnoredForDatabaseChecks(call, roots, "/CLAS/lcl_a.abap"));
		assertTrue(AbapCheckUtils.isIgnoredForDatabaseChecks(undeclared, roots, "/CLAS/lcl_a.abap"));
		assertTrue(AbapCheckUtils.isIgnoredForDatabaseChecks(call, roots, "/FUGR/f.abap"));
		assertTrue(AbapCheckUtils.isIgnoredForDatabaseChecks(call, roots, "/PROG/p.abap"));
		// An INCLUDE STRUCTURE statement does not make the file count as including code.
		root.addChild(entity(EShallowEntityType.STATEMENT, "include", null, "INCLUDE STRUCTURE ty_s."));
		assertFalse(AbapCheckUtils.isIgnoredForDatabaseChecks(call, roots, "/CLAS/lcl_a.abap"));
		// A plain INCLUDE of a program does make the file skipped.
		root.addChild(entity(EShallowEntityType.STATEMENT, "include", null, "INCLUDE zinc."));
		assertTrue(AbapCheckUtils.isIgnoredForDatabaseChecks(call, roots, "/CLAS/lcl_a.abap"));
	}

	/** Variables are found locally, in the report's global scope, and as the structure of a component. */
	@Test
	void variablesInReportScopes() {
		ShallowEntity report = entity(EShallowEntityType.META, "document-root", null, "");
		ShallowEntity global = report.addChild(entity(EShallowEntityType.METHOD, "report", "zrep", "REPORT zrep."))
				.addChild(entity(EShallowEntityType.STATEMENT, "declaration", null, "DATA gs_c TYPE ty_c."));
		ShallowEntity local = report.addChild(entity(EShallowEntityType.METHOD, "form", "f", "FORM f."))
				.addChild(entity(EShallowEntityType.STATEMENT, "simple", null, "lv_a = gs_c-field."));
		// Every entity's lookup holds exactly one variable: gs_c for the global declaration and
		// lv_a for any other entity, so finding gs_c from the form requires climbing to the global
		// scope.
		ITypeResolution resolution = entity -> new ScopedTypeLookup(null,
				List.of(new TypedVariable(entity == global ? "gs_c" : "lv_a", "i", List.of(), entity)));

		// The escape character and upper case do not stop lv_a from matching.
		assertTrue(AbapCheckUtils.isVariable("!LV_A", local, resolution));
		// For a component access, the structure name before the dash is the one looked up.
		assertTrue(AbapCheckUtils.isVariable("gs_c-field", local, resolution));
		assertFalse(AbapCheckUtils.isVariable("zmara", local, resolution));
		// The REPORT entity itself counts as global scope.
		assertTrue(AbapCheckUtils.isEntityWithinGlobalScope(global.getParent()));
		assertTrue(AbapCheckUtils.isEntityWithinLocalValidScope(local));
	}

	/** The start tokens' text loses its line comments and line breaks. */
	@Test
	void normalizedStatementText() throws CheckException {
		String text = "CALL FUNCTION 'RFC_PING' \" ping it\n DESTINATION lv_dest .";
		// Returns the same text for any view option, since only the call's start tokens are under
		// test.
		TestCheckContext context = new TestCheckContext(ELanguage.ABAP, root) {
			@Override
			public String getTextContent(ETextViewOption textViewOption) {
				return text;
			}
		};
		// The line comment and the line break are gone, and the blank before the final period is
		// removed as well.
		assertEquals("CALL FUNCTION 'RFC_PING' DESTINATION lv_dest.",
				AbapCheckUtils.getNormalizedStartTokensText(call, context));
	}

	private static String describe(List<TypedVariable> variables) {
		// Renders each variable as its name, a blank, its type name and each modifier text with a
		// leading blank, inside the list's usual brackets.
		return variables.stream().map(variable -> variable.getName() + " " + variable.getTypeName()
				+ variable.getModifiers().stream().map(token -> " " + token.getText()).collect(Collectors.joining()))
				.collect(Collectors.toList()).toString();
	}

	/** Builds an entity whose own start tokens are the ABAP tokens of the text, without comments. */
	static ShallowEntity entity(EShallowEntityType type, String subtype, String name, String abap) {
		// Dropping comments keeps the comment inside the CALL FUNCTION snippet out of that
		// statement's start tokens.
		List<IToken> tokens = tokens(abap).stream()
				.filter(token -> token.getType().getTokenClass() != ETokenClass.COMMENT).collect(Collectors.toList());
		return new ShallowEntity(type, subtype, name, tokens, tokens.size());
	}
}
