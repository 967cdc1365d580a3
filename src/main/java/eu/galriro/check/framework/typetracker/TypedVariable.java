package eu.galriro.check.framework.typetracker;

import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.List;

/** A declared variable with its type name, its modifier tokens and the entity that declares it. */
public class TypedVariable {

	/** The variable name. */
	private final String name;

	/** The type name as written, e.g. "String" or "ty_tab". */
	private final String typeName;

	/** Tokens that modify the declaration, e.g. "final" or "IMPORTING". */
	private final List<IToken> modifiers;

	/** The entity that declares the variable. */
	private final ShallowEntity declaringEntity;

	/** Constructor. */
	public TypedVariable(String name, String typeName, List<IToken> modifiers, ShallowEntity declaringEntity) {
		this.name = name;
		this.typeName = typeName;
		this.modifiers = modifiers;
		this.declaringEntity = declaringEntity;
	}

	/** Returns the variable name. */
	public String getName() {
		return name;
	}

	/** Returns the type name as written. */
	public String getTypeName() {
		return typeName;
	}

	/** Returns the modifier tokens. */
	public List<IToken> getModifiers() {
		return modifiers;
	}

	/** Returns the declaring entity. */
	public ShallowEntity getDeclaringEntity() {
		return declaringEntity;
	}
}
