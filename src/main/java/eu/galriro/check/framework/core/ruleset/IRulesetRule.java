package eu.galriro.check.framework.core.ruleset;

import java.util.function.BiConsumer;

/**
 * Interface that every ruleset has to implement for it to work with
 * {@link RulesetAnnotation} and be usable in {@link RulesetVersion}.
 */
public interface IRulesetRule {

    /** Returns the id / name of the rule. */
    public String getRuleId();

    /** Returns a summary of the rule. */
    public String getRuleText();

    /**
     * The contributor for new ruleset rules.
     *
     * @param contributor
     *            A mapping from rule id (or name) to summary.
     */
    public void contributeRules(BiConsumer<String, String> contributor);

}
