/*
 * Checks OpenSqlWriteStatement.create on single ABAP statements. Each statement is scanned,
 * wrapped as one "simple" STATEMENT entity and passed in together with RESOLUTION. A write to a
 * database table yields an object with the table name and a standard or custom classification.
 * Internal tables and other non-table targets yield null. A statement that is not a write, such as
 * SELECT, is rejected with an exception.
 */
package eu.galriro.check.abap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.typetracker.ITypeResolution;
import eu.galriro.check.framework.typetracker.ScopedTypeLookup;
import eu.galriro.check.framework.typetracker.TypedVariable;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Open SQL write statements on database tables versus internal tables. */
class OpenSqlWriteStatementTest {

	/** The type analysis knows the internal table lt_itab. */
	private static final ITypeResolution RESOLUTION = entity -> new ScopedTypeLookup(null,
			List.of(new TypedVariable("lt_itab", "ty_tab", List.of(), entity)));

	/** Writes to database tables give their table, and whether it is a standard table. */
	@Test
	void databaseTables() {
		assertEquals("MARA standard", classify("INSERT INTO mara VALUES ls_row."));
		assertEquals("ZTABLE custom", classify("insert ztable FROM ls_row."));
		assertEquals("MARA standard", classify("DELETE FROM mara WHERE matnr = lv_m."));
		assertEquals("/ABC/T custom", classify("UPDATE /abc/t SET x = 1."));
		// Only the target marc is classified here; the source lt_itab, a variable that RESOLUTION
		// knows, does not turn the statement into an internal-table write.
		assertEquals("MARC standard", classify("MODIFY marc FROM TABLE lt_itab."));
	}

	/** Internal-table syntax, known variables, field symbols, members and non-table targets give no statement. */
	@Test
	void internalTablesAndOtherTargets() {
		// Each of these must give null, including DELETE lt_itab, where only RESOLUTION shows that
		// the target is a variable and not a database table.
		for (String statement : List.of("INSERT ls_row INTO TABLE lt_x.", "INSERT ls_row INTO lt_x INDEX 1.",
				"DELETE TABLE lt_x FROM ls_row.", "DELETE ADJACENT DUPLICATES FROM lt_x.", "DELETE lt_x INDEX 2.",
				"DELETE lt_x USING KEY k WHERE a = 1.", "DELETE lt_x FROM 3.", "DELETE lt_itab WHERE a = 1.",
				"MODIFY TABLE lt_x FROM ls_row.", "MODIFY lt_x FROM ls_row TRANSPORTING a WHERE b = 1.",
				"MODIFY lt_x FROM ls_row REFERENCE INTO lr.", "UPDATE lo_obj->mt_tab SET a = 1.",
				"UPDATE ( lv_name ) SET a = 1.", "UPDATE abcdefghijklmnopq SET a = 1.", "DELETE DATASET lv_file.",
				"INSERT REPORT lv_prog FROM lt_x.", "DELETE FROM SHARED BUFFER indx(aa) ID lv_id.",
				"MODIFY SCREEN.", "INSERT TEXTPOOL lv_prog FROM lt_x.", "DELETE <fs>.")) {
			// The statement is the failure message, so a failing case names itself.
			assertNull(create(statement), statement);
		}
		// A non-write statement is an error for create, not a null result.
		assertThrows(IllegalArgumentException.class, () -> create("SELECT x FROM mara."));
	}

	/**
	 * Expects a database write: if create returns null, the call on write throws
	 * NullPointerException and the test fails.
	 */
	private static String classify(String statement) {
		OpenSqlWriteStatement write = create(statement);
		return write.getTableName() + (write.targetsStandardDatabaseTable() ? " standard" : " custom");
	}

	private static OpenSqlWriteStatement create(String statement) {
		// The tokens are passed twice, as the entity's own start tokens (all of them, per
		// tokens.size()) and as the separate token list that create takes.
		List<IToken> tokens = ScannerUtils.getTokens(statement, ELanguage.ABAP);
		ShallowEntity entity = new ShallowEntity(EShallowEntityType.STATEMENT, "simple", null, tokens, tokens.size());
		return OpenSqlWriteStatement.create(entity, tokens, RESOLUTION);
	}
}
