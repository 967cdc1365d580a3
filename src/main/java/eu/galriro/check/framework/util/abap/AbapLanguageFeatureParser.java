package eu.galriro.check.framework.util.abap;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntityTraversalUtils;
import eu.galriro.check.framework.typetracker.TypedVariable;
import eu.galriro.check.framework.util.ILanguageFeatureParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * ABAP-specific implementation of the {@link ILanguageFeatureParser}.
 * <p>
 * Contains some pre-analysis of the Scanner information, ShallowEntities and
 * Tokenstreams to provide information about type and parameters of received
 * statements, like variable declarations and method calls.
 */
public class AbapLanguageFeatureParser implements ILanguageFeatureParser {

	/**
	 * The token types for the different sections in an Abap method header.
	 */
	public static final EnumSet<ETokenType> PARAMETER_SECTION_TOKENS = EnumSet.of(ETokenType.USING, ETokenType.CHANGING,
			ETokenType.IMPORTING, ETokenType.EXPORTING, ETokenType.RETURNING, ETokenType.TABLES, ETokenType.TESTING,
			ETokenType.RAISING);

	/**
	 * Some Keywords and Operators in abap can also be used as a regular identifier
	 * but also appear with different kond of token type. Given a token, it is not
	 * possible to determine if it is used as a keyword/operator or as an identifier
	 * without context information. The scanner gives token type
	 * {@link ETokenType.ETokenClass#KEYWORD} or {@link ETokenType.ETokenClass#OPERATOR} for those token
	 * anyway and the user has to distinguish it on talking about identifiers or
	 * keywords.
	 * <p>
	 * To distinguish them, this pattern only accepts texts that start with a letter
	 * and consist of letters, digits and underscores.
	 */
	private static final Pattern KEYWORD_OR_OPERATOR_AS_IDENTIFIER_PATTERN = Pattern.compile("(?i)[A-Z][A-Z0-9_]*");

	@Override
	public ELanguage getLanguage() {
		return ELanguage.ABAP;
	}

	public Pair<String, Integer> getNextTypeName(List<IToken> tokens, int startIndex) {
		int typeKeywordIndex = TokenStreamUtils.firstTokenOfType(tokens, startIndex, ETokenType.TYPE, ETokenType.LIKE,
				ETokenType.STRUCTURE);
		if (typeKeywordIndex == -1) {
			return new Pair<String, Integer>("", startIndex - 1);
		}

		int endIndex = TokenStreamUtils.firstTokenOfType(tokens, typeKeywordIndex + 1, ETokenType.TYPE, ETokenType.LIKE,
				ETokenType.STRUCTURE);
		if (endIndex == -1) {
			endIndex = TokenStreamUtils.firstTokenOfType(tokens, typeKeywordIndex, ETokenType.DOT);
			if (endIndex == -1) {
				endIndex = tokens.size();
			}
		} else if (endIndex >= 3 && tokens.get(endIndex - 3).getType() == ETokenType.LPAREN
				&& tokens.get(endIndex - 1).getType() == ETokenType.RPAREN) {
			endIndex = endIndex - 4;
		} else {
			endIndex = endIndex - 1;
		}

		// Take only the part without OPTIONAL or DEFAULT keyword
		if (endIndex > 2 && endIndex <= tokens.size()) {
			if (tokens.get(endIndex - 1).getType() == ETokenType.OPTIONAL) {
				endIndex--;
			} else if (tokens.get(endIndex - 2).getType() == ETokenType.DEFAULT) {
				endIndex = endIndex - 2;
			}
		}

		if (typeKeywordIndex < endIndex) {
			return new Pair<String, Integer>(
					TokenStreamTextUtils
							.concatTokenTexts(tokens.subList(typeKeywordIndex + 1, endIndex), " ").toLowerCase(),
					endIndex - 1);
		}

		return new Pair<String, Integer>("", Math.max(startIndex, endIndex));
	}

	public List<TypedVariable> getTypeInfoForMethodParameters(ShallowEntity entity, List<IToken> tokens) {
		if (TokenStreamUtils.startsWith(tokens, ETokenType.FOR, ETokenType.EVENT)) {
			return processMethodEventHandler(entity, tokens);
		}

		return processParameterList(entity, tokens);
	}

