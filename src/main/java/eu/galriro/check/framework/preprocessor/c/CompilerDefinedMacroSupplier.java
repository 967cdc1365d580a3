package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.preprocessor.c.CPreprocessor.FilePreprocessorContext;
import eu.galriro.check.framework.preprocessor.c.CPreprocessor.IncludedFilesContext;

import java.util.Optional;
import java.util.function.BiFunction;

import org.solmerio.lib.commons.collections.CollectionUtils;

/** Supplies the macros that a compiler defines by itself, some of which depend on the current file and line. */
public class CompilerDefinedMacroSupplier {

	/** The compiler-defined macros, each named like the macro. */
	public enum CompilerDefinedMacroNames {

		/** The uniform path of the current (possibly included) file as string literal. */
		__FILE__((files, file) -> quote(file.uniformPath)),

		/** The current line, counted from 1. */
		__LINE__((files, file) -> String.valueOf(file.lineNumber + 1)),

		/** The uniform path of the top file as string literal. */
		__BASE_FILE__((files, file) -> quote(CollectionUtils.getLast(files.getCurrentIncludeHierarchy()))),

		/** The include depth of the current file, 0 for the top file. */
		__INCLUDE_LEVEL__((files, file) -> String.valueOf(files.getCurrentIncludeHierarchy().size() - 1)),

		/** The C++ standard version; defined for C++ files only. */
		__cplusplus((files, file) -> file.isCpp ? "201703L" : null),

		/** "MELNEVO_FILE(regex)" expands to 1 if the current uniform path matches the Java regex, otherwise to 0. */
		MELNEVO_FILE("MELNEVO_FILE(regex) regex");

		/** The fixed definition, or null for macros whose body is computed per use. */
		public final MacroDefinition macroDefinition;

		/** Computes the body from the include and file context; null means undefined. Null for fixed macros. */
		private final BiFunction<IncludedFilesContext, FilePreprocessorContext, String> bodyFunction;

		/** Creates a macro with a fixed definition. */
		CompilerDefinedMacroNames(String definitionText) {
			this.macroDefinition = MacroDefinition.parseMacroDefinition(definitionText, null);
			this.bodyFunction = null;
		}

		/** Creates an object macro whose body is computed per use. */
		CompilerDefinedMacroNames(BiFunction<IncludedFilesContext, FilePreprocessorContext, String> bodyFunction) {
			this.macroDefinition = null;
			this.bodyFunction = bodyFunction;
		}

		/** Returns the definition for the current context, if the macro is defined there. */
		private Optional<MacroDefinition> getDefinition(IncludedFilesContext includedFiles,
				FilePreprocessorContext context) {
			if (macroDefinition != null) {
				return Optional.of(macroDefinition);
			}
			return Optional.ofNullable(bodyFunction.apply(includedFiles, context))
					.map(body -> MacroDefinition.parseMacroDefinition(name() + " " + body, null));
		}
	}

	/** Returns the compiler-defined macro of the given name as seen at the current file and line, if any. */
	public static Optional<MacroDefinition> getMacroForName(String name, IncludedFilesContext includedFiles,
			FilePreprocessorContext context) {
		for (CompilerDefinedMacroNames macro : CompilerDefinedMacroNames.values()) {
			if (macro.name().equals(name)) {
				return macro.getDefinition(includedFiles, context);
			}
		}
		return Optional.empty();
	}

	/** Returns the text as C string literal. */
	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
