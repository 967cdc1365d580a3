/*
 * Serves as a sample check that CheckRegistryTest discovers and runs through its annotations.
 * @Check gives the identifier "Samples#:#Tests#:#Special members", the C++ language and the three
 * test phases, and the ruleset annotations give the rules listed per language. The check selects
 * METHOD entities of subtype ctor or dtor and reports each one with the option prefix followed by
 * the entity name. The prefix defaults to "Found" and is set through the option named "prefix".
 */
package eu.galriro.check.framework.core.registry;

import eu.galriro.check.base.EntityCheckBase;
import eu.galriro.check.framework.core.Check;
import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.option.CheckOption;
import eu.galriro.check.framework.core.ruleset.EHism2019bRule;
import eu.galriro.check.framework.core.ruleset.EMisraC2012Rule;
import eu.galriro.check.framework.core.ruleset.EMisraCpp08Rule;
import eu.galriro.check.framework.core.ruleset.RulesetHism2019b;
import eu.galriro.check.framework.core.ruleset.RulesetMisraC2012;
import eu.galriro.check.framework.core.ruleset.RulesetMisraCpp08;
import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

/** A check as a user declares it: reports constructors and destructors. */
@Check(name = "Special members", description = "Reports constructors and destructors.", groupName = "Tests",
		categoryName = "Samples", languages = { ELanguage.CPP }, phases = { CheckRegistryTest.CppClangPhase.class,
				CheckRegistryTest.JavaClangPhase.class, CheckRegistryTest.AbapAstPhase.class })
@RulesetMisraC2012(EMisraC2012Rule.MISRA_21_9)
@RulesetMisraC2012(EMisraC2012Rule.MISRA_17_7)
@RulesetMisraCpp08(EMisraCpp08Rule.MISRA_15_3_6)
@RulesetHism2019b(EHism2019bRule.HISL_0001)
public class SampleCheck extends EntityCheckBase {

	/** The start of each message. */
	@CheckOption(name = "prefix", description = "The start of each message.")
	private String prefix = "Found";

	// Plain methods of subtype "method" are not selected, so for A, f and ~A only A and ~A are
	// reported.
	@Override
	protected String getXPathSelectionString() {
		return createSelectionPattern(EShallowEntityType.METHOD, "ctor", "dtor");
	}

	@Override
	protected void processEntity(ShallowEntity entity) throws CheckException {
		// The finding lies on the entity's tokens; with prefix "Special", the constructor A at 0-4
		// gives "Special A @0-4".
		createFinding(prefix + " " + entity.getName(), entity);
	}
}
