/*
 * Presents one finding's text region in a workspace file as clone data. Raw line numbers from the
 * location are shifted down by one, and there are no gaps. The file is tokenized once, in the
 * constructor, using the language chosen from its file extension. getFileContent reads the file
 * again on every call. getCloneTokens pairs that fresh content with the tokens cached at
 * construction.
 */
package com.melnevo.ide.findings;

import com.melnevo.ide.MelnevoIDEActivator;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.ide.commons.ui.clone.CloneDataBase;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.filesystem.FileSystemUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/** {@link org.solmerio.ide.commons.ui.clone.ICloneData} for a single finding */
public class FindingCloneData extends CloneDataBase {

	/** Location. */
	private final TextRegionLocation location;
	/** File. */
	private final IFile file;
	/** File tokens. */
	private final List<IToken> tokens;

	/** Constructor. */
	public FindingCloneData(TextRegionLocation location, IFile file) {
		this.file = file;
		this.location = location;
		// The file must be assigned first, because both getFileContent and getLanguage read it. If
		// reading fails, null content is passed to the scanner.
		tokens = ScannerUtils.getTokens(getFileContent(), getLanguage());
	}

	/** {@inheritDoc} */
	@Override
	public String getUniformPath() {
		return location.getUniformPath();
	}

	@Override
	public int getStartLineInElement() {
		return location.getRawStartLine() - 1;
	}

	@Override
	public int getLengthInElement() {
		return getLastLineInElement() - getStartLineInElement() + 1;
	}

	@Override
	public int getLastLineInElement() {
		return location.getRawEndLine() - 1;
	}

	@Override
	public UnmodifiableList<Integer> getGapPositions() {
		return CollectionUtils.emptyList();
	}

	@Override
	public UnmodifiableList<IToken> getCloneTokens() {
		return new UnmodifiableList<>(extractCloneTokens(getFileContent(), getFileTokens()));
	}

	@Override
	public String getFileContent() {
		try (InputStream inputStream = file.getContents()) {
			return FileSystemUtils.readStream(inputStream);
		} catch (IOException | CoreException e) {
			// Read failures are only logged, and the method then returns null instead of throwing.
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}

		return null;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public UnmodifiableList<IToken> getFileTokens() {
		return CollectionUtils.asUnmodifiable(tokens);
	}

	@Override
	public ELanguage getLanguage() {
		// The language depends only on the file extension, not on the location or the content.
		return ELanguage.fromFileExtension(file.getFileExtension());
	}
}
