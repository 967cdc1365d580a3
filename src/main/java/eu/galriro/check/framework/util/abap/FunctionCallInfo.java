package eu.galriro.check.framework.util.abap;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

import org.solmerio.lib.commons.string.StringUtils;

/** A call of an ABAP function module, "CALL FUNCTION 'NAME' ...". */
public class FunctionCallInfo {

	/** The tokens of the call statement, starting with CALL FUNCTION and the name. */
	private final List<IToken> statementTokens;

	/** Creates the info for the tokens of a call statement, which start with CALL FUNCTION and the name. */
	public FunctionCallInfo(List<IToken> statementTokens) {
		this.statementTokens = statementTokens;
	}

	/**
	 * Returns the name of the called function module without quotes, or the variable text of a dynamic call such as
	 * "CALL FUNCTION lv_name".
	 */
	public String getFunctionName() {
		return StringUtils.stripSuffix(StringUtils.stripPrefix(statementTokens.get(2).getText(), "'"), "'");
	}
}
