package eu.galriro.check.framework.preprocessor.iec61131;

import eu.galriro.check.framework.preprocessor.IPreprocessor;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.string.StringUtils;

/** Default implementation of the IEC61131 preprocessor. See {@link IPreprocessor}. */
public class Iec61131Preprocessor implements IPreprocessor {

	@Override
	public List<IToken> preprocess(String uniformPath, List<IToken> tokens) {

		String dirPath = StringUtils.removeLastPart(uniformPath, '/');
		if (!tokens.isEmpty() && dirPath != uniformPath && dirPath.endsWith(".pou") && uniformPath.endsWith(".st")) {
			// a .st file inside a .pou directory only contains the body code,
			// so it needs to be wrapped in a function block
			return preprocessPlcNextFile(tokens, uniformPath);
		}

		return tokens;
	}

	/** Wraps file content in a function block */
	private static List<IToken> preprocessPlcNextFile(List<IToken> tokens, String uniformPath) {
		IToken firstToken = tokens.get(0);

		// if the first token is a function block or function start token, we assume that this wrapping has already
		// taken place and do nothing
		if (EnumSet.of(ETokenType.FUNCTION_BLOCK, ETokenType.FUNCTION).contains(firstToken.getType())) {
			return tokens;
		}

		String blockName = StringUtils.stripSuffix(StringUtils.getLastPart(uniformPath, '/'), ".st").replaceAll(" ",
				"_");

		IToken lastToken = CollectionUtils.getLast(tokens);

		IToken start = lastToken.newToken(ETokenType.FUNCTION_BLOCK, 0, 0, "FUNCTION_BLOCK", "##preprocessor-generated##");
		IToken blockNameToken = lastToken.newToken(ETokenType.IDENTIFIER, 0, 0, blockName, "##preprocessor-generated##");
		IToken end = lastToken.newToken(ETokenType.END_FUNCTION_BLOCK, lastToken.getOffset(), lastToken.getLineNumber(),
				"END_FUNCTION_BLOCK", "##preprocessor-generated##");

		List<IToken> result = new ArrayList<IToken>(tokens.size() + 2);
		result.add(start);
		result.add(blockNameToken);
		result.addAll(tokens);
		result.add(end);

		return result;
	}

}
