package eu.galriro.check.framework.typetracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables visible at one point of a file: those declared in the scope itself, then those of the enclosing
 * scopes, where inner declarations hide outer ones of the same name.
 */
public class ScopedTypeLookup {

	/** The enclosing scope, null for the outermost one. */
	private final ScopedTypeLookup parent;

	/** The variables declared in this scope by name. */
	private final Map<String, TypedVariable> variables = new HashMap<>();

	/** Creates a scope inside the given one (null for the outermost scope) that declares the given variables. */
	public ScopedTypeLookup(ScopedTypeLookup parent, Iterable<TypedVariable> declaredVariables) {
		this.parent = parent;
		for (TypedVariable variable : declaredVariables) {
			variables.put(variable.getName(), variable);
		}
	}

	/** Returns the visible variable of the given name, or null if there is none. */
	public TypedVariable getTypeInfo(String variableName) {
		TypedVariable variable = variables.get(variableName);
		if (variable == null && parent != null) {
			return parent.getTypeInfo(variableName);
		}
		return variable;
	}

	/** Returns whether a variable of the given name is visible. */
	public boolean containsVariable(String variableName) {
		return getTypeInfo(variableName) != null;
	}
}
