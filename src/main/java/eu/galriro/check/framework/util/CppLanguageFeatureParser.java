package eu.galriro.check.framework.util;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Language features of C and C++ code. */
public class CppLanguageFeatureParser {

	/** File extensions of C++ sources and headers, including Objective-C++. */
	private static final Set<String> CPP_EXTENSIONS = Set.of("cpp", "cc", "cxx", "c++", "cp", "hpp", "hh", "hxx",
			"h++", "ipp", "tpp", "inl", "mm");

	/** Extensions of headers that may be C or C++; their tokens decide. */
	private static final Set<String> AMBIGUOUS_HEADER_EXTENSIONS = Set.of("h", "inc", "");

	/** Token texts that occur only in C++ code. */
	private static final Set<String> CPP_ONLY_TOKEN_TEXTS = Set.of("::", "class", "namespace", "template",
			"typename", "public", "private", "protected", "virtual", "operator", "nullptr", "constexpr", "using");

	/**
	 * Returns whether the file is C++ rather than C. The extension decides; for headers such as ".h" the file is C++
	 * if its tokens contain a C++-only keyword or "::".
	 */
	public static boolean isCpp(String uniformPath, List<IToken> tokens) {
		String fileName = uniformPath.substring(uniformPath.lastIndexOf('/') + 1);
		int dot = fileName.lastIndexOf('.');
		String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (CPP_EXTENSIONS.contains(extension)) {
			return true;
		}
		if (!AMBIGUOUS_HEADER_EXTENSIONS.contains(extension)) {
			return false;
		}
		return tokens.stream().anyMatch(token -> CPP_ONLY_TOKEN_TEXTS.contains(token.getText()));
	}
}
