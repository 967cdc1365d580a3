// Replacement for the maker's helper library, written from the project's calls.
package org.solmerio.lib.commons.js_export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a type whose form is exported to TypeScript for web clients. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ExportToTypeScript {
}
