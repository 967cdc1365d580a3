package eu.galriro.check.framework.core.registry;

import eu.galriro.check.framework.core.Check;
import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.CheckImplementationBase;
import eu.galriro.check.framework.core.CheckInfo;
import eu.galriro.check.framework.core.option.CheckOption;
import eu.galriro.check.framework.core.option.CheckOptionWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

/**
 * Reads the {@link Check} annotation and the {@link CheckOption} fields of a class into a {@link CheckInfo}.
 */
public final class CheckLoader {

	private CheckLoader() {
		// static only
	}

	/**
	 * Returns the check described by the class, or null if it has no {@link Check} annotation. Throws if the annotated
	 * class cannot serve as a check.
	 */
	public static CheckInfo loadFromClass(Class<?> checkClass) throws CheckException {
		Check check = checkClass.getAnnotation(Check.class);
		if (check == null) {
			return null;
		}
		if (!CheckImplementationBase.class.isAssignableFrom(checkClass) || Modifier.isAbstract(checkClass.getModifiers())) {
			throw new CheckException("Check class " + checkClass.getName() + " must be a concrete subclass of "
					+ CheckImplementationBase.class.getSimpleName() + ".");
		}

		LinkedHashMap<String, CheckOptionWrapper<?>> options = new LinkedHashMap<>();
		for (Class<?> type = checkClass; type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				CheckOption option = field.getAnnotation(CheckOption.class);
				if (option == null) {
					continue;
				}
				if (options.put(option.name(), new CheckOptionWrapper<>(field, option)) != null) {
					throw new CheckException("Check class " + checkClass.getName() + " declares option '"
							+ option.name() + "' twice.");
				}
			}
		}

		return new CheckInfo(checkClass, check.name(), check.description(), check.groupName(), check.categoryName(),
				check.defaultEnablement(), check.languages(), check.parameters(), check.phases(), options);
	}
}
