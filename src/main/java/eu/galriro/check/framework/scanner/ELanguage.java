package eu.galriro.check.framework.scanner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The languages known to the check framework, with the file extensions of their files. */
public enum ELanguage {

	/** Java. */
	JAVA(ELanguageConstants.CLIKE_COMMENT_REGEX, "java"),
	/** C and C++. */
	CPP(ELanguageConstants.CLIKE_COMMENT_REGEX, "cpp", "cc", "cxx", "c++", "c", "h", "hpp", "hh", "hxx", "inl"),
	/** C#. */
	CS(ELanguageConstants.CS_COMMENT_REGEX, "cs"),
	/** Python. */
	PYTHON(null, "py"),
	/** ABAP. */
	ABAP(null, "abap"),
	/** COBOL. */
	COBOL(null, "cbl", "cob", "cpy"),
	/** IEC 61131-3 Structured Text. */
	IEC61131(null, "st"),
	/** Go. */
	GO(ELanguageConstants.CLIKE_COMMENT_REGEX, "go"),
	/** Objective-C. */
	OBJECTIVE_C(ELanguageConstants.CLIKE_COMMENT_REGEX, "m", "mm"),
	/** Simulink models (no text language). */
	SIMULINK(null, "mdl", "slx");

	/** Regular expression that matches the comment markers of a comment line, or null. */
	private final String commentRegex;

	/** The file extensions (lower case, without dot). */
	private final List<String> fileExtensions;

	/** Constructor. */
	ELanguage(String commentRegex, String... fileExtensions) {
		this.commentRegex = commentRegex;
		this.fileExtensions = Arrays.asList(fileExtensions);
	}

	/** Returns the regular expression that matches the comment markers in a line of a comment, or null. */
	public String getCommentRegex() {
		return commentRegex;
	}

	/** Returns the file extensions (lower case, without dot). */
	public List<String> getFileExtensions() {
		return fileExtensions;
	}

	/** Returns the language of files with the given extension (without dot, any case), or null if none. */
	public static ELanguage fromFileExtension(String extension) {
		if (extension == null) {
			return null;
		}
		String lowerCaseExtension = extension.toLowerCase(Locale.ROOT);
		for (ELanguage language : values()) {
			if (language.fileExtensions.contains(lowerCaseExtension)) {
				return language;
			}
		}
		return null;
	}
}
