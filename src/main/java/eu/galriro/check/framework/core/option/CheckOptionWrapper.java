package eu.galriro.check.framework.core.option;

import com.google.common.primitives.Primitives;

import eu.galriro.check.framework.core.CheckImplementationBase;

import java.lang.reflect.Field;

/**
 * An option of a check: a field annotated with {@link CheckOption}.
 *
 * @param <T>
 *            the type of the option's values
 */
public class CheckOptionWrapper<T> {

	/** The option field. */
	private final Field field;

	/** The annotation of the field. */
	private final CheckOption option;

	/** Constructor. */
	public CheckOptionWrapper(Field field, CheckOption option) {
		this.field = field;
		this.option = option;
		field.setAccessible(true);
	}

	/** Returns the name of the option. */
	public String getName() {
		return option.name();
	}

	/** Returns the description of the option. */
	public String getDescription() {
		return option.description();
	}

	/** Returns the type of the option's values (primitive field types boxed). */
	public Class<?> getType() {
		return Primitives.wrap(field.getType());
	}

	/** Sets the option on a check instance. */
	public void setOption(CheckImplementationBase check, T value) {
		try {
			field.set(check, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Option field " + field + " cannot be set.", e);
		}
	}
}
