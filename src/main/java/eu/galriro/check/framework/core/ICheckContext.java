package eu.galriro.check.framework.core;

import eu.galriro.check.framework.core.phase.ECodeViewOption;
import eu.galriro.check.framework.core.phase.ECodeViewOption.ETextViewOption;
import eu.galriro.check.framework.core.phase.ITokenElementContext;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.List;

import org.solmerio.lib.commons.region.OffsetBasedRegion;

/**
 * The file a check runs on and the sink of its findings. The program that runs checks implements it and hands it in
 * with {@link CheckInstance#initializeAndSetContext(ICheckContext)}. Offsets are those of the text in the given view,
 * end offsets are inclusive.
 */
public interface ICheckContext extends ITokenElementContext {

	/** Returns the language of the file. */
	ELanguage getLanguage();

	/** Returns the tokens of the file in the given view. */
	List<IToken> getTokens(ECodeViewOption codeViewOption) throws CheckException;

	/**
	 * Returns the root of the shallow-parsed entities in the given view. It stands for the whole file: its children are
	 * the top-level entities.
	 */
	ShallowEntity getRootEntity(ECodeViewOption codeViewOption) throws CheckException;

	/** Creates a finding for the whole file. */
	void createFindingForElement(String message) throws CheckException;

	/** Creates a finding between two offsets (the end inclusive) of the text in the given view. */
	void createFindingForOffsets(String message, int startOffset, int endOffset, ETextViewOption textViewOption)
			throws CheckException;

	/** Creates a finding for a range of lines (both inclusive) of the text in the given view. */
	void createFindingForLines(String message, int startLine, int endLine, ETextViewOption textViewOption)
			throws CheckException;

	/**
	 * Creates one finding with several regions of the current file, optionally with properties per region (may be
	 * null).
	 */
	void createFindingForSiblingsInCurrentFile(String message, List<OffsetBasedRegion> siblingRegions,
			List<FindingPropertyList> findingProperties) throws CheckException;
}
