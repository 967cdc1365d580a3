package eu.galriro.check.framework.util.abap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.solmerio.lib.commons.collections.Pair;

/** What {@link AbapMethodCallRecognizer} found in an ABAP call of a method, function module or form. */
public class MethodCallInfo {

	/** The called method, function module or form. */
	public String methodName;

	/** The class or object expression before "=>" or "->", e.g. "a->b"; null if there is none. */
	public String methodContainerName;

	/** The variable the result is assigned to, e.g. in "x = m( )."; null if there is none. */
	public String assignee;

	/** Whether the call is static ("cls=>m"). */
	public boolean isStaticCall;

	/** Whether the call is a PERFORM of a form. */
	public boolean isFormCall;

	/** Whether the call is a CALL FUNCTION. */
	private boolean isFunctionCall;

	/** Actual parameters without name, in order. */
	public final List<String> unnamedParameters = new ArrayList<>();

	/** Exporting parameters, also those given as "m( a = b )", formal name to actual parameter. */
	public final Map<String, String> namedParameters = new HashMap<>();

	/** Changing parameters, formal name to actual parameter. */
	public final Map<String, String> changingParameters = new HashMap<>();

	/** Importing parameters, formal name to actual parameter. */
	public final Map<String, String> importingParameters = new HashMap<>();

	/** Tables parameters, formal name to actual parameter. */
	public final Map<String, String> tablesParameters = new HashMap<>();

	/** Exceptions, name to return code. */
	public final Map<String, String> exceptions = new HashMap<>();

	/** The receiving parameter, formal name and actual parameter; null if there is none. */
	public Pair<String, String> namedReturnParameter;

	/** Sets whether the call is a CALL FUNCTION. */
	public void setFunctionCall(boolean isFunctionCall) {
		this.isFunctionCall = isFunctionCall;
	}

	/** Returns whether the call is a CALL FUNCTION. */
	public boolean isFunctionCall() {
		return isFunctionCall;
	}
}
