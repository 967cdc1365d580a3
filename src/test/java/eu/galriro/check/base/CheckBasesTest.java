/*
 * Exercises two check bases, AvoidObjectComparisonWithSelfCheckBase and CatchExceptionCheckBase,
 * through minimal subclasses, and also XPath selection and sibling findings of
 * CheckImplementationBase. Each test builds a tree under an empty META "file" root from
 * TestCheckContext.entity, which places C++ tokens at a given offset. run attaches a
 * TestCheckContext, calls execute and returns the recorded findings. Locations are printed as
 * "@start-end", where end is the offset of the last character, not one past it.
 */
package eu.galriro.check.base;

import static eu.galriro.check.framework.core.TestCheckContext.entity;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galriro.check.clike.CatchExceptionCheckBase;
import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.CheckImplementationBase;
import eu.galriro.check.framework.core.TestCheckContext;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.collections.PairList;

/** The two check bases on entity trees that the caller hands in, and selection with XPath. */
class CheckBasesTest {

	/** Self-comparisons inside parentheses or next to && and || are found; other comparisons are not. */
	@Test
	void comparisonWithSelf() throws CheckException {
		ShallowEntity root = root();
		// Traced at offset 0: the first x is at 5 and the second at 10, so the finding spans 5-10;
		// "y == z" compares different operands and gives nothing.
		root.addChild(entity(EShallowEntityType.STATEMENT, "if", null, 0, "if ( x == x && y == z ) return"));
		// The expected list holds only the finding from offset 0, so this bare assignment at
		// offset 40, not inside parentheses or next to && or ||, is not reported.
		root.addChild(entity(EShallowEntityType.STATEMENT, "simple", null, 40, "b = x == x"));
		assertEquals(List.of("`x` is compared with itself @5-10"), run(new SelfComparisonCheck(), root));
	}

	/** Every alternative of a multi-catch is reported, and "@catch" statements are caught too, within methods only. */
	@Test
	void caughtExceptions() throws CheckException {
		ShallowEntity root = root();
		// The catches at 20, 80 and 120 sit inside method f; the one at 140 hangs directly under
		// the root and gives no finding.
		ShallowEntity method = root.addChild(entity(EShallowEntityType.METHOD, "method", "f", 0, "void f ( )"));
		// Each alternative gets its own finding over the whole statement: its 51 characters start
		// at 20, so the last one is at 70; the qualified name is joined without the spaces between
		// its tokens.
		method.addChild(entity(EShallowEntityType.STATEMENT, "catch", null, 20,
				"catch ( IOException | java . sql . SQLException e )"));
		// 24 characters starting at 80 end at 103.
		method.addChild(entity(EShallowEntityType.STATEMENT, "@catch", null, 80, "@catch ( NSException e )"));
		// With no exception named, getFindingMessage receives an empty Optional and reports
		// "anything"; the 9 characters end at 128.
		method.addChild(entity(EShallowEntityType.STATEMENT, "catch", null, 120, "catch ( )"));
		root.addChild(entity(EShallowEntityType.STATEMENT, "catch", null, 140, "catch ( Error e )"));
		assertEquals(List.of("catches IOException @20-70", "catches java.sql.SQLException @20-70",
				"catches NSException @80-103", "catches anything @120-128"), run(new CatchCheck(), root));
	}

