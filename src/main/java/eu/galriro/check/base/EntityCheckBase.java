package eu.galriro.check.base;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.CheckImplementationBase;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

/**
 * Base class for checks that select entities with an XPath and process each of them.
 */
public abstract class EntityCheckBase extends CheckImplementationBase {

	/** Selects the entities and processes them in document order. */
	@Override
	public void execute() throws CheckException {
		for (ShallowEntity entity : select(getXPathSelectionString())) {
			processEntity(entity);
		}
	}

	/** Returns the XPath that selects the entities to process, e.g. "//METHOD". */
	protected abstract String getXPathSelectionString();

	/** Processes one selected entity. */
	protected abstract void processEntity(ShallowEntity entity) throws CheckException;
}
