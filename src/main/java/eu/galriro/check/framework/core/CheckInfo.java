package eu.galriro.check.framework.core;

import eu.galriro.check.framework.core.option.CheckOptionWrapper;
import eu.galriro.check.framework.core.phase.IGlobalExtractionPhase;
import eu.galriro.check.framework.core.ruleset.IRulesetRule;
import eu.galriro.check.framework.core.ruleset.RulesetAnnotation;
import eu.galriro.check.framework.core.ruleset.RulesetAutosarCpp14;
import eu.galriro.check.framework.core.ruleset.RulesetAutosarCpp14Repeater;
import eu.galriro.check.framework.core.ruleset.RulesetCgsl2019b;
import eu.galriro.check.framework.core.ruleset.RulesetCgsl2019bRepeater;
import eu.galriro.check.framework.core.ruleset.RulesetHism2019b;
import eu.galriro.check.framework.core.ruleset.RulesetHism2019bRepeater;
import eu.galriro.check.framework.core.ruleset.RulesetMaab2019b;
import eu.galriro.check.framework.core.ruleset.RulesetMaab2019bRepeater;
import eu.galriro.check.framework.core.ruleset.RulesetMisraC2012;
import eu.galriro.check.framework.core.ruleset.RulesetMisraC2012Repeater;
import eu.galriro.check.framework.core.ruleset.RulesetMisraCpp08;
import eu.galriro.check.framework.core.ruleset.RulesetMisraCpp08Repeater;
import eu.galriro.check.framework.core.util.CheckUtils;
import eu.galriro.check.framework.scanner.ELanguage;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.collections.UnmodifiableMap;

/**
 * This class is a wrapper for a check class that has been annotated with
 * {@link Check}. It collects or derives several properties from these
 * annotated classes and wraps them in an easily accessible way. It also
 * includes the check {@link Class} and allows instantiation of the
 * {@link CheckImplementationBase}.
 */
public class CheckInfo {

	/** Cache annotation accessors for repeatable annotations */
	private static final Map<Class<? extends Annotation>, Function<?, Annotation[]>> REPEATER_ANNOTATION_TO_ACCESSOR = CollectionUtils
			.asMap(//
					registerRepeater(RulesetMisraC2012Repeater.class, RulesetMisraC2012Repeater::value), //
					registerRepeater(RulesetMisraCpp08Repeater.class, RulesetMisraCpp08Repeater::value), //
					registerRepeater(RulesetAutosarCpp14Repeater.class, RulesetAutosarCpp14Repeater::value), //
					registerRepeater(RulesetMaab2019bRepeater.class, RulesetMaab2019bRepeater::value), //
					registerRepeater(RulesetHism2019bRepeater.class, RulesetHism2019bRepeater::value), //
					registerRepeater(RulesetCgsl2019bRepeater.class, RulesetCgsl2019bRepeater::value));

	/** Cache annotation accessors for all rule annotations */
	private static final Map<Class<? extends Annotation>, Function<?, IRulesetRule>> RULE_ANNOTATION_TO_RULE_ID_ACCESSOR = CollectionUtils
			.asMap( //
					registerRuleAccessor(RulesetMisraC2012.class, RulesetMisraC2012::value), //
					registerRuleAccessor(RulesetMisraCpp08.class, RulesetMisraCpp08::value), //
					registerRuleAccessor(RulesetAutosarCpp14.class, RulesetAutosarCpp14::value), //
					registerRuleAccessor(RulesetMaab2019b.class, RulesetMaab2019b::value), //
					registerRuleAccessor(RulesetHism2019b.class, RulesetHism2019b::value), //
					registerRuleAccessor(RulesetCgsl2019b.class, RulesetCgsl2019b::value));

	/** Actual check implementation class */
	private final Class<?> checkClass;

	private final String name;

	private final String description;

	private final String groupName;

	private final String categoryName;

	/** Enablement by default, when no profile is chosen explicitly. */
	private final EFindingEnablement defaultEnablement;

	/**
	 * Set of programming language this check can be used on. All currently supported
	 * languages can be found in {@link ELanguage}
	 */
	private final Set<ELanguage> languages;