	/**
	 * In a regular method definition check all the different
	 * importing/exporting/etc. sections for TypedVariables.
	 *
	 */
	private List<TypedVariable> processParameterList(ShallowEntity entity, List<IToken> tokens) {
		List<TypedVariable> typeInfo = new ArrayList<>();
		List<Integer> positionsOfSectionTokens = TokenStreamUtils.findAll(tokens, PARAMETER_SECTION_TOKENS);

		for (int i = 0; i < positionsOfSectionTokens.size(); i++) {
			int positionOfCurrentSectionToken = positionsOfSectionTokens.get(i);
			IToken sectionName = tokens.get(positionOfCurrentSectionToken);
			int endOfSection;

			if (i < positionsOfSectionTokens.size() - 1) {
				endOfSection = positionsOfSectionTokens.get(i + 1);
			} else {
				endOfSection = tokens.size();
			}

			List<IToken> section = tokens.subList(positionOfCurrentSectionToken + 1, endOfSection);
			processHeaderSection(entity, typeInfo, section, sectionName);
		}

		return typeInfo;
	}

	/**
	 * Checks a given Tag/Command section in an method header for TypedVariables and
	 * extends the given typeInfo list by any findings.
	 *
	 */
	private void processHeaderSection(ShallowEntity containingEntity, List<TypedVariable> typeInfo,
			List<IToken> section, IToken sectionName) {
		Pair<List<IToken>, Integer> afterTypeModifiers;
		List<IToken> sectionModifiers = new ArrayList<>();
		sectionModifiers.add(sectionName);

		int dotIndex = TokenStreamUtils.firstTokenOfType(section, ETokenType.DOT);
		if (dotIndex != -1) {
			section = section.subList(0, dotIndex);
		}

		int currentIndex = 0;
		while (currentIndex < section.size()) {
			List<IToken> currentParameterModifiers = new ArrayList<>(sectionModifiers);
			String variableName;

			if (TokenStreamUtils.hasTokenTypeSequence(section, currentIndex + 1, ETokenType.LPAREN,
					ETokenType.IDENTIFIER, ETokenType.RPAREN)) {
				variableName = section.get(currentIndex + 2).getText();
				currentIndex += 4;
			} else {
				variableName = section.get(currentIndex).getText();
				currentIndex += 1;
			}

			Pair<String, Integer> type = getNextTypeName(section, currentIndex);
			afterTypeModifiers = getAfterTypeModifiers(section, type.getSecond() + 1);
			currentParameterModifiers.addAll(afterTypeModifiers.getFirst());
			typeInfo.add(new TypedVariable(normalizeVariable(variableName), type.getFirst().toLowerCase(),
					currentParameterModifiers, containingEntity));
			currentIndex = afterTypeModifiers.getSecond() + 1;
		}

	}

	/**
	 * Returns and skips all "modifier" tokens which can appear after the type name
	 * in a method declaration
	 */
	private static Pair<List<IToken>, Integer> getAfterTypeModifiers(List<IToken> tokens, Integer startIndex) {
		if (tokens.size() <= startIndex) {
			return new Pair<>(Collections.emptyList(), startIndex - 1);
		}
		if (tokens.get(startIndex).getType() == ETokenType.OPTIONAL) {
			return new Pair<>(Collections.singletonList(tokens.get(startIndex)), startIndex);
		} else if (tokens.get(startIndex).getType() == ETokenType.DEFAULT) {
			return new Pair<>(Collections.singletonList(tokens.get(startIndex)), startIndex + 1);
		} else {
			return new Pair<>(Collections.emptyList(), startIndex - 1);
		}
	}

	/**
	 * Returns a list of TypedVariables for the given ShallowEntity for the importing
	 * section for a given ETokenType.EVENT
	 */
	private static List<TypedVariable> processMethodEventHandler(ShallowEntity entity, List<IToken> tokens)
			throws AssertionError {
		int importingIndex = TokenStreamUtils.firstTokenOfType(tokens, ETokenType.IMPORTING);
		if (importingIndex == -1) {
			return CollectionUtils.emptyList();
		}

		List<IToken> parameterTokens = tokens.subList(importingIndex + 1, tokens.size());
		return CollectionUtils.filterAndMap(parameterTokens, token -> token.getType() != ETokenType.DOT,
				token -> new TypedVariable(normalizeVariable(token.getText()), "", CollectionUtils.emptyList(), entity));
	}

	public List<IToken> getDeclarationTokensForMethod(List<ShallowEntity> rootEntities, ShallowEntity methodEntity) {
		ShallowEntity classDeclaration = getClassDeclaration(rootEntities, methodEntity.getParent());
		if (classDeclaration == null) {
			return null;
		}

		List<List<IToken>> methodDeclarations = getMethodDeclarations(classDeclaration);
		return methodDeclarations.stream()
				.filter(decl -> isMethodDeclarationFor(methodEntity.getName(), decl))
				.findFirst().orElse(null);

	}

