/*
 * Defines twelve rule constants, each holding a lowercase id and a descriptive text that the
 * IRulesetRule accessors return unchanged; contributeRules ignores its contributor.
 */
package eu.galriro.check.framework.core.ruleset;

import java.util.function.BiConsumer;

public enum ECgsl2019bRule implements IRulesetRule {
    /**
     * Each id is the constant name in lower case, but the numbers skip values such as 0203, so
     * ordinals do not follow them: CGSL_0204 has ordinal 7.
     */
    CGSL_0101("cgsl_0101", "Zero-based indexing"),
    CGSL_0102("cgsl_0102", "Evenly spaced breakpoints in lookup tables"),
    CGSL_0103("cgsl_0103", "Precalculated signals and parameters"),
    CGSL_0104("cgsl_0104", "Modeling global shared memory using data stores"),
    CGSL_0105("cgsl_0105", "Modeling local shared memory using data stores"),
    CGSL_0201("cgsl_0201", "Redundant Unit Delay and Memory blocks"),
    CGSL_0202("cgsl_0202", "Usage of For, While, and For Each subsystems with vector signals"),
    CGSL_0204("cgsl_0204", "Vector and bus signals crossing into atomic subsystems or Model blocks"),
    CGSL_0205("cgsl_0205", "Signal handling for multirate models"),
    CGSL_0206("cgsl_0206", "Data integrity and determinism in multitasking models"),
    CGSL_0301("cgsl_0301", "Prioritization of code generation objectives for code efficiency"),
    CGSL_0302("cgsl_0302", "Diagnostic settings for multirate and multitasking models");

    private final String id;
    private final String text;

    /**
     * The second argument, called name, is stored in text and is what getRuleText returns.
     */
    ECgsl2019bRule(String id, String name) {
        this.id = id;
        this.text = name;
    }

    @Override
    public String getRuleId() {
        return this.id;
    }

    @Override
    public String getRuleText() {
        return this.text;
    }

    /**
     * The contributor is never called, so no constant passes anything to it.
     */
    @Override
    public void contributeRules(BiConsumer<String, String> contributor) {}

}