	/** Set of {@link ECheckParameter} values for this check. */
	private final Set<ECheckParameter> parameters;

	/**
	 * {@link Map} of {@link CheckOptionWrapper} for the current check.
	 */
	private final LinkedHashMap<String, CheckOptionWrapper<?>> options;

	private final Set<Class<? extends IGlobalExtractionPhase<?, ?>>> phases;

	public final CheckFindingPropertiesByLanguage checkFindingPropertiesByLanguage;

	/**
	 * Creates the meta data object.
	 */
	public CheckInfo(Class<?> checkClass, String name, String description, String groupName, String categoryName,
			EFindingEnablement defaultEnablement, ELanguage[] languages, ECheckParameter[] parameters,
			Class<? extends IGlobalExtractionPhase<?, ?>>[] phases,
			LinkedHashMap<String, CheckOptionWrapper<?>> options) {
		// All arguments are required: empty arrays and maps are allowed, null is not.
		CCSMAssert.isNotNull(checkClass);
		CCSMAssert.isNotNull(name);
		CCSMAssert.isNotNull(description);
		CCSMAssert.isNotNull(groupName);
		CCSMAssert.isNotNull(categoryName);
		CCSMAssert.isNotNull(defaultEnablement);
		CCSMAssert.isNotNull(languages);
		CCSMAssert.isNotNull(phases);
		CCSMAssert.isNotNull(parameters);
		CCSMAssert.isNotNull(options);

		this.checkClass = checkClass;

		this.name = name;
		this.description = description;
		this.groupName = groupName;
		this.categoryName = categoryName;

		this.defaultEnablement = defaultEnablement;
		// Duplicate languages collapse into one entry.
		this.languages = CollectionUtils.asHashSet(languages);

		this.phases = CollectionUtils.asHashSet(phases);
		// The EnumSet iterates in the declaration order of ECheckParameter and drops duplicates.
		this.parameters = EnumSet.noneOf(ECheckParameter.class);
		this.parameters.addAll(Arrays.asList(parameters));

		// Copied, so later changes to the caller's map do not reach this info; the LinkedHashMap
		// keeps the options in their given order.
		this.options = new LinkedHashMap<>(options);

		// Computed last and only from the class's own annotations, not from the constructor
		// arguments.
		checkFindingPropertiesByLanguage = getFindingPropertiesFromCheck(checkClass);
	}

	/** Create and return the implementing check instance that is wrapped here. */
	public CheckImplementationBase instantiateCheckImplementation() throws CheckException {
		return CheckImplementationBase.createInstance(checkClass);
	}

	/** Returns the {@link Check#name()} */
	public String getName() {
		return name;
	}

	/** Returns the {@link Check#description()} */
	public String getDescription() {
		return description;
	}

	/** Returns the {@link Check#groupName()} */
	public String getGroupName() {
		return groupName;
	}

	/** Returns the {@link Check#categoryName()} */
	public String getCategoryName() {
		return categoryName;
	}

	/** Returns the {@link Check#defaultEnablement()} */
	public EFindingEnablement getDefaultEnablement() {
		return defaultEnablement;
	}

	/** Returns the {@link Check#languages()} */
	public Set<ELanguage> getSupportedLanguages() {
		return languages;
	}
	
	/**
	 * Gets the required {@link IGlobalExtractionPhase} for this {@link Check}.
	 * 
	 * @return phases which are required from the specific {@link Check}.
	 */
	public Set<Class<? extends IGlobalExtractionPhase<?, ?>>> getRequiredPhases() {
		return phases;
	}

	/** Returns the {@link Check#parameters()} */
	public Set<ECheckParameter> getParameters() {
		return parameters;
	}

	/** Returns an unmodifiable view of the options */
	public UnmodifiableMap<String, CheckOptionWrapper<?>> getOptions() {
		return CollectionUtils.asUnmodifiable(options);
	}

	/** Returns the check identifier consisting of category, group and name. */
	public String getIdentifier() {
		return CheckUtils.buildIdentifier(categoryName, groupName, name);
	}

	/** Returns the simple class name of the check implementation. */
	public String getSimpleClassName() {
		return checkClass.getSimpleName();
	}

