package eu.galriro.check.util.clang;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.phase.ECodeViewOption;
import eu.galriro.check.framework.core.phase.ITokenElementContext;
import eu.galriro.clang.CXCursor;
import eu.galriro.clang.CXUnsavedFile;
import eu.galriro.clang.Clang;
import eu.galriro.clang.ClangJniLoader;
import eu.galriro.clang.SWIGTYPE_p_CXTranslationUnitImpl;
import eu.galriro.clang.SWIGTYPE_p_void;

import java.nio.charset.StandardCharsets;

import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.system.SystemUtils;

/**
 * Wraps a translation unit that was created by libclang.
 */
public class ClangTranslationUnitWrapper {

	/*
	 * Cross platform, see $LLVM/tools/clang/include/clang-c/Index.h
	 * CXTranslationUnit_Flags::CXTranslationUnit_Incomplete = 0x02 CXTranslationUnit_Flags::CXTranslationUnit_KeepGoing = 0x200 CXTranslationUnit_Flags::CXTranslationUnit_SingleFileParse = 0x400
	 */
	private static final int PARSE_OPTION_INCOMPLETE = 2;
	private static final int PARSE_OPTION_KEEP_GOING = 512;
	private static final int PARSE_OPTION_SINGLE_FILE_PARSE = 1024;

	/**
	 * This substring in an UnsatisfiedLinkError message marks a 32/64-bit mismatch between the JVM
	 * and the native library.
	 */
	private static final String BITNESS_MISMATCH_ERROR_MESSAGE = "Can't load IA 32-bit";

	private SWIGTYPE_p_void clangIndex;
	private SWIGTYPE_p_CXTranslationUnitImpl mainTranslationUnit;

	private ClangTranslationUnitWrapper(SWIGTYPE_p_void clangIndex, SWIGTYPE_p_CXTranslationUnitImpl mainTranslationUnit) {
		this.clangIndex = clangIndex;
		this.mainTranslationUnit = mainTranslationUnit;
	}

	/** Returns the resulting translation unit. */
	public SWIGTYPE_p_CXTranslationUnitImpl getMainTranslationUnit() {
		return mainTranslationUnit;
	}

	/** Creates clang translation unit for the provided element context. */
	public static ClangTranslationUnitWrapper createForContext(ITokenElementContext context) throws SolmeRioException {
		String text = null;
		try {
			// The correctness of the parse depends on the code, e.g. if a check discards certain tokens, the parse will be skewed towards a failure
			// To minimize this, we use the unfiltered text (1:1 with file).
			text = context.getTextContent(ECodeViewOption.ETextViewOption.UNFILTERED_CONTENT);
		} catch (CheckException e) {
			throw new SolmeRioException("Could not retrieve text content for clang initialization.", e);
		}

		return createForText(context.getUniformPath(), text);
	}

	/**
	 * Creates a new translation unit and parses the main contents. Throws a {@link SolmeRioException} if the clang library cannot be loaded.
	 * 
	 * @param uniformPath
	 *            - uniform path of the file, e.g. src/main/c/doc_main.c
	 * @param text
	 *            - the file contents for a c file
	 */
	public static ClangTranslationUnitWrapper createForText(String uniformPath, String text) throws SolmeRioException {
		try {
			// The native library must be loaded before any Clang call. If loading fails, the
			// UnsatisfiedLinkError is caught below.
			ClangJniLoader.ensureLoaded();
			// Both arguments are 0: declarations from precompiled headers are kept, and
			// diagnostics are not printed by the index.
			SWIGTYPE_p_void clangIndex = Clang.clang_createIndex(0, 0);
			if (clangIndex == null) {
				CCSMAssert.fail("Failed to create a clang index");
			}

			// The contents are handed over from memory, so the path need not exist on disk. It
			// must match the file name passed to the parse.
			CXUnsavedFile file = new CXUnsavedFile();
			try {
				file.setFilename(uniformPath);
				file.setContents(text);
				file.setLength(text.getBytes(StandardCharsets.UTF_8).length);

				// The three flags combine to 2 | 512 | 1024 = 1538 (0x602). They let clang accept
				// an incomplete unit, keep going after errors, and parse only this single file.
				int parseOptions = PARSE_OPTION_INCOMPLETE | PARSE_OPTION_KEEP_GOING | PARSE_OPTION_SINGLE_FILE_PARSE;
				SWIGTYPE_p_CXTranslationUnitImpl translationUnit = Clang.clang_parseTranslationUnit(clangIndex, uniformPath, null, 0, new CXUnsavedFile[] { file },
						1, parseOptions);

				if (translationUnit == null) {
					// The index is released before failing so its native handle is not left
					// behind. On success, the wrapper owns both handles.
					Clang.clang_disposeIndex(clangIndex);
					CCSMAssert.fail("Translation unit could not be created for file " + uniformPath);
				}

				return new ClangTranslationUnitWrapper(clangIndex, translationUnit);
			} finally {
				// Frees the native unsaved-file struct on every path, including a failed
				// assertion.
				file.delete();
			}
		} catch (UnsatisfiedLinkError e) {
			String errorMessage = SystemUtils.getUnsatisfiedLinkageErrorMessage("Clang");
			if (e.getMessage().contains(BITNESS_MISMATCH_ERROR_MESSAGE)) {
				errorMessage += "\nIn addition, ensure that you have installed a 64-bit version of Java if you're on a 64-bit system.";
			}
			throw new SolmeRioException(errorMessage, e);
		}
	}

	@Override
	protected void finalize() {
		// This releases the handles if dispose was never called. A second call does nothing
		// because dispose nulls each field.
		dispose();
	}

	/** Releases this translation unit to ensure that its resources are freed. Furthermore the object is invalidated and must no longer be used. */
	public void dispose() {
		if (mainTranslationUnit != null) {
			// The translation unit is released before the index it was created from.
			Clang.clang_disposeTranslationUnit(mainTranslationUnit);
			mainTranslationUnit = null;
		}
		if (clangIndex != null) {
			Clang.clang_disposeIndex(clangIndex);
			clangIndex = null;
		}
	}

	/** Wrapper for mainTranslationUnit.getCursor() */
	public CXCursor getMainRootCursor() {
		return Clang.clang_getTranslationUnitCursor(getMainTranslationUnit());
	}

}
