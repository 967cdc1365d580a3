package org.solmerio.ide.commons.ui.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.collections.UnmodifiableList;

/** Tests which tokens the clone compare editor counts as part of a clone. */
class CloneDataBaseTest {

	/** Only tokens lying wholly within the clone's lines belong to it; comments reaching over its first or last line do not. */
	@Test
	void extractsTokensWhollyInsideCloneLines() {
		String content = "int a; /* x\ny */ int b;\nint c; /* z\nw */ int d;\n";
		CloneDataBase clone = new JavaClone(1, 2);

		List<IToken> cloneTokens = clone.extractCloneTokens(content, ScannerUtils.getTokens(content, ELanguage.JAVA));

		assertEquals("int b ; int c ;", cloneTokens.stream().map(IToken::getText).collect(Collectors.joining(" ")));
	}

	/** A Java clone over the given 0-based lines; only the lines are needed here. */
	private static class JavaClone extends CloneDataBase {

		/** First line of the clone. */
		private final int startLine;

		/** Last line of the clone. */
		private final int lastLine;

		/** Constructor. */
		JavaClone(int startLine, int lastLine) {
			this.startLine = startLine;
			this.lastLine = lastLine;
		}

		/** {@inheritDoc} */
		@Override
		public String getUniformPath() {
			return "src/A.java";
		}

		/** {@inheritDoc} */
		@Override
		public int getStartLineInElement() {
			return startLine;
		}

		/** {@inheritDoc} */
		@Override
		public int getLengthInElement() {
			return lastLine - startLine + 1;
		}

		/** {@inheritDoc} */
		@Override
		public int getLastLineInElement() {
			return lastLine;
		}

		/** Not needed here. */
		@Override
		public UnmodifiableList<Integer> getGapPositions() {
			throw new UnsupportedOperationException();
		}

		/** Not needed here. */
		@Override
		public UnmodifiableList<IToken> getCloneTokens() {
			throw new UnsupportedOperationException();
		}

		/** Not needed here. */
		@Override
		public String getFileContent() {
			throw new UnsupportedOperationException();
		}

		/** {@inheritDoc} */
		@Override
		public boolean isModified() {
			return false;
		}

		/** Not needed here. */
		@Override
		public UnmodifiableList<IToken> getFileTokens() {
			throw new UnsupportedOperationException();
		}

		/** {@inheritDoc} */
		@Override
		public ELanguage getLanguage() {
			return ELanguage.JAVA;
		}
	}
}
