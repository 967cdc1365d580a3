package eu.galriro.check.abap;

import static eu.galriro.check.framework.scanner.ETokenType.*;

import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.typetracker.ITypeResolution;
import java.util.List;

/**
 * Open SQL write statement. The nested statement kinds (delete, insert, modify, update)
 * decide each whether their tokens are sure internal table syntax.
 */
public abstract class OpenSqlWriteStatement {

	protected ShallowEntity entity;
	protected List<IToken> tokens;
	protected ITypeResolution typeResolution;
	

	private static class TableDelete extends OpenSqlWriteStatement {

		public TableDelete(ShallowEntity entity, List<IToken> tokens, ITypeResolution typeResolution) {
			super(entity, tokens, typeResolution);
		}


		@Override
		protected int getTableTokenIndex() {
			if (TokenStreamUtils.startsWith(tokens, DELETE, FROM))
				// DELETE FROM itab
				return 2;

			// DELETE itab
			return 1;
		}


		@Override
		public boolean hasSureITabSyntax() {
			if (TokenStreamUtils.startsWith(tokens, DELETE, TABLE) ||
					TokenStreamUtils.startsWith(tokens, DELETE, ADJACENT, DUPLICATES)
					|| TokenStreamUtils.containsAny(tokens, INDEX)
					|| TokenStreamUtils.containsSequence(tokens, 0, tokens.size() - 1, USING, KEY)) {
				return true;
			}

			int indexOfFrom = TokenStreamUtils.firstTokenOfType(tokens, FROM);
			if (indexOfFrom != -1) {
				// a purely numeric token after FROM counts as sure internal table syntax
				String text = tokens.get(indexOfFrom + 1).getText();
				return text.chars().allMatch(Character::isDigit);
			}

			return false;
		}

	};

	private static class TableInsert extends OpenSqlWriteStatement {
		public TableInsert(ShallowEntity entity, List<IToken> tokens, ITypeResolution typeResolution) {
			super(entity, tokens, typeResolution);
		}


		@Override
		protected int getTableTokenIndex() {
			if (TokenStreamUtils.startsWith(tokens, INSERT, INTO)) {
				// INSERT INTO itab
				return 2;
			}

			// INSERT itab
			return 1;
		}


		@Override
		public boolean hasSureITabSyntax() {
			boolean hasInsertIntoConsecutive = TokenStreamUtils.startsWith(tokens, INSERT, INTO);
			boolean hasInsertIntoAnywhere = TokenStreamUtils.containsAll(tokens, 0, tokens.size() - 1, INSERT, INTO);

			if (hasInsertIntoAnywhere && !hasInsertIntoConsecutive) {
				return true;
			}

			if (TokenStreamUtils.containsAny(tokens, INDEX)) {
				return true;
			}

			return false;
		}

	}

	private static class TableModify extends OpenSqlWriteStatement {
		protected TableModify(ShallowEntity entity, List<IToken> tokens, ITypeResolution typeResolution) {
			super(entity, tokens, typeResolution);
		}


		@Override
		public boolean hasSureITabSyntax() {
			if (TokenStreamUtils.startsWith(tokens, MODIFY, TABLE) ||
					TokenStreamUtils.containsAny(tokens, INDEX, TRANSPORTING, ASSIGNING, WHERE)
					|| TokenStreamUtils.containsSequence(tokens, 0, tokens.size() - 1, REFERENCE, INTO)
					|| TokenStreamUtils.containsSequence(tokens, 0, tokens.size() - 1, USING, KEY)) {
				return true;
			}

			return false;
		}

	}

	private static class TableUpdate extends OpenSqlWriteStatement {
		protected TableUpdate(ShallowEntity entity, List<IToken> tokens, ITypeResolution typeResolution) {
			super(entity, tokens, typeResolution);
		}


		@Override
		public boolean hasSureITabSyntax() {
			// no sure syntactical feature of internal tables
			return false;
		}


	}
}
