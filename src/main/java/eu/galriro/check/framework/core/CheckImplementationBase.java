package eu.galriro.check.framework.core;

import eu.galriro.check.framework.core.phase.ECodeViewOption;
import eu.galriro.check.framework.core.xpath.CheckXPathUtils;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.util.CppLanguageFeatureParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.PairList;
import org.solmerio.lib.commons.region.OffsetBasedRegion;
import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;

/**
 * Base class for check implementations. This handles selecting entities with SFL
 * selectors and creating findings.
 */
public abstract class CheckImplementationBase {

	/**
	 * The context of the execution.
	 */
	protected ICheckContext context = null;

	/**
	 * Setter for the context. The method is only executed if the context is not
	 * set. A context should only be set once.
	 */
	public void setContext(ICheckContext context) {
		// Once a non-null context is stored, every further call fails this assertion.
		CCSMAssert.isTrue(this.context == null, "The context has already been set.");
		this.context = context;
	}

	/**
	 * Initialize the Check implementation here. This is optional: There is a
	 * default implementation for this.
	 * 
	 * @throws CheckException
	 */
	public void initialize() throws CheckException {
		// Override this method if necessary.
	}

	/**
	 * Executes the rule. This method should run the rule. The user should set
	 * {@link #context} via {@link CheckImplementationBase#setContext(ICheckContext)}
	 * before executing.
	 * 
	 * @throws CheckException
	 *             if the check fails to run its analysis.
	 */
	public abstract void execute() throws CheckException;

	/**
	 * Override this to change this setting of the {@link ECodeViewOption} for the
	 * entity selections.
	 */
	protected ECodeViewOption getCodeViewOption() {
		return ECodeViewOption.FILTERED;
	}

	/**
	 * Selects the entities where the SFL-String is matched using {@link #select(ShallowEntity, String)} on the text
	 * based on the {@link ECodeViewOption} of the check. As most checks should use {@link ECodeViewOption#FILTERED}, this is
	 * the default value, but it can be overridden.
	 */
	protected List<ShallowEntity> select(String sflString) throws CheckException {
		// Only this overload follows getCodeViewOption; the other selectors fix their own view.
		return select(context.getRootEntity(getCodeViewOption()), sflString);
	}

	/**
	 * Selects the entities where the SFL-String is matched, starting at the root entity of the
	 * {@link ECodeViewOption#UNFILTERED_PREPROCESSED} code view option.
	 */
	protected List<ShallowEntity> selectUnfilteredPreProcessed(String sflString) throws CheckException {
		return select(context.getRootEntity(ECodeViewOption.UNFILTERED_PREPROCESSED), sflString);
	}

	/**
	 * Creates a string which can be used to select entities of the given type using {@link #select}.
	 * In case subtype alternatives are not empty, the pattern will contain the type and each subtype will
	 * be OR-linked using the jaxen '|' (or) operator. In case no subtype alternative is passed, the resulting
	 * pattern will accept any subtype.
	 *
	 * Example: "//METHOD[subtype('ctor') | subtype('dtor')]"
	 *
	 * @param entityType name of the entity type
	 * @param subtypeAlternatives alternatives for allowed subtypes (keywords) of the entity type
	 * @return string which can be passed to {@link #select}
	 */

	protected static String createSelectionPattern(EShallowEntityType entityType, String... subtypeAlternatives) {

		String typeSelector = "//" + entityType.name();
		// Without alternatives no predicate is added, so any subtype matches.
		if (subtypeAlternatives.length == 0)
			return typeSelector;

		// The array is non-empty here, so reduce always yields a value and get() cannot fail. The
		// alternatives "ctor" and "dtor" give "subtype('ctor') | subtype('dtor')".
		String subtypeSelector = Arrays.stream(subtypeAlternatives)
			.map(subtype -> "subtype('" + subtype + "')")
			.reduce((t1, t2) -> t1 + " | " + t2)
			.get();

		return typeSelector + "[" + subtypeSelector + "]";
	}

