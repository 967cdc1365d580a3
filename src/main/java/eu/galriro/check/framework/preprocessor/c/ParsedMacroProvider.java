package eu.galriro.check.framework.preprocessor.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.lib.commons.assertion.CCSMAssert;

/** Handles a macro environment in which all defines are parsed. */
public class ParsedMacroProvider {

	/** Provider consulted for macros that are not known here. */
	private final IMacroProvider innerProvider;

	/** contains all known macros */
	private final Map<String, MacroDefinition> macros = new HashMap<>();

	/**
	 * macros which are not to be considered in the inner provider.
	 */
	private final Set<String> undefinedMacros = new HashSet<>();

	public ParsedMacroProvider(IMacroProvider innerProvider) {
		CCSMAssert.isNotNull(innerProvider);
		this.innerProvider = innerProvider;
	}

	public ParsedMacroProvider() {
		this.innerProvider = new EmptyMacroProvider();
	}

	public ParsedMacroProvider(List<MacroDefinition> initialMacros) {
		this.innerProvider = new EmptyMacroProvider();

		for (MacroDefinition definition : initialMacros) {
			this.macros.put(definition.macroName, definition);
		}
	}

	public boolean isDefined(String name) {

		if (undefinedMacros.contains(name)) {
			return false;
		}

		if (!macros.containsKey(name) && !innerProvider.isDefined(name)) {
			return false;
		}

		return true;
	}

	public MacroDefinition getDefinition(String name) {

		// Check if macro in map
		MacroDefinition definition = macros.get(name);
		if (definition != null) {
			return definition;
		}

		// Check if macro in inner provider
		if (undefinedMacros.contains(name)) {
			return null;
		}
		String macroText = innerProvider.getDefinition(name);

		if (macroText != null) {

			// Parse (without a location) and cache
			definition = MacroDefinition.parseMacroDefinition(macroText, null);
			macros.put(definition.macroName, definition);

			return definition;
		}

		return null;
	}

	public void define(String definitionText, TextRegionLocation location) {

		MacroDefinition definition = MacroDefinition.parseMacroDefinition(definitionText, location);

		define(definition);
	}

	public void define(MacroDefinition definition) {
		macros.put(definition.macroName, definition);
		undefinedMacros.remove(definition.macroName);
	}

	public void undefine(String name) {
		undefinedMacros.add(name);
		macros.remove(name);
	}

	/** Returns all known defines including cached ones */
	public List<MacroDefinition> getAllDefines() {

		List<MacroDefinition> defines = new ArrayList<>();
		defines.addAll(macros.values());

		return defines;
	}
}
