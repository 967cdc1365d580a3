package com.melnevo.ide.commons.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.util.UriUtils;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.solmerio.lib.commons.filesystem.FileSystemUtils;

/**
 * Represents a reference to a file or folder in a local or remote file system. Resources can be either files or
 * folders.
 * <p>
 * Equivalent to an {@link URI}, but specifically restricted as follows:
 * <ul>
 *     <li>The URI must be absolute (i.e. it must have a scheme, not be a relative reference).</li>
 *     <li>The URI must be hierarchical (i.e. cannot be opaque)</li>
 *     <li>Folders must end with a slash '/' in their path, while files must not.</li>
 * </ul>
 */
public final class ResourceReference {

	protected static final String URI_PROPERTY = "uri";

	@JsonProperty(URI_PROPERTY)
	private final URI uri;

	/**
	 * Creates a {@link ResourceReference} for a file. The given {@link URI} must point to a file and not to a folder
	 * (no trailing slash).
	 */
	public static ResourceReference forFile(URI file) {
		Preconditions.checkArgument(!file.getPath().endsWith("/"),
				"File URIs must not end in a slash: %s", file);
		return new ResourceReference(file);
	}

	/**
	 * Not supported; always throws an {@link UnsupportedOperationException}.
	 */
	private static ResourceReference forFile(Path file) {
		throw new UnsupportedOperationException("Deliberately not provided");
	}

	/**
	 * Not supported; always throws an {@link UnsupportedOperationException}.
	 */
	private static ResourceReference forFile(File file) {
		throw new UnsupportedOperationException("Deliberately not provided");
	}

	/**
	 * Creates a {@link ResourceReference} for a folder. In contrast to the normal {@link URI} rules, folder identifiers
	 * must have a path with a trailing slash '/'.
	 */
	public static ResourceReference forFolder(URI folder) {
		Preconditions.checkArgument(folder.getPath().endsWith("/"),
				"Folder URIs must end in a slash: %s", folder);
		return new ResourceReference(folder);
	}

	/**
	 * Not supported; always throws an {@link UnsupportedOperationException}.
	 */
	private static ResourceReference forFolder(Path folder) {
		throw new UnsupportedOperationException("Deliberately not provided");
	}

	/**
	 * Not supported; always throws an {@link UnsupportedOperationException}.
	 */
	private static ResourceReference forFolder(File folder) {
		throw new UnsupportedOperationException("Deliberately not provided");
	}

	@JsonCreator
	private ResourceReference(@JsonProperty(URI_PROPERTY) URI uri) {
		Preconditions.checkArgument(uri.isAbsolute(), "URI must be absolute: %s", uri);
		Preconditions.checkArgument(!uri.isOpaque(), "URI must be hierarchical: %s", uri);
		this.uri = Objects.requireNonNull(uri);
	}

	/**
	 * Whether this resource is a folder. Otherwise it is a file.
	 */
	public boolean isFolder() {
		return uri.getPath().endsWith("/");
	}

	/**
	 * Whether this resource is "at or below" the given resource. Currently, this is implemented
	 * by building the relative URI and checking whether it's different from the absolute URI (in
	 * which case it cannot be used to traverse up the hierarchy)
	 * <p>
	 * This method is inclusive - if the two resources are equal, it returns {@code true}.
	 */
	public boolean isAtOrBelow(ResourceReference other) {
		URI relativizedUri = other.uri.relativize(uri);
		return !relativizedUri.equals(uri);
	}

	/**
	 * Returns the URI for this resource reference.
	 */
	public URI toUri() {
		return uri;
	}

	/**
	 * Returns the {@link Path} representation of this resource reference, or throws an {@link IllegalStateException} if
	 * this resource reference does not point to a file-system resource.
	 */
	public Path toPath() {
		Preconditions.checkState(hasPath(), "URI must use 'file' scheme: %s", uri);
		return Paths.get(uri);
	}

	/**
	 * Returns whether this resource reference has a file-system path representation, i.e. whether it is possible to call
	 * {@link #toPath()}.
	 */
	public boolean hasPath() {
		return "file".equalsIgnoreCase(uri.getScheme());
	}

	/**
	 * Returns the file extension of the last path segment of the resource. If this is a folder, returns an
	 * {@link Optional#empty()}.
	 */
	public Optional<String> getExtension() {
		if (isFolder()) {
			return Optional.empty();
		}

		List<String> pathSegments = UriUtils.getPathSegments(uri);
		return Optional.ofNullable(Iterables.getLast(pathSegments, null))
				.map(FileSystemUtils::getFileExtension);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(uri);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		ResourceReference that = (ResourceReference) other;
		return Objects.equals(uri, that.uri);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

	/**
	 * Returns a suitable string representation of this {@link ResourceReference} for display to the user.
	 */
	public String toDisplayString() {
		if (hasPath()) {
			return toPath().toString();
		}
		return uri.toString();
	}

	/**
	 * Returns a string representation that represents this reference in as few characters as possible, useful for
	 * rendering in UIs.
	 */
	public String toShortDisplayString() {
		if (hasPath()) {
			return toPath().getFileName().toString();
		}
		return uri.toString();
	}
}