	/**
	 * Selects the entities below the given entity where the SFL-String is
	 * matched.
	 */
	public static List<ShallowEntity> select(ShallowEntity entity, String sflString) throws CheckException {
		BaseXPath xPath = CheckXPathUtils.getXPath(sflString);

		try {
			Object result = xPath.evaluate(entity);

			// An expression that evaluates to a number, string or boolean ends here instead of
			// being returned.
			if (!(result instanceof List<?>)) {
				throw new CheckException("Evaluating the xPath expression '" + sflString
						+ "' returned unexpected result: " + result);
			}

			// The elements are not checked; the expression is expected to select only entities.
			return (List<ShallowEntity>) result;
		} catch (JaxenException jaxenException) {
			throw new CheckException(jaxenException);
		}
	}

	/**
	 * Creates a finding for the current element.
	 * 
	 * @throws CheckException
	 */
	protected void createFinding(String message) throws CheckException {
		context.createFindingForElement(message);
	}

	/** Create a finding at a single token */
	protected void createFinding(String message, IToken token) throws CheckException {
		// The token is passed as both start and end, so the region covers exactly this token.
		createFinding(message, token, token);
	}

	/**
	 * Create a finding between two tokens. Uses the start offset of the first
	 * token and the end offset of the second token.
	 */
	protected void createFinding(String message, IToken startToken, IToken endToken) throws CheckException {
		context.createFindingForOffsets(message, startToken.getOffset(), endToken.getEndOffset(),
				ECodeViewOption.ETextViewOption.FILTERED_CONTENT);
	}

	/**
	 * Create a finding from the first token of a list of tokens to the last token
	 * of a list of tokens. All tokens must be in the same file.
	 * <p>
	 * It is the responsibility of the caller to make sure all tokens are collected in the same
	 * file.
	 */
	protected void createFinding(String message, List<IToken> tokens) throws CheckException {
		// An empty list throws IndexOutOfBoundsException from get(0).
		createFinding(message, tokens.get(0), CollectionUtils.getLast(tokens));
	}

	/** Create a finding between two tokens in the unfiltered code view option */
	protected void createFindingOnUnfilteredCode(String message, IToken startToken, IToken endToken)
			throws CheckException {

		context.createFindingForOffsets(message, startToken.getOffset(), endToken.getEndOffset(),
				ECodeViewOption.ETextViewOption.UNFILTERED_CONTENT);
	}

	/** Create a finding that spans the given entity */
	protected void createFinding(String message, ShallowEntity entity) throws CheckException {
		context.createFindingForOffsets(message, entity.getStartOffset(), entity.getEndOffset(),
				ECodeViewOption.ETextViewOption.FILTERED_CONTENT);
	}

	/**
	 * Create a finding for an entity on the first line of an entity
	 */
	protected void createFindingOnFirstLine(String message, ShallowEntity entity) throws CheckException {
		createFinding(message, entity.getStartLine());
	}

	/**
	 * Create a finding at a single token in the unfiltered code view option
	 */
	protected void createFindingOnUnfilteredCode(String message, IToken token) throws CheckException {
		createFindingOnUnfilteredCode(message, token, token);
	}

	/**
	 * Create a finding that spans the given entity in the unfiltered code view
	 * option
	 */
	protected void createFindingOnUnfilteredCode(String message, ShallowEntity entity) throws CheckException {
		context.createFindingForOffsets(message, entity.getStartOffset(), entity.getEndOffset(),
				ECodeViewOption.ETextViewOption.UNFILTERED_CONTENT);
	}

	/** Create a finding for a single line in the current file */
	protected void createFinding(String message, int line) throws CheckException {
		context.createFindingForLines(message, line, line, ECodeViewOption.ETextViewOption.FILTERED_CONTENT);
	}