	/** Returns the fully qualified class name of the check implementation. */
	public String getCheckClassName() {
		return checkClass.getName();
	}

	/**
	 * Declared ruleset annotations are converted to a {@link Map} linking the
	 * ruleset name to the rule IDs. This mapping is defined per {@link ELanguage}.
	 * 
	 * Falls back to an empty Map if no evidence is found.
	 * 
	 * @return A {@link CheckFindingPropertiesByLanguage} with an empty fallback-value
	 */
	@Nonnull
	private static CheckFindingPropertiesByLanguage getFindingPropertiesFromCheck(Class<?> checkClass) {
		Map<ELanguage, Map<String, String>> properties = new HashMap<>();
		// Annotations without a rule accessor, such as Check itself, are skipped below.
		for (Annotation annotation : flattenAnnotations(checkClass.getDeclaredAnnotations())) {
			@SuppressWarnings("unchecked")
			Function<Annotation, IRulesetRule> accessor = (Function<Annotation, IRulesetRule>) RULE_ANNOTATION_TO_RULE_ID_ACCESSOR
					.get(annotation.annotationType());
			if (accessor == null) {
				continue;
			}

			// Every annotation with a rule accessor is expected to carry RulesetAnnotation, which
			// supplies the ruleset name and target languages.
			RulesetAnnotation rulesetAnnotation = annotation.annotationType().getAnnotation(RulesetAnnotation.class);
			String ruleID = accessor.apply(annotation).getRuleId();

			addPropertiesForLanguage(rulesetAnnotation, ruleID, properties);
		}
		// The default is empty, so a language outside every ruleset's target languages gets no
		// finding properties.
		return new CheckFindingPropertiesByLanguage(properties, Collections.emptyMap());
	}

	private static void addPropertiesForLanguage(RulesetAnnotation rulesetAnnotation, String ruleID,
			Map<ELanguage, Map<String, String>> properties) {
		String rulesetName = rulesetAnnotation.name();

		// A ruleset targeting several languages adds the same rule ID under each of them.
		for (ELanguage language : rulesetAnnotation.targetLanguages()) {
			// Multiple rule IDs of the same ruleset are joined with a comma
			Map<String, String> findingProperties = properties.computeIfAbsent(language, lang -> new HashMap<>());
			// Two rules "A" and "B" of one ruleset become "A, B", in the order the annotations are
			// visited.
			findingProperties.merge(rulesetName, ruleID, (x, y) -> (x + ", " + y));
		}
	}

	// Flattens the declared annotations to include repeated annotations
	private static List<Annotation> flattenAnnotations(Annotation[] declaredAnnotations) {
		// Repeated annotations appear on the class only inside their container. Containers have no
		// rule accessor, so without this expansion a check with two rules of one ruleset would
		// report neither.
		List<Annotation> flatList = new ArrayList<>();
		for (Annotation annotation : declaredAnnotations) {
			@SuppressWarnings("unchecked")
			Function<Annotation, Annotation[]> accessor = (Function<Annotation, Annotation[]>) REPEATER_ANNOTATION_TO_ACCESSOR
					.get(annotation.annotationType());
			if (accessor != null) {
				flatList.addAll(Arrays.asList(accessor.apply(annotation)));
			} else {
				flatList.add(annotation);
			}
		}
		return flatList;
	}

	/**
	 * Small helper to keep generics and violations of static analysis findings out
	 * of normal code.
	 */
	private static <T extends Annotation> Pair<Class<? extends Annotation>, Function<?, Annotation[]>> registerRepeater(
			Class<T> repeaterClass, Function<T, Annotation[]> accessor) {
		return Pair.<Class<? extends Annotation>, Function<?, Annotation[]>>createPair(repeaterClass, accessor);
	}

	/**
	 * Small helper to keep generics and violations of static analysis findings out
	 * of normal code.
	 */
	private static <T extends Annotation> Pair<Class<? extends Annotation>, Function<?, IRulesetRule>> registerRuleAccessor(
			Class<T> annotationClass, Function<T, IRulesetRule> accessor) {
		return Pair.createPair(annotationClass, accessor);
	}

}
