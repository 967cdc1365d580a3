package com.melnevo.ide.commons.precommit;

import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.mappings.IMappedResourceReference;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.Objects;

/**
 * An item which <b>might</b> be uploaded together with its corresponding remote Melnevo resource.
 */
public final class UploadItem implements IMappedResourceReference {

	/**
	 * Indicates the change that was detected in the file associated with the {@link #localResource}.
	 */
	public enum EChange {
		/**
		 * The local resource was added.
		 */
		ADDED,

		/**
		 * The local resource was modified.
		 */
		MODIFIED,

		/**
		 * The local resource was removed.
		 */
		REMOVED
	}

	/**
	 * Indicates how the item was changed.
	 */
	private final EChange change;

	/**
	 * The local resource.
	 */
	private final ResourceReference localResource;

	/**
	 * The upload file size in bytes.
	 */
	private final long uploadSize;

	/**
	 * The corresponding resource reference on the Melnevo server.
	 */
	private final RemoteResourceReference remoteResource;

	/**
	 * Creates a new item to upload.
	 *
	 * @param change         {@link #change}
	 * @param localResource  {@link #localResource}
	 * @param uploadSize     {@link #uploadSize}
	 * @param remoteResource {@link #remoteResource}
	 */
	public UploadItem(
			EChange change,
			ResourceReference localResource,
			long uploadSize,
			RemoteResourceReference remoteResource
	) {
		this.change = Objects.requireNonNull(change);
		this.localResource = Objects.requireNonNull(localResource);
		this.uploadSize = uploadSize;
		this.remoteResource = Objects.requireNonNull(remoteResource);
	}

	/**
	 * Returns how the item changed.
	 */
	public EChange getChange() {
		return change;
	}

	@Override
	public ResourceReference getLocalResource() {
		return localResource;
	}

	/**
	 * Returns the upload file size in bytes.
	 */
	public long getUploadSize() {
		return uploadSize;
	}

	@Override
	public RemoteResourceReference getRemoteResource() {
		return remoteResource;
	}

	/**
	 * See {@link EChange#REMOVED}.
	 */
	public boolean isRemoved() {
		return change == EChange.REMOVED;
	}

	/**
	 * See {@link EChange#ADDED} and {@link EChange#MODIFIED}.
	 */
	public boolean isUpdated() {
		return change == EChange.ADDED || change == EChange.MODIFIED;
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

		UploadItem that = (UploadItem) other;
		if (Objects.equals(change, that.change)
				&& Objects.equals(localResource, that.localResource)
				&& uploadSize == that.uploadSize
				&& Objects.equals(remoteResource, that.remoteResource)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(change, localResource, uploadSize, remoteResource);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
