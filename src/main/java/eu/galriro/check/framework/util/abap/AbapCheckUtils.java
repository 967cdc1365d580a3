package eu.galriro.check.framework.util.abap;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.ICheckContext;
import eu.galriro.check.framework.core.phase.ECodeViewOption;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntityTraversalUtils;
import eu.galriro.check.framework.typetracker.ITypeResolution;
import eu.galriro.check.framework.typetracker.ScopedTypeLookup;
import eu.galriro.check.framework.util.LanguageFeatureParser;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * ABAP specific utilities methods for Checks
 */
public abstract class AbapCheckUtils {

	/** Expected sy-subrc for successful statements */
	public static final int SY_SUBRC_NO_ERROR = 0;

	/** Types of tokens that potentially may serve as a variable name */
	public static final Set<ETokenType> TOKEN_TYPES_POTENTIALLY_CONTAINING_VARIABLE_NAMES = CollectionUtils.unionSet(
			ETokenType.IDENTIFIERS,
			ETokenType.KEYWORDS);

	/** <code>Event</code> types from miscellaneous component. */
	public static final Set<String> EVENT_TYPES = CollectionUtils.asHashSet("at line-selection", "pf event",
			"at selection-screen", "at user-command", "end-of-page", "end-of-selection", "initialization",
			"load-of-program", "start-of-selection", "top-of-page", "get late", "get",
			"top-of-page during line-selection");

	/**
	 * Token types of include statements that should be ignored for
	 * {@link #isIgnoredForDatabaseChecks(ShallowEntity, List, String)}
	 */
	private static final Set<ETokenType> INCLUDE_FILTER_TYPES = EnumSet.of(ETokenType.STRUCTURE, ETokenType.TYPE);

	/** Subtypes indicating a class */
	public static final Set<String> PARENT_TYPES_OF_CLASS_SCOPE = CollectionUtils.asHashSet("class definition",
			"class implementation", "interface definition");

	/** Subtypes indicating a program or report */
	public static final Set<String> PARENT_TYPES_OF_GLOBAL_SCOPE = CollectionUtils.unionSet(
			CollectionUtils.asHashSet("report", "program", "document-root"),
			AbapCheckUtils.EVENT_TYPES);

	/** Entity subtypes in which the declared variable is valid */
	public static final Set<String> PARENT_TYPES_OF_LOCAL_VALID_SCOPE = CollectionUtils.asHashSet("method declaration",
			"method implementation", "form", "module input",
			"module output", "function");

	/**
	 * Marker used in meta comments to indicate that a class is enabled for remote
	 * function calls. See {@link #hasMetaCommentForRfcEnablement(String)}.
	 */
	public static final String META_COMMENT_IS_RFC_ENABLED = "*#$#* melnevo-meta[rfc-enabled] *#$#*";

	/** Checks, if the declaration scope of the entity is a class */
	public static boolean isEntityWithinClassScope(ShallowEntity entity) {
		CCSMAssert.isNotNull(entity.getParent(), "Entity " + entity + " must have a parent.");

		String currSubtype = entity.getParent().getSubtype();
		return PARENT_TYPES_OF_CLASS_SCOPE.contains(currSubtype);
	}

	/**
	 * Checks, if the declaration scope of the entity is a program or a report
	 */
	public static boolean isEntityWithinGlobalScope(ShallowEntity entity) {
		CCSMAssert.isNotNull(entity.getParent(), "Entity " + entity + " must have a parent.");

		String currSubtype = entity.getParent().getSubtype();
		return PARENT_TYPES_OF_GLOBAL_SCOPE.contains(currSubtype);
	}

	/** Checks, if the entity is valid in a local scope */
	public static boolean isEntityWithinLocalValidScope(ShallowEntity entity) {
		CCSMAssert.isNotNull(entity.getParent(), "Entity " + entity + " must have a parent.");

		String currSubtype = entity.getParent().getSubtype();
		return PARENT_TYPES_OF_LOCAL_VALID_SCOPE.contains(currSubtype);
	}