	/**
	 * Returns the class definition matching the name of the given class
	 * implementation.
	 */
	public static ShallowEntity getClassDeclaration(List<ShallowEntity> rootEntities,
			ShallowEntity classImplementation) {
		if (classImplementation == null || classImplementation.getName() == null) {
			return null;
		}

		List<ShallowEntity> typeEntities = ShallowEntityTraversalUtils.listEntitiesOfType(rootEntities,
				EShallowEntityType.TYPE);
		for (ShallowEntity typeEntity : typeEntities) {
			if (!typeEntity.getSubtype().equals("class definition")) {
				continue;
			}
			if (classImplementation.getName().equals(typeEntity.getName())) {
				return typeEntity;
			}

		}
		return null;
	}

	/**
	 * Gets the method declaration for a method implementation (the method signature
	 * in the class definition).
	 */
	public static ShallowEntity getMethodDeclaration(List<ShallowEntity> rootEntities,
			ShallowEntity methodImplementation) {
		ShallowEntity classDeclaration = null;
		if (methodImplementation.getParent() != null) {
			classDeclaration = getClassDeclaration(rootEntities, methodImplementation.getParent());
		}
		if (classDeclaration == null) {
			return null;
		}

		List<ShallowEntity> methodEntities = ShallowEntityTraversalUtils.listEntitiesOfType(
				classDeclaration.getChildren(), EShallowEntityType.METHOD);
		for (ShallowEntity methodEntity : methodEntities) {
			if (!methodEntity.getSubtype().equals("method declaration")) {
				continue;
			}
			if (methodImplementation.getName().equals(methodEntity.getName())) {
				return methodEntity;
			}
		}
		return null;
	}

	/**
	 * Returns the token streams of all methods definitions in the given class
	 * definition ShallowEntity
	 */
	private static List<List<IToken>> getMethodDeclarations(ShallowEntity classDeclaration) {
		return CollectionUtils.filterAndMap(classDeclaration.getChildrenOfType(EShallowEntityType.METHOD),
				method -> method.getSubtype().equals("method declaration"),
				method -> method.includedTokens());
	}

	/**
	 * Checks if the given token stream is a method definition of the method with the
	 * given name.
	 */
	private static boolean isMethodDeclarationFor(String methodName, List<IToken> decl) {
		CCSMAssert.isTrue(decl.size() >= 2, "Method declaration is expected to always have 2 or more tokens.");
		return decl.get(1).getText().equalsIgnoreCase(methodName);
	}

	public Optional<FunctionCallInfo> getFunctionCallInfo(ShallowEntity callFunctionStatement) throws CheckException {
		if (callFunctionStatement.getType() != EShallowEntityType.STATEMENT) {
			return Optional.empty();
		}

		List<IToken> tokens = callFunctionStatement.ownStartTokens();
		if (tokens.size() < 3 || !TokenStreamUtils.startsWith(tokens, ETokenType.CALL, ETokenType.FUNCTION)) {
			return Optional.empty();
		}

		return Optional.of(new FunctionCallInfo(filterIllegalCharacterTokens(tokens)));
	}

	private static List<IToken> filterIllegalCharacterTokens(List<IToken> tokens) {
		return CollectionUtils.filter(tokens, token -> token.getType() != ETokenType.ILLEGAL_CHARACTER);
	}

	/** Normalizes variable names by stripping a leading '!' and lower-casing them */
	public static String normalizeVariable(String name) {
		return StringUtils.stripPrefix(name, "!").toLowerCase();
	}

	/**
	 * In some edge cases, a keyword or an operator can be used as variable
	 * identifier. These cases cannot be distinct from normal usages that is just a
	 * keyword/operator. Because of this They are typically not part of the variable
	 * definition and usage search and therefore need to be included in the search
	 * explicitly.
	 *
	 */
	public static boolean isPossiblyIdentifier(IToken token) {
		ETokenType tokenType = token.getType();
		if (tokenType.isIdentifier()) {
			return true;
		}
		if (!tokenType.isKeyword() && !tokenType.isOperator()) {
			return false;
		}

		return KEYWORD_OR_OPERATOR_AS_IDENTIFIER_PATTERN.matcher(token.getText()).matches();
	}

}
