// Stand-in for the libclang binding's CXUnsavedFile proxy (eu.galriro.clang); its native copy is made at parse time.
package eu.galriro.clang;

/**
 * A file handed to the parser from memory (struct CXUnsavedFile): name, contents and length in bytes.
 */
public class CXUnsavedFile {

	/** The file name. */
	private String filename;

	/** The contents (encoded as UTF-8 for libclang). */
	private String contents;

	/** The number of content bytes libclang reads. */
	private long length;

	/** Sets the file name. */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** Sets the contents. */
	public void setContents(String contents) {
		this.contents = contents;
	}

	/** Sets the number of content bytes libclang reads. */
	public void setLength(long length) {
		this.length = length;
	}

	/** Returns the file name. */
	String getFilename() {
		return filename;
	}

	/** Returns the contents. */
	String getContents() {
		return contents;
	}

	/** Returns the length. */
	long getLength() {
		return length;
	}

	/** Releases the file; the native copy lives only during the parse, so nothing is left to free. */
	public void delete() {
		filename = null;
		contents = null;
	}
}