	/**
	 * Allows for filtering out elements that should not be included in checks due
	 * to the checks only considering database schemes. Namely: Function groups,
	 * includes and some cases of methods in programs that are not the main report.
	 * 
	 * @param entity
	 *            the element to be filtered
	 * @param rootEntities
	 *            is the current file's rootnode
	 * @param uniformPath
	 *            the path to the current file
	 * @return true if the given Parents are not to be included in the given Check
	 */
	public static boolean isIgnoredForDatabaseChecks(ShallowEntity entity, List<ShallowEntity> rootEntities,
			String uniformPath) {

		// filter out function group method implementations
		if (uniformPath.contains("/FUGR/")) {
			return true;
		}

		// filter out includes
		if (containsInclude(rootEntities)) {
			return true;
		}

		// filter out method from any .prog file, which is not the main report
		if (uniformPath.contains("/PROG/") && !isReportOrProgram(rootEntities)) {
			return true;
		}

		// filter out .clas files with methods, which are not declared in the file
		ShallowEntity method = getMethodAncestor(entity);
		if (method == null) {
			return false;
		}
		switch (method.getSubtype()) {
		case "method implementation":
			return LanguageFeatureParser.ABAP.getDeclarationTokensForMethod(rootEntities, method) == null;
		}
		return false;
	}

	/**
	 * A variable is any non-function that is accessible in the scope of the given
	 * entity. This includes local, global and context scopes.
	 */
	public static boolean isVariable(String identifier, ShallowEntity entity, ITypeResolution typeResolution) {
		identifier = AbapLanguageFeatureParser.normalizeVariable(identifier);
		ScopedTypeLookup currentTypeLookup = typeResolution.getTypeLookup(entity);
		if (currentTypeLookup.containsVariable(identifier)) {
			return true;
		}

		// For variables inside of methods, we define global scope as local to the
		// programm. For this we only need to know if an identifier is a variable or a
		// constant, we do not need the type information.
		ScopedTypeLookup globalLookup = getGlobalLookup(entity, typeResolution);
		if (globalLookup != null && globalLookup.containsVariable(identifier)) {
			return true;
		}

		// Structure components do not have their own type and scope during type
		// analysis, so need special handling here. We will treat any token which
		// contains an '-' as a reference to the structure without the supplement.
		if (identifier.contains("-")) {
			return isVariable(StringUtils.getFirstParts(identifier, 1, '-'), entity, typeResolution);
		}

		return false;
	}

	/** Returns <i>true</i> when a root-entity is a report or program */
	private static boolean isReportOrProgram(List<ShallowEntity> rootEntities) {
		// all top level entities are global. This includes methods of reports or
		// programs
		return ShallowEntityTraversalUtils.listMethodsNonRecursive(rootEntities)
				.stream()
				.anyMatch(method -> method.getSubtype().equals("report") || method.getSubtype().equals("program"));
	}

	/** Returns global entity scope for the given entity */
	private static ScopedTypeLookup getGlobalLookup(ShallowEntity entity, ITypeResolution typeResolution) {
		ShallowEntity method = getMethodAncestor(entity);
		if (method == null) {
			return null;
		}

		return getReportOrProgram(method)
				.flatMap(r -> r.getChildren().stream().findFirst()) // the global lookup is implicitly set on the first
																	// statement.
				.map(firstStatement -> typeResolution.getTypeLookup(firstStatement))
				.orElse(null);
	}

	/**
	 * Returns the report or program that contains the given {@link ShallowEntity}.
	 * See {@link ShallowEntity#getParent()}
	 */
	private static Optional<ShallowEntity> getReportOrProgram(ShallowEntity method) {
		if (method.getParent() == null) {
			return Optional.empty();
		}

		return method.getParent()
				.getChildrenOfType(EShallowEntityType.METHOD)
				.stream()
				.filter(child -> child.getSubtype().equals("report") || child.getSubtype().equals("program"))
				.findFirst();
	}

