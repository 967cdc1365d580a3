/*
 * Lists 113 rule constants whose ids use six prefixes (na, ar, jc, db, jm, hd). Each constant
 * pairs a lowercase id with a descriptive text, and getRuleId and getRuleText return these as
 * given. The constants are neither sorted nor grouped by prefix. Declaration order, which fixes
 * the order of values() and each ordinal, is therefore the only order the enum itself carries.
 * contributeRules receives a contributor but never calls it.
 */
package eu.galriro.check.framework.core.ruleset;

import java.util.function.BiConsumer;

/**
 * Each constant name is its id in upper case, e.g. DB_0143 and db_0143, so upper-casing an id
 * gives the exact name that valueOf expects.
 */
public enum EMaab2019bRule implements IRulesetRule {
	/**
	 * Declared first, NA_0026 has ordinal 0, although na_0001 has the lower number and sits at
	 * ordinal 76. Code that needs id order has to sort by getRuleId.
	 */
	NA_0026("na_0026", "Consistent software environment"),
	AR_0001("ar_0001", "Filenames"),
	AR_0002("ar_0002", "Directory names"),
	NA_0035("na_0035", "Adoption of naming conventions"),
	JC_0201("jc_0201", "Usable characters for Subsystem names"),
	JC_0211("jc_0211", "Usable characters for Inport blocks and Outport blocks"),
	JC_0221("jc_0221", "Usable characters for signal line names"),
	NA_0030("na_0030", "Usable characters for Simulink Bus names"),
	JC_0231("jc_0231", "Usable characters for block names"),
	NA_0014("na_0014", "Use of local language in Simulink and Stateflow"),
	NA_0006("na_0006", "Guidelines for mixed use of Simulink and Stateflow"),
	NA_0007("na_0007", "Guidelines for use of Flow Charts, Truth Tables and State Machines"),
	DB_0143("db_0143", "Similar block types on the model levels"),
	DB_0144("db_0144", "Use of Subsystems"),
	DB_0040("db_0040", "Model hierarchy"),
	NA_0037("na_0037", "Use of single variable variant conditionals"),
	NA_0020("na_0020", "Number of inputs to variant subsystems"),
	NA_0036("na_0036", "Default variant"),
	JC_0301("jc_0301", "Controller model"),
	JC_0311("jc_0311", "Top layer/root level"),
	JC_0321("jc_0321", "Trigger layer"),
	JC_0331("jc_0331", "Structure layer"),
	JC_0341("jc_0341", "Data flow layer"),
	JC_0011("jc_0011", "Optimization parameters for Boolean data types"),
	JC_0021("jc_0021", "Model diagnostic settings"),
	NA_0004("na_0004", "Simulink model appearance"),
	DB_0043("db_0043", "Simulink font and font size"),
	DB_0042("db_0042", "Port block in Simulink models"),
	NA_0005("na_0005", "Port block name visibility in Simulink models"),
	NA_0027("na_0027", "Use of only standard library blocks"),
	JC_0081("jc_0081", "Icon display for Port block"),
	JM_0002("jm_0002", "Block resizing"),
	DB_0142("db_0142", "Position of block names"),
	DB_0032("db_0032", "Simulink signal appearance"),
	JC_0061("jc_0061", "Display of block names"),
	DB_0146("db_0146", "Triggered, enabled, conditional Subsystems"),
	DB_0140("db_0140", "Display of basic block parameters"),
	NA_0032("na_0032", "Use of merge blocks"),
	DB_0141("db_0141", "Signal flow in Simulink models"),
	JC_0171("jc_0171", "Maintaining signal flow when using Goto and From blocks"),
	JM_0010("jm_0010", "Port block names in Simulink models"),
	JC_0281("jc_0281", "Naming of Trigger Port block and Enable Port block"),
	NA_0008("na_0008", "Display of labels on signals"),
	NA_0009("na_0009", "Entry versus propagation of signal labels"),
	DB_0097("db_0097", "Position of labels for signals and busses"),
	DB_0081("db_0081", "Unconnected signals, block inputs and block outputs"),
	NA_0003("na_0003", "Simple logical expressions in If Condition block"),
	NA_0002("na_0002", "Appropriate implementation of fundamental logical and numerical operations"),
	JM_0001("jm_0001", "Prohibited Simulink standard blocks inside controllers"),
	/**
	 * HD_0001 is the only constant with the hd prefix and has ordinal 49.
	 */
	HD_0001("hd_0001", "Prohibited Simulink sinks"),
	NA_0011("na_0011", "Scope of Goto and From blocks"),
	JC_0141("jc_0141", "Use of the Switch block"),
	JC_0121("jc_0121", "Use of the Sum block"),
	JC_0131("jc_0131", "Use of Relational Operator block"),
	JC_0161("jc_0161", "Use of Data Store Read/Write/Memory blocks"),
	DB_0112("db_0112", "Indexing"),
	NA_0010("na_0010", "Grouping data flows into signals"),
	DB_0110("db_0110", "Tunable parameters in basic blocks"),
	NA_0012("na_0012", "Use of Switch vs. If-Then-Else Action Subsystem"),
	DB_0114("db_0114", "Simulink patterns for If-then-else-if constructs"),
	DB_0115("db_0115", "Simulink patterns for case constructs"),
	NA_0028("na_0028", "Use of If-Then-Else Action Subsystem to Replace Multiple Switches"),
	NA_0031("na_0031", "Definition of default enumerated value"),
	DB_0116("db_0116", "Simulink patterns for logical constructs with logical blocks"),
	DB_0117("db_0117", "Simulink patterns for vector signals"),
	JC_0351("jc_0351", "Methods of initialization"),
	JC_0111("jc_0111", "Direction of Subsystem"),
	DB_0123("db_0123", "Stateflow port names"),
	DB_0129("db_0129", "Stateflow transition appearance"),
	DB_0137("db_0137", "States in state machines"),
	DB_0133("db_0133", "Use of patterns for flow charts"),
	DB_0132("db_0132", "Transitions in flow charts"),
	JC_0501("jc_0501", "Format of entries in a State block"),
	JC_0511("jc_0511", "Setting the return value from a graphical function"),
	JC_0531("jc_0531", "Placement of the default transition"),
	JC_0521("jc_0521", "Use of the return value from graphical functions"),
	NA_0001("na_0001", "Bitwise Stateflow operators"),
	JC_0451("jc_0451", "Use of unary minus on unsigned integers in Stateflow"),
	NA_0013("na_0013", "Comparison operation in Stateflow"),
	DB_0122("db_0122", "Stateflow and Simulink interface signals and parameters"),
	DB_0125("db_0125", "Scope of internal signals and local auxiliary variables"),
	JC_0481("jc_0481", "Use of hard equality comparisons for floating point numbers in Stateflow"),
	JC_0491("jc_0491", "Reuse of variables within a single Stateflow scope"),
	JC_0541("jc_0541", "Use of tunable parameters in Stateflow"),
	DB_0127("db_0127", "MATLAB commands in Stateflow"),
	JM_0011("jm_0011", "Pointers in Stateflow"),
	DB_0126("db_0126", "Scope of events"),
	JM_0012("jm_0012", "Event broadcasts"),
	DB_0150("db_0150", "State machine patterns for conditions"),
	DB_0151("db_0151", "State machine patterns for transition actions"),
	DB_0148("db_0148", "Flow chart patterns for conditions"),
	DB_0149("db_0149", "Flow chart patterns for condition actions"),
	DB_0134("db_0134", "Flow chart patterns for If constructs"),
	DB_0159("db_0159", "Flow chart patterns for case constructs"),
	DB_0135("db_0135", "Flow chart patterns for loop constructs"),
	NA_0038("na_0038", "Levels in Stateflow charts"),
	NA_0039("na_0039", "Use of Simulink in Stateflow charts"),
	NA_0040("na_0040", "Number of states per container"),
	NA_0041("na_0041", "Selection of function type"),
	NA_0042("na_0042", "Location of Simulink functions"),
	NA_0033("na_0033", "Enumerated Types Usage"),
	NA_0018("na_0018", "Number of nested if/else and case statement"),
	NA_0019("na_0019", "Restricted Variable Names"),
	NA_0025("na_0025", "MATLAB Function Header"),
	NA_0034("na_0034", "MATLAB Function block input/output settings"),
	NA_0024("na_0024", "Global Variables"),
	NA_0022("na_0022", "Recommended patterns for Switch/Case statements"),
	NA_0016("na_0016", "Source lines of MATLAB Functions"),
	NA_0017("na_0017", "Number of called function levels"),
	NA_0021("na_0021", "Strings"),
	/**
	 * JC_0110, JC_0247 and JC_0222 come after the na entries and out of numeric order. Appending
	 * new constants here leaves every earlier ordinal unchanged, whereas inserting one higher up
	 * would shift them.
	 */
	JC_0110("jc_0110", "Block Orientation"),
	JC_0247("jc_0247", "Length restriction for block names"),
	/**
	 * The last constant, with ordinal 112. The semicolon ends the list, so a constant appended
	 * after it needs this line to end in a comma.
	 */
	JC_0222("jc_0222", "Check usable characters for signal names and bus names");

	/**
	 * Both fields are final and assigned only in the constructor, so neither value changes once a
	 * constant exists.
	 */
	private final String id;
	private final String text;

	/**
	 * Only the constant declarations above call this implicitly private constructor; the name
	 * argument is stored as text.
	 */
	EMaab2019bRule(String id, String name) {
		this.id = id;
		this.text = name;
	}

	/**
	 * Returns the lowercase id string, not the upper-case value of name().
	 */
	@Override
	public String getRuleId() {
		return this.id;
	}

	/**
	 * Returns the descriptive string exactly as given in the declaration.
	 */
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
