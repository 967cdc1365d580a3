/*
 * Acts as the check caller in tests, serving one fixed root entity and its tokens whatever view
 * option is asked for. Findings are recorded as plain strings in findings, in call order, so tests
 * can compare them with expected lists. The uniform path is always "src/test.cpp", and asking for
 * text content throws. The static entity factory scans C++ text and shifts its tokens to an
 * offset, so findings carry offsets that a test can predict.
 */
package eu.galriro.check.framework.core;

import eu.galriro.check.framework.core.phase.ECodeViewOption;
import eu.galriro.check.framework.core.phase.ECodeViewOption.ETextViewOption;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.lib.commons.region.OffsetBasedRegion;

/** The caller's side in tests: one file with its tokens and entities; findings are recorded as text. */
public class TestCheckContext implements ICheckContext {

	/** The recorded findings, "message @start-end" or "message @lines start-end". */
	public final List<String> findings = new ArrayList<>();

	private final ELanguage language;

	private final ShallowEntity root;

	/** Constructor. */
	public TestCheckContext(ELanguage language, ShallowEntity root) {
		this.language = language;
		this.root = root;
	}

	@Override
	public String getUniformPath() {
		return "src/test.cpp";
	}

	@Override
	public String getTextContent(ETextViewOption textViewOption) {
		// No text is kept, so a check that reads file text fails with
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException();
	}

	@Override
	public ELanguage getLanguage() {
		return language;
	}

	@Override
	public List<IToken> getTokens(ECodeViewOption codeViewOption) {
		// The option is ignored: the tokens are those that the root entity and its descendants
		// include.
		return root.includedTokens();
	}

	@Override
	public ShallowEntity getRootEntity(ECodeViewOption codeViewOption) {
		return root;
	}

	@Override
	public void createFindingForElement(String message) {
		// Element findings have no location, so only the message is recorded.
		findings.add(message);
	}

	@Override
	public void createFindingForOffsets(String message, int startOffset, int endOffset, ETextViewOption textViewOption) {
		// Both offsets are recorded as given, for example "`x` is compared with itself @5-10"; the
		// text view option is ignored.
		findings.add(message + " @" + startOffset + "-" + endOffset);
	}

	@Override
	public void createFindingForLines(String message, int startLine, int endLine, ETextViewOption textViewOption) {
		findings.add(message + " @lines " + startLine + "-" + endLine);
	}

	@Override
	public void createFindingForSiblingsInCurrentFile(String message, List<OffsetBasedRegion> siblingRegions,
			List<FindingPropertyList> findingProperties) {
		StringBuilder finding = new StringBuilder(message);
		for (OffsetBasedRegion region : siblingRegions) {
			// One " @start-end" is added per region, in list order, for example "pair @10-15
			// @14-15"; finding properties are not recorded.
			finding.append(" @").append(region.getStart()).append('-').append(region.getEnd());
		}
		findings.add(finding.toString());
	}

	/** Builds an entity whose own start tokens are the C++ tokens of the text, which starts at the given offset. */
	public static ShallowEntity entity(EShallowEntityType type, String subtype, String name, int offset, String text) {
		List<IToken> tokens = new ArrayList<>();
		for (IToken token : ScannerUtils.getTokens(text, ELanguage.CPP)) {
			// Only the offset is shifted; line numbers stay those of the text alone, and type,
			// text and origin are copied.
			tokens.add(token.newToken(token.getType(), offset + token.getOffset(), token.getLineNumber(), token.getText(),
					token.getOriginId()));
		}
		// All scanned tokens become the entity's own start tokens.
		return new ShallowEntity(type, subtype, name, tokens, tokens.size());
	}
}
