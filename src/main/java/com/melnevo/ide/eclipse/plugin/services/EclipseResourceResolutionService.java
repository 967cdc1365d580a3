/*
 * Resolves resource references, given as URIs, against Eclipse for three answers: the containing
 * project, the text contents and the size. getContainingProject searches the workspace for files
 * at the URI's location, readContents reads through EFS using the encoding of a connected text
 * file buffer, and determineSize asks the file store for its length. Failures come back as an
 * empty Optional or -1 instead of exceptions.
 */
package com.melnevo.ide.eclipse.plugin.services;

import com.google.common.io.CharStreams;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.eclipse.model.EclipseProject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** {@link IResourceResolutionService} implementation for Eclipse. */
public class EclipseResourceResolutionService implements IResourceResolutionService {

	private static final Logger LOGGER = LogManager.getLogger();

	@Override
	public Optional<IIDEProject> getContainingProject(ResourceReference resource) {
		// One location can match several workspace files; the first with a non-null project wins,
		// and a location outside the workspace gives an empty result.
		return Stream.of(ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(resource.toUri()))
				.map(IResource::getProject).filter(Objects::nonNull).findFirst().map(EclipseProject::new);
	}

	@Override
	public Optional<String> readContents(ResourceReference resource) {
		try {
			IFileStore fileStore = EFS.getStore(resource.toUri());
			// A missing file yields empty without a warning, unlike the failures caught below.
			if (!fileStore.fetchInfo().exists()) {
				return Optional.empty();
			}

			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
			ITextFileBuffer fileBuffer;
			// A store that maps to a workspace file is connected through its workspace path; any
			// other store is connected directly, and the disconnect below mirrors whichever kind
			// was used.
			IFile file = fileStore.getAdapter(IFile.class);
			if (file != null) {
				bufferManager.connect(file.getFullPath(), LocationKind.IFILE, null);
				fileBuffer = bufferManager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
			} else {
				bufferManager.connectFileStore(fileStore, null);
				fileBuffer = bufferManager.getFileStoreTextFileBuffer(fileStore);
			}
			// The text comes from the store's own input stream; the buffer only supplies the
			// encoding used to decode it.
			try (InputStreamReader reader = new InputStreamReader(
					new BufferedInputStream(fileStore.openInputStream(EFS.NONE, null)),
					fileBuffer.getEncoding())) {
				return Optional.of(CharStreams.toString(reader));
			} finally {
				// Each connect must be matched by a disconnect of the same kind, so it runs in
				// finally even when reading fails.
				if (file != null) {
					bufferManager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
				} else {
					bufferManager.disconnectFileStore(fileStore, null);
				}
			}
		} catch (CoreException | IOException | IllegalArgumentException e) {
			// Every caught failure is logged with the reference and turned into an empty result.
			LOGGER.warn("Failed to read contents: {}", resource, e);
			return Optional.empty();
		}
	}

	@Override
	public long determineSize(ResourceReference resourceReference) {
		try {
			IFileStore fileStore = EFS.getStore(resourceReference.toUri());
			IFileInfo file = fileStore.fetchInfo();
			if (!file.exists()) {
				// -1 stands for both a missing file and a store that could not be obtained.
				return -1;
			}
			return file.getLength();
		} catch (CoreException e) {
			return -1;
		}
	}
}