	/**
	 * Creates a Finding with sibling regions for pairs of tokens (start and end
	 * token). This method can also optionally be used to include
	 * {@link FindingPropertyList finding properties}.
	 * 
	 * @param message    That appears along with the created finding.
	 * @param startAndEndTokens {@link PairList} of start and end tokens. If the
	 *                          region should only cover a single token, this token
	 *                          is used as first and last parameter of the pair.
	 * @param findingProperties (Optional) {@link FindingPropertyList} if desired.
	 * @throws CheckException
	 *             is thrown if creating a finding failed.
	 */
	protected void createFindingForSiblings(String message, PairList<IToken, IToken> startAndEndTokens,
			List<FindingPropertyList> findingProperties) throws CheckException {

		List<OffsetBasedRegion> sibling_regions = new ArrayList<>();

		startAndEndTokens.forEach((start, end) -> {
			sibling_regions.add(new OffsetBasedRegion(start.getOffset(), end.getEndOffset()));
		});

		context.createFindingForSiblingsInCurrentFile(message, sibling_regions, findingProperties);
	}

	/**
	 * Creates a Finding with a sibling region for each of the given
	 * {@link ShallowEntity ShallowEntities}.
	 * 
	 * @param message             That appears along with the created finding.
	 * @param associatedEntities The {@link ShallowEntity ShallowEntities} covered by the finding.
	 * @throws CheckException
	 *             is thrown if creating a finding failed.
	 */
	protected void createFindingForSiblingEntities(String message, List<ShallowEntity> associatedEntities)
			throws CheckException {

		List<OffsetBasedRegion> sibling_regions = new ArrayList<>();

		associatedEntities.forEach(ent -> {
			sibling_regions.add(new OffsetBasedRegion(ent.getStartOffset(), ent.getEndOffset()));
		});

		// Entity regions carry no finding properties, hence null.
		context.createFindingForSiblingsInCurrentFile(message, sibling_regions, null);
	}

	/**
	 * Create a finding that spans a range of lines in the current file.
	 * 
	 * @throws CheckException
	 */
	protected void createFinding(String message, int startLine, int endLine) throws CheckException {
		context.createFindingForLines(message, startLine, endLine, ECodeViewOption.ETextViewOption.FILTERED_CONTENT);
	}

	/**
	 * Creates a new instance of the given class by reflection.
	 * 
	 * @throws CheckException
	 *             if the class was not a {@link CheckImplementationBase} or was
	 *             otherwise not suited.
	 */
	public static CheckImplementationBase createInstance(Class<?> checkClass) throws CheckException {
		CheckImplementationBase instance = null;
		try {
			// A class that is not a subtype of CheckImplementationBase fails at this cast and is
			// reported through the ClassCastException branch.
			instance = (CheckImplementationBase) checkClass.newInstance();
		} catch (InstantiationException e) {
			throw new CheckException("Check class " + checkClass.getName() + " does not provide a default constructor.",
					e);
		} catch (IllegalAccessException e) {
			throw new CheckException(
					"Check class " + checkClass.getName() + "'s default constructor is not visible.", e);
		} catch (ClassCastException e) {
			throw new CheckException(
					"Check class " + checkClass.getName() + " does not implement CheckImplementationBase.", e);
		}

		return instance;
	}

	/**
	 * Check whether this is a C++ file or not. Checks on semantic features of the
	 * programming language apply only to C++ files, therefore the check needs to
	 * know whether it is executed on a C++ file or not.
	 * 
	 * @return True if the currently analyzed file is a C++ source or header file.
	 * @throws CheckException
	 *             is thrown if checking the language failed.
	 */
	public boolean isCpp() throws CheckException {
		// Always uses the filtered preprocessed tokens, whatever getCodeViewOption returns.
		return CppLanguageFeatureParser.isCpp(context.getUniformPath(),
				context.getTokens(ECodeViewOption.FILTERED_PREPROCESSED));
	}
}