	/** Checks, if {@link ShallowEntity} contains an INCLUDE statement */
	private static boolean containsInclude(List<ShallowEntity> rootEntities) {
		List<ShallowEntity> includes = ShallowEntityTraversalUtils.selectEntities(rootEntities,
				AbapCheckUtils::isInclude);
		return !includes.isEmpty();
	}

	/** Checks, if the {@link ShallowEntity} is an INCLUDE statement */
	private static boolean isInclude(ShallowEntity entity) {
		if (entity.getType() != EShallowEntityType.STATEMENT || !entity.getSubtype().equals("include")) {
			return false;
		}

		List<IToken> tokens = entity.ownStartTokens();
		if (tokens.size() < 2 || INCLUDE_FILTER_TYPES.contains(tokens.get(1).getType())) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the first ancestor node of an {@link ShallowEntity} that is of the
	 * type {@link EShallowEntityType#METHOD}. Returns null if there is no Method in
	 * the ancestors.
	 */
	private static ShallowEntity getMethodAncestor(ShallowEntity entity) {
		while (entity != null) {
			if (entity.getType() == EShallowEntityType.METHOD) {
				return entity;
			}
			entity = entity.getParent();
		}
		return null;
	}

	/**
	 * Checks if the {@link ShallowEntity} is a function call to one of the given
	 * function names.
	 *
	 * {@code entity} must not be null.
	 */
	public static boolean isFunctionCallOfAny(ShallowEntity entity, String... functionNames)
			throws CheckException {
		Optional<FunctionCallInfo> functionCallInfo = LanguageFeatureParser.ABAP.getFunctionCallInfo(entity);
		if (!functionCallInfo.isPresent()) {
			return false;
		}

		if (!Arrays.asList(functionNames).contains(functionCallInfo.get().getFunctionName())) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the text of the start tokens of the given statement, after excluding
	 * any inline comments and comments before the first token. All resulting
	 * newlines are replaced by spaces. The resulting text is therefore in a single
	 * line.
	 *
	 * Works best for: {@link EShallowEntityType#STATEMENT}
	 */
	public static String getNormalizedStartTokensText(ShallowEntity entity, ICheckContext context)
			throws CheckException {

		List<IToken> tokens = entity.ownStartTokens();

		if (tokens.isEmpty()) {
			return "";
		}

		String statementText = context.getTextContent(ECodeViewOption.ETextViewOption.FILTERED_CONTENT).substring(
				tokens.get(0).getOffset(), tokens.get(tokens.size() - 1).getEndOffset() + 1);

		statementText = statementText.replaceAll("(?m)^\\*.*", "");
		statementText = statementText.replaceAll("\"[^']*?\\n", " ");
		statementText = statementText.trim();
		statementText = statementText.replaceAll("\\s+\\.$", ".");
		statementText = statementText.replaceAll("\\s+", " ");
		return statementText;
	}

	/**
	 * Checks the last line of the given unfiltered content for the RFC enablement
	 * marker.
	 */
	public static boolean hasMetaCommentForRfcEnablement(String unfilteredContent) {
		List<String> lines = StringUtils.splitLinesAsList(unfilteredContent);
		return hasMetaCommentForRfcEnablement(lines);
	}

	/**
	 * Checks the last of the given content lines for the RFC enablement marker.
	 */
	public static boolean hasMetaCommentForRfcEnablement(List<String> contentLines) {
		if (contentLines.size() < 1) {
			return false;
		}
		return contentLines.get(contentLines.size() - 1).equals(META_COMMENT_IS_RFC_ENABLED);
	}

	public static boolean isInlineDataDeclaration(ShallowEntity entity) {
		UnmodifiableList<IToken> includedTokens = entity.includedTokens();
		return TokenStreamUtils.startsWith(includedTokens, ETokenType.DATA, ETokenType.LPAREN);
	}

}
