package com.melnevo.commons.lang;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Utilities for simplified {@link #toString()} implementations
 */
public class ToStringHelpers {

	/**
	 * Creates a {@link ToStringHelper} that prints all instance fields (or array
	 * elements) of the given object.
	 */
	public static ToStringHelper toReflectiveStringHelper(Object self) {
		if (self == null) {
			return MoreObjects.toStringHelper("null");
		}

		ToStringHelper helper = MoreObjects.toStringHelper(self);

		Class<?> clazz = self.getClass();
		if (clazz.isArray()) {
			return addArrayElements(helper, self);
		}

		return addInstanceFields(helper, self);
	}

	/**
	 * Adds all elements of the given array to the given {@link ToStringHelper}.
	 */
	private static ToStringHelper addArrayElements(ToStringHelper helper, Object array) {
		int length = Array.getLength(array);
		for (int i = 0; i < length; i++) {
			Object element = Array.get(array, i);
			helper.addValue(element);
		}
		return helper;
	}

	/**
	 * Adds all instance fields of the given object to the given
	 * {@link ToStringHelper}.
	 */
	private static ToStringHelper addInstanceFields(ToStringHelper helper, Object instance) {
		List<Field> allDeclaredFields = getAllProperInstanceFields(instance);
		allDeclaredFields.sort(Comparator.comparing(Field::getName));

		for (Field field : allDeclaredFields) {
			try {
				field.setAccessible(true);
				String name = field.getName();
				Object value = field.get(instance);
				helper.add(name, value);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				// Ignore
			}
		}

		return helper;
	}

	/**
	 * Returns all fields of the given instance that are not synthetic or static.
	 */
	private static List<Field> getAllProperInstanceFields(Object instance) {
		List<Field> declaredFields = new ArrayList<>();
		Class<? extends Object> clazz = instance.getClass();
		do {
			for (Field field : clazz.getDeclaredFields()) {
				if (!field.isSynthetic() && !Modifier.isStatic(field.getModifiers())) {
					declaredFields.add(field);
				}
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);
		return declaredFields;
	}

}
