// Stand-in for the libclang binding's spelling-location result (eu.galriro.clang).
package eu.galriro.clang;

/**
 * File, offset and line of a source location, as clang_getSpellingLocation gives them, with the byte offset
 * counted in characters.
 */
public class ClangSpellingLocationProperties {

	/** The file name, null if the location has no file. */
	private final String file;

	/** The character offset in the file. */
	private final int offset;

	/** The line, 1-based. */
	private final int line;

	/** Constructor. */
	ClangSpellingLocationProperties(String file, int offset, int line) {
		this.file = file;
		this.offset = offset;
		this.line = line;
	}

	/** Returns the file name, null if the location has no file. */
	public String getFile() {
		return file;
	}

	/** Returns the character offset in the file. */
	public int getOffset() {
		return offset;
	}

	/** Returns the line, 1-based. */
	public int getLine() {
		return line;
	}
}
