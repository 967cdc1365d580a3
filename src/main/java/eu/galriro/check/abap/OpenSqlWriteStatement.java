package eu.galriro.check.abap;

import static eu.galriro.check.framework.scanner.ETokenType.*;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.typetracker.ITypeResolution;
import eu.galriro.check.framework.util.abap.AbapCheckUtils;
import eu.galriro.check.framework.util.abap.AbapLanguageFeatureParser;

import java.util.EnumSet;
import java.util.List;

import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Models Open SQL write statements (delete, insert, modify, update) and decides whether they target a database table
 * rather than an internal table.
 */
public abstract class OpenSqlWriteStatement {

	/** Utility method to filter internal table write statements */
	private static OpenSqlWriteStatement filterInternal(OpenSqlWriteStatement statement) {
		if (statement.targetsInternalTable()) {
			return null;
		}
		return statement;
	}

	/** List of all tokens */
	protected List<IToken> tokens;

	/** Shallow entity that in which the token occurs */
	protected ShallowEntity entity;

	/** Reference to type resolution that is used to determine of variables are internal tables */
	protected ITypeResolution typeResolution;

	/** Set of class member access tokens */
	private static final EnumSet<ETokenType> MEMBER_ARROWS = EnumSet.of(ETokenType.ARROW, ETokenType.EQGT);

	/** Private constructor */
	private OpenSqlWriteStatement(ShallowEntity entity, List<IToken> tokens, ITypeResolution typeResolution) {
		this.entity = entity;
		this.tokens = new UnmodifiableList<>(tokens);
		this.typeResolution = typeResolution;
	}

	/** Usually the table name follows the statement keyword */
	protected int getTableTokenIndex() {
		return 1;
	}

	/** This method determines whether this statement is for sure operating on internal table syntax.  */
	protected abstract boolean hasSureITabSyntax();

	/**
	 * Returns <code>true</code> if the table in this statement is actually an internal table.
	 */
	public boolean targetsInternalTable() {
		if (hasSureITabSyntax()) {
			return true;
		}

		int nameStartIndex = getTableTokenIndex();

		if (isFieldSymbolStart(nameStartIndex)) {
			// this is a field symbol, always assume it is not a database table but a field symbol
			return true;
		}

		if (isClassMemberStart(nameStartIndex)) {
			// this is the start of a class member expression, e.g. foo->bar. DB table variables should be single token
			// only
			return true;
		}

		String tableName = this.tokens.get(nameStartIndex).getText();

		if (tableName.length() > 16 || tableName.startsWith("(")) {
			// for sure no DB table
			return true;
		}

		return AbapCheckUtils.isVariable(tableName, entity, typeResolution);
	}

	/** Returns the first token of the statement */
	public IToken getStatementStartToken() {
		return tokens.get(0);
	}

	/** Returns the name of the target table, always in upper case */
	public String getTableName() {
		return getTableNameToken().getText().toUpperCase();
	}

	/** Returns the token holding the table name. Returned in original case. */
	public IToken getTableNameToken() {
		return tokens.get(getTableTokenIndex());
	}

	/** Return <code>true</code> if the start of the statement indicates a field symbol (<>) */
	private boolean isFieldSymbolStart(int index) {
		if (tokens.size() <= index + 2) {
			return false;
		}

		if (tokens.get(index).getType() == ETokenType.LT && tokens.get(index + 2).getType() == ETokenType.GT) {
			return true;
		}

		return false;
	}

	/** Returns <code>true</code> if the statement starts with a class member expression */
	private boolean isClassMemberStart(int index) {
		if (tokens.size() <= index + 2) {
			return false;
		}

		return MEMBER_ARROWS.contains(this.tokens.get(index + 1).getType());
	}

	/**
	 * Returns <code>true</code> if the table name is not obviously created by developers and thus hints at a standard
	 * table. This is a heuristic based on names.
	 */
	public boolean targetsStandardDatabaseTable() {
		if (targetsInternalTable()) {
			return false;
		}

		String currentTableName = AbapLanguageFeatureParser.normalizeVariable(this.getTableName());

		// Names beginning with Z, Y, / are custom tables
		if (StringUtils.startsWithOneOf(currentTableName, "/", "y", "z")) {
			return false;
		}

		// temporary tables
		if (currentTableName.equals("extract") || currentTableName.equals("total")) {
			return false;
		}

		return true;
	}

	/** Returns a new instance for the given list of tokens */
	public static OpenSqlWriteStatement create(ShallowEntity entity, List<IToken> tokens,
			ITypeResolution typeResolution) {
		ETokenType type = tokens.get(0).getType();

		if (tokens.size() < 2 || !EnumSet.of(ETokenType.ETokenClass.IDENTIFIER, ETokenType.ETokenClass.KEYWORD)
				.contains(tokens.get(1).getType().getTokenClass())) {
			// invalid, no table name or DB table keyword
			return null;
		}

		switch (type) {
		case INSERT:
			if (TokenStreamUtils.startsWith(tokens, ETokenType.INSERT, ETokenType.REPORT)) {
				// non-DB table case
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.INSERT, ETokenType.LPAREN)) {
				// dynamic case - currently not handled
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.INSERT, ETokenType.TEXTPOOL)) {
				// textpool case - non DB table
				return null;
			}
			return filterInternal(new TableInsert(entity, tokens, typeResolution));

		case DELETE:
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.DATASET)) {
				// non-DB table case
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.DYNPRO)) {
				// non-DB table case
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.REPORT)) {
				// non-DB table case
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.TEXTPOOL)) {
				// textpool case - non DB table
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.FROM, ETokenType.SHARED,
					ETokenType.BUFFER)) {
				// shared buffer - non DB table
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.FROM, ETokenType.SHARED,
					ETokenType.MEMORY)) {
				// shared memory - non DB table
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.DELETE, ETokenType.FROM, ETokenType.MEMORY)) {
				// memory - non DB table
				return null;
			}
			return filterInternal(new TableDelete(entity, tokens, typeResolution));
		case UPDATE:
			return filterInternal(new TableUpdate(entity, tokens, typeResolution));
		case MODIFY:
			if (TokenStreamUtils.startsWith(tokens, ETokenType.MODIFY, ETokenType.SCREEN)) {
				// non DB table
				return null;
			}
			if (TokenStreamUtils.startsWith(tokens, ETokenType.MODIFY, ETokenType.LINE)) {
				// lines of are not supported currently
				return null;
			}
			return filterInternal(new TableModify(entity, tokens, typeResolution));
		default:
			throw new IllegalArgumentException("Unsupported statement type " + type);
		}
	}

	/** Models a DELETE statement. */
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

	/** Models an INSERT statement. */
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

	/** Models a MODIFY statement. */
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

	/** Models an UPDATE statement. */
	private static class TableUpdate extends OpenSqlWriteStatement {
		/** Protected constructor */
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
