package eu.galriro.check.framework.shallowparser.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds entities in entity trees, in pre-order.
 */
public final class ShallowEntityTraversalUtils {

	private ShallowEntityTraversalUtils() {
		// static only
	}

	/** Returns the entities in and below the given ones that match the predicate. */
	public static List<ShallowEntity> selectEntities(Collection<ShallowEntity> entities,
			Predicate<ShallowEntity> predicate) {
		List<ShallowEntity> result = new ArrayList<>();
		collect(entities, predicate, false, result);
		return result;
	}

	/** Returns the entities of the given type in and below the given ones. */
	public static List<ShallowEntity> listEntitiesOfType(Collection<ShallowEntity> entities,
			EShallowEntityType type) {
		return selectEntities(entities, entity -> entity.getType() == type);
	}

	/** Returns the methods in and below the given entities, without looking into methods. */
	public static List<ShallowEntity> listMethodsNonRecursive(Collection<ShallowEntity> entities) {
		List<ShallowEntity> result = new ArrayList<>();
		collect(entities, entity -> entity.getType() == EShallowEntityType.METHOD, true, result);
		return result;
	}

	/** Adds matching entities in pre-order; a match's children are skipped if {@code stopAtMatch}. */
	private static void collect(Collection<ShallowEntity> entities, Predicate<ShallowEntity> predicate,
			boolean stopAtMatch, List<ShallowEntity> result) {
		for (ShallowEntity entity : entities) {
			boolean matches = predicate.test(entity);
			if (matches) {
				result.add(entity);
			}
			if (!matches || !stopAtMatch) {
				collect(entity.getChildren(), predicate, stopAtMatch, result);
			}
		}
	}
}