	/** Subtype alternatives, absolute paths and the errors of selection XPaths. */
	@Test
	void selection() {
		ShallowEntity root = root();
		root.addChild(entity(EShallowEntityType.META, "import", "java.util.*", 0, "import java . util . *"));
		ShallowEntity type = root.addChild(entity(EShallowEntityType.TYPE, "class", "A", 0, "class A"));
		type.addChild(entity(EShallowEntityType.METHOD, "ctor", "A", 0, "A ( )"));
		type.addChild(entity(EShallowEntityType.METHOD, "method", "m", 0, "m ( )"));
		type.addChild(entity(EShallowEntityType.META, "import", "nested", 0, "import x"));

		// The union of two subtype predicates matches both the constructor A and the method m
		// anywhere below the root.
		assertEquals("[A, m]", names(root, "//METHOD[subtype('ctor') | subtype('method')]"));
		// The absolute path selects only root-level META entities, so the import named "nested"
		// under class A is skipped.
		assertEquals("[java.util.*]", names(root, "/META[subtype('import')]"));
		// From the constructor, two steps up reach the root, whose TYPE child is A.
		assertEquals("[A]", names(type.getChildren().get(0), "../../TYPE"));
		// An expression that evaluates to a number instead of entities is rejected with
		// CheckException.
		assertThrows(CheckException.class, () -> CheckImplementationBase.select(root, "count(//METHOD)"));
	}

	/** A sibling region runs from its start token's first to its end token's last character, also for one token. */
	@Test
	void siblingRegions() throws CheckException {
		ShallowEntity root = root();
		// "a = bc" at 10 gives the tokens a at 10, = at 12 and bc at 14-15.
		List<IToken> tokens = root.addChild(entity(EShallowEntityType.STATEMENT, "simple", null, 10, "a = bc"))
				.ownStartTokens();
		assertEquals(List.of("pair @10-15 @14-15"), run(new CheckImplementationBase() {
			@Override
			public void execute() throws CheckException {
				PairList<IToken, IToken> pairs = new PairList<>();
				// A pair from a to bc spans 10-15; the pair from bc to itself spans 14-15, the
				// whole token and not just its first character.
				pairs.add(tokens.get(0), tokens.get(2));
				pairs.add(tokens.get(2), tokens.get(2));
				createFindingForSiblings("pair", pairs, null);
			}
		}, root));
	}

	private static ShallowEntity root() {
		return new ShallowEntity(EShallowEntityType.META, "file", null, List.of(), 0);
	}

	private static String names(ShallowEntity context, String xpath) {
		try {
			return CheckImplementationBase.select(context, xpath).stream().map(ShallowEntity::getName)
					.collect(Collectors.toList()).toString();
		} catch (CheckException e) {
			// The checked exception is wrapped so that the helper can be used inline as an
			// assertEquals argument.
			throw new AssertionError(e);
		}
	}

	private static List<String> run(CheckImplementationBase check, ShallowEntity root) throws CheckException {
		// The language is fixed to C++, matching the tokens that TestCheckContext.entity scans.
		TestCheckContext context = new TestCheckContext(ELanguage.CPP, root);
		check.setContext(context);
		check.execute();
		return context.findings;
	}

	/** Compares the operands around each "==". */
	private static class SelfComparisonCheck extends AvoidObjectComparisonWithSelfCheckBase {

		/**
		 * Every EQEQ token counts as a comparison, wherever it stands; which comparisons are
		 * reported is left to the base.
		 */
		@Override
		protected List<Integer> getIndicesOfComparisonExpression(List<IToken> tokens) {
			List<Integer> indices = new ArrayList<>();
			for (int i = 0; i < tokens.size(); i++) {
				if (tokens.get(i).getType() == ETokenType.EQEQ) {
					indices.add(i);
				}
			}
			return indices;
		}

		/**
		 * The second operand is taken as the single token right after the operator.
		 */
		@Override
		protected int getSecondOperandIndex(int indexOfComparisonExpression) {
			return indexOfComparisonExpression + 1;
		}
	}

	/** Reports every caught exception. */
	private static class CatchCheck extends CatchExceptionCheckBase {

		/**
		 * Returning true for every exception makes each catch clause reach a finding.
		 */
		@Override
		protected boolean createFindingForException(Optional<String> exceptionName, ShallowEntity entity) {
			return true;
		}

		@Override
		protected String getFindingMessage(Optional<String> exceptionName) {
			// An empty Optional stands for a catch without a named exception, as in "catch ( )".
			return "catches " + exceptionName.orElse("anything");
		}
	}
}
