package com.melnevo.commons.annotation;

import java.lang.annotation.Annotation;

import org.atteo.classindex.ClassIndex;

/**
 * Finds classes through the compile-time class index (annotations marked with
 * {@link org.atteo.classindex.IndexAnnotated}).
 */
public final class ClassIndexUtils {

	private ClassIndexUtils() {
		// static only
	}

	/** Returns the indexed classes annotated with the given annotation. */
	public static Iterable<Class<?>> getAnnotated(Class<? extends Annotation> annotation) {
		return ClassIndex.getAnnotated(annotation);
	}
}
