/*
 * Tests how ABAP call statements are parsed into MethodCallInfo: functional calls, CALL METHOD,
 * CALL FUNCTION and PERFORM, along with their parameter sections. parse unwraps the recognizer's
 * result for statements that must be recognised, while the negative cases check the empty result
 * directly. The tokens helper is shared with AbapLanguageFeaturesTest.
 */
package eu.galriro.check.framework.util.abap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** ABAP call statements as the ABAP scanner gives them. */
class AbapMethodCallRecognizerTest {

	/** A functional call with assignee and named parameters. */
	@Test
	void assignedMethodCall() {
		// The assignee comes from the name before =, and -> splits the container from the method,
		// which makes this an instance call.
		MethodCallInfo call = parse("lv_result = lo_calc->add( iv_a = lv_x iv_b = 2 ).");
		assertEquals("lv_result", call.assignee);
		assertEquals("lo_calc", call.methodContainerName);
		assertEquals("add", call.methodName);
		assertFalse(call.isStaticCall);
		// Each named parameter maps its name to the text of its value.
		assertEquals(Map.of("iv_a", "lv_x", "iv_b", "2"), call.namedParameters);
	}

	/** CALL METHOD with parameter sections, CALL FUNCTION and PERFORM. */
	@Test
	void callForms() {
		// => marks a static call.
		MethodCallInfo method = parse("CALL METHOD zcl_util=>run EXPORTING iv_a = 1 IMPORTING ev_b = lv_b "
				+ "RECEIVING rv_r = lv_r.");
		assertTrue(method.isStaticCall);
		// EXPORTING parameters land in namedParameters, IMPORTING ones in importingParameters, and
		// RECEIVING gives one name and value pair.
		assertEquals("zcl_util run {iv_a=1} {ev_b=lv_b} (rv_r, lv_r)", method.methodContainerName + " "
				+ method.methodName + " " + method.namedParameters + " " + method.importingParameters + " "
				+ method.namedReturnParameter);

		MethodCallInfo function = parse("CALL FUNCTION 'Z_SEND' EXPORTING iv_text = lv_text TABLES it_lines = lt_lines "
				+ "EXCEPTIONS failed = 1.");
		assertTrue(function.isFunctionCall());
		// The function name is the literal's text without quotes; TABLES and EXCEPTIONS entries
		// get their own maps.
		assertEquals("Z_SEND {it_lines=lt_lines} {failed=1}", function.methodName + " " + function.tablesParameters
				+ " " + function.exceptions);

		MethodCallInfo form = parse("PERFORM update_stock USING lv_matnr CHANGING lv_qty.");
		assertTrue(form.isFormCall);
		// USING and CHANGING actuals are both collected, in order, as unnamed parameters.
		assertEquals("update_stock [lv_matnr, lv_qty]", form.methodName + " " + form.unnamedParameters);
	}

	/** Single unnamed parameters, field symbols, nested calls as values, and what is not a call or not closed. */
	@Test
	void parameterForms() {
		MethodCallInfo unnamed = parse("lo_log->write( lv_msg ).");
		assertEquals("lo_log write [lv_msg]", unnamed.methodContainerName + " " + unnamed.methodName + " "
				+ unnamed.unnamedParameters);
		// The field symbol stays one value, while the nested call is kept as its token texts
		// joined by blanks.
		assertEquals(Map.of("is_row", "<ls_row>", "iv_n", "lines ( lt_x )"),
				parse("process( is_row = <ls_row> iv_n = lines( lt_x ) ).").namedParameters);
		assertEquals(Map.of("ev", "lv"), AbapMethodCallRecognizer
				.parseParameterList(tokens("( IMPORTING ev = lv )"), "m").get().importingParameters);

		// A constructor expression such as CONV is not a call, and neither is a bare word.
		assertEquals(Optional.empty(), AbapMethodCallRecognizer.parse(tokens("lv_i = CONV i( lv_s ).")));
		assertEquals(Optional.empty(), AbapMethodCallRecognizer.parse(tokens("run.")));
		// A call that is only part of a larger expression is not taken as a call statement.
		assertEquals(Optional.empty(), AbapMethodCallRecognizer.parse(tokens("m( a = b ) + 1.")));
		// A list without its closing parenthesis yields no result, whether it ends on a variable
		// or on a field symbol.
		assertEquals(Optional.empty(), AbapMethodCallRecognizer.parseParameterList(tokens("( IMPORTING ev = lv"), "m"));
		assertEquals(Optional.empty(), AbapMethodCallRecognizer.parseParameterList(tokens("( IMPORTING ev = <fs>"), "m"));
	}

	private static MethodCallInfo parse(String statement) {
		// get() throws when the statement is not recognised, so only statements expected to be
		// calls go through here.
		return AbapMethodCallRecognizer.parse(tokens(statement)).get();
	}

	/** Returns the ABAP tokens of the text. */
	static List<IToken> tokens(String abap) {
		return ScannerUtils.getTokens(abap, ELanguage.ABAP);
	}
}
