package eu.galriro.check.framework.shallowparser.languages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.framework.ParserState;
import eu.galriro.check.framework.shallowparser.framework.RecognizerBase;
import eu.galriro.check.framework.shallowparser.languages.base.EGenericParserStates;
import eu.galriro.check.framework.shallowparser.languages.base.MatcherUtils;
import eu.galriro.check.framework.shallowparser.languages.cobol.BoundedByOppositeClausesRecognizer;
import eu.galriro.check.framework.shallowparser.languages.cobol.ECobolParserState;
import eu.galriro.check.framework.shallowparser.languages.cobol.ScopeUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

/** COBOL scopes and conditional clauses, and lambdas, inside shallow-parser rules. */
class LanguageRecognizersTest {

	/** A statement is in the scope of the verb before it until that verb's scope terminator. */
	@Test
	void cobolScopes() {
		List<IToken> tokens = cobol("IF A = 1 MOVE 1 TO B END-IF MOVE 2 TO C.");
		assertTrue(ScopeUtils.currentlyInScope(tokens, index(tokens, "MOVE", 0)));
		assertFalse(ScopeUtils.currentlyInScope(tokens, index(tokens, "MOVE", 1)));
		assertFalse(ScopeUtils.currentlyInScope(tokens, 0));
	}

	/** ELSE closes with END-IF, $IF with $END, other verbs by their text; periods and foreign terminators. */
	@Test
	void cobolScopeVerbs() {
		List<IToken> elseBranch = cobol("IF A = 1 MOVE 1 TO B ELSE MOVE 2 TO B END-IF.");
		assertTrue(ScopeUtils.currentlyInScope(elseBranch, index(elseBranch, "MOVE", 1)));
		List<IToken> directive = cobol("$IF X DEFINED MOVE 1 TO B $END");
		assertTrue(ScopeUtils.currentlyInScope(directive, index(directive, "MOVE", 0)));
		List<IToken> call = cobol("call 'P' move 1 to b end-call display 'x'.");
		assertFalse(ScopeUtils.currentlyInScope(call, index(call, "display", 0)));
		List<IToken> period = cobol("IF A = 1 MOVE 1 TO B. MOVE 2 TO C.");
		assertTrue(ScopeUtils.currentlyInScope(period, index(period, "B", 0)));
		List<IToken> foreign = cobol("IF A = 1 CALL 'P' MOVE 1 TO B END-IF.");
		assertFalse(ScopeUtils.currentlyInScope(foreign, index(foreign, "MOVE", 0)));
	}

	/** A statement between a clause and its negation belongs to the outer statement, whichever comes first. */
	@Test
	void boundedByOppositeClauses() {
		ParserState<ECobolParserState> state = new ParserState<>(ECobolParserState.class);
		state.register(ECobolParserState.IN_PROCEDURE_DIVISION, new StatementRecognizer<ECobolParserState>())
				.then(new BoundedByOppositeClausesRecognizer());

		List<IToken> tokens = cobol("CALL 'A' ON EXCEPTION DISPLAY 'X' NOT ON EXCEPTION DISPLAY 'Y'\n"
				+ "       END-CALL DISPLAY 'Z'.");
		assertEquals(-1, state.parse(ECobolParserState.IN_PROCEDURE_DIVISION, tokens, index(tokens, "DISPLAY", 0)));
		assertEquals(index(tokens, "END-CALL", 0),
				state.parse(ECobolParserState.IN_PROCEDURE_DIVISION, tokens, index(tokens, "DISPLAY", 1)));

		List<IToken> negatedFirst = cobol("CALL 'A' NOT ON EXCEPTION DISPLAY 'X' ON EXCEPTION DISPLAY 'Y'\n       END-CALL.");
		assertEquals(-1, state.parse(ECobolParserState.IN_PROCEDURE_DIVISION, negatedFirst,
				index(negatedFirst, "DISPLAY", 0)));
		List<IToken> sizeError = cobol("ADD 1 TO A ON SIZE ERROR COMPUTE B = 1\n       NOT ON SIZE ERROR MOVE 0 TO B.");
		assertEquals(-1, state.parse(ECobolParserState.IN_PROCEDURE_DIVISION, sizeError,
				index(sizeError, "COMPUTE", 0)));
	}

	/** Lambdas with one name or a parenthesized list before the arrow are parsed as expressions. */
	@Test
	void lambdas() {
		ParserState<EGenericParserStates> state = new ParserState<>(EGenericParserStates.class);
		state.register(EGenericParserStates.IN_EXPRESSION, new StatementRecognizer<>());
		assertEquals(6, lambda(state, "x -> x + 1;", ELanguage.JAVA, ETokenType.ARROW));
		assertEquals(10, lambda(state, "(a, b) -> a + b;", ELanguage.JAVA, ETokenType.ARROW));
		assertEquals(10, lambda(state, "(x, y) => x * y;", ELanguage.CS, ETokenType.EQGT));
		assertEquals(-1, lambda(state, "(a) + b;", ELanguage.JAVA, ETokenType.ARROW));
		assertEquals(-1, lambda(state, "f(a) -> b;", ELanguage.JAVA, ETokenType.ARROW));
		assertEquals(-1, lambda(state, "(a, b -> a;", ELanguage.JAVA, ETokenType.ARROW));
	}

	private static int lambda(ParserState<EGenericParserStates> state, String code, ELanguage language,
			ETokenType arrow) {
		return MatcherUtils.matchesLambdaWithArrow(state, ScannerUtils.getTokens(code, language), 0, arrow);
	}

	private static List<IToken> cobol(String statements) {
		return ScannerUtils.getTokens("       " + statements, ELanguage.COBOL);
	}

	/** Returns the index of the n-th (from 0) token with the given text. */
	private static int index(List<IToken> tokens, String text, int n) {
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i).getText().equals(text) && n-- == 0) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Consumes a statement: its first token, then tokens up to a keyword, NOT, a period or a semicolon; a
	 * semicolon is consumed too.
	 */
	private static class StatementRecognizer<S extends Enum<S>> extends RecognizerBase<S> {
		@Override
		protected int matchesLocally(ParserState<S> parserState, List<IToken> tokens, int startOffset) {
			int offset = startOffset + 1;
			while (offset < tokens.size() && !tokens.get(offset).getType().isKeyword()
					&& tokens.get(offset).getType() != ETokenType.NOT && tokens.get(offset).getType() != ETokenType.DOT) {
				if (tokens.get(offset++).getType() == ETokenType.SEMICOLON) {
					break;
				}
			}
			return offset;
		}
	}
}
