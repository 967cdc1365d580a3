package eu.galriro.check.framework.typetracker;

import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

/** The result of a type analysis of a file, handed to checks by the program that runs them. */
public interface ITypeResolution {

	/** Returns the variables visible at the given entity. */
	ScopedTypeLookup getTypeLookup(ShallowEntity entity);
}
