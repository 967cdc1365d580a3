package com.melnevo.ide.commons.precommit;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.melnevo.commons.lang.ToStringHelpers;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.solmerio.engine.service.shared.data.PreCommitServerLimits;

/**
 * Session handle for pre-commit analysis to memorize the files scheduled to be uploaded and how they relate to local
 * resources.
 */
public final class PreCommitSession {

	/** See {@link #getMaxItemSizeForTarget(UploadTarget)}. */
	public static final long UNKNOWN_ITEM_SIZE_LIMIT = -1;

	/** See {@link #getMaxItemCountForTarget(UploadTarget)}. */
	public static final int UNKNOWN_ITEM_COUNT_LIMIT = -1;

	/**
	 * Maps an {@link UploadTarget} to the {@link UploadItem}s to upload to that target.
	 */
	private final ImmutableMap<UploadTarget, ImmutableSet<UploadItem>> uploadItemsByTarget;

	/**
	 * Maps an {@link UploadTarget} to the - as reported by the remote server - limits for the upload.
	 */
	private final ImmutableMap<UploadTarget, PreCommitServerLimits> serverLimitsByTarget;

	/**
	 * Creates a partial session with all files marked as "to upload". The session is partial, because it lacks
	 * information about the Melnevo server limits.
	 * <p>
	 * This is the first step in creating a {@link PreCommitSession} via {@link #PreCommitSession(Map, Map)}.
	 */
	public PreCommitSession(Map<UploadTarget, ? extends Set<UploadItem>> uploadItemsByTarget) {
		this(uploadItemsByTarget, ImmutableMap.of());
	}

	/**
	 * Creates a complete session using the given data for {@link #uploadItemsByTarget} and {@link
	 * #serverLimitsByTarget}.
	 */
	public PreCommitSession(
			Map<UploadTarget, ? extends Set<UploadItem>> uploadItemsByTarget,
			Map<UploadTarget, PreCommitServerLimits> serverLimitsByTarget
	) {
		this.uploadItemsByTarget = immutableCopyOf(uploadItemsByTarget);
		this.serverLimitsByTarget = ImmutableMap.copyOf(serverLimitsByTarget);
	}

	/**
	 * Returns an <b>immutable, deep copy</b> of the given map.
	 */
	private static <K, V> ImmutableMap<K, ImmutableSet<V>> immutableCopyOf(Map<K, ? extends Set<V>> uploadItemsByTarget) {
		return uploadItemsByTarget.entrySet().stream().collect(
				ImmutableMap.toImmutableMap(Map.Entry::getKey, entry -> ImmutableSet.copyOf(entry.getValue()))
		);
	}

	/**
	 * Creates a new session with the same {@link #uploadItemsByTarget} but substitutes {@link #serverLimitsByTarget}.
	 * <p>
	 * This is the second step in creating and updating a {@link PreCommitSession}.
	 */
	public PreCommitSession withServerLimits(Map<UploadTarget, PreCommitServerLimits> serverLimitsByTarget) {
		return new PreCommitSession(uploadItemsByTarget, serverLimitsByTarget);
	}

	/**
	 * @return the targets which have files to upload.
	 */
	public Set<UploadTarget> getUploadTargets() {
		return uploadItemsByTarget.keySet();
	}

	/**
	 * @return all {@link UploadItem}s from all targets
	 */
	public Set<UploadItem> getUploadItems() {
		return uploadItemsByTarget.values().stream()
				.flatMap(Collection::stream)
				.collect(Collectors.toSet());
	}

	/**
	 * @return the files scheduled to be uploaded to the given target.
	 */
	public Set<UploadItem> getUploadItems(UploadTarget target) {
		return uploadItemsByTarget.getOrDefault(target, ImmutableSet.of());
	}

	/**
	 * @return the maximum size a file can have to be uploaded for the given target (basis for criticality).
	 * {@value #UNKNOWN_ITEM_SIZE_LIMIT} if no size limit is known.
	 */
	public long getMaxItemSizeForTarget(UploadTarget target) {
		PreCommitServerLimits serverLimits = serverLimitsByTarget.get(target);
		if (serverLimits == null) {
			return UNKNOWN_ITEM_SIZE_LIMIT;
		}

		return serverLimits.getFileSizeLimitInBytes();
	}

	/**
	 * @return the maximum number of files that can be uploaded for the given target (basis for criticality) or
	 * {@value #UNKNOWN_ITEM_COUNT_LIMIT} if no count limit is known.
	 */
	public int getMaxItemCountForTarget(UploadTarget target) {
		PreCommitServerLimits serverLimits = serverLimitsByTarget.get(target);
		if (serverLimits == null) {
			return UNKNOWN_ITEM_COUNT_LIMIT;
		}

		return serverLimits.getFileCountLimit();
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

		PreCommitSession that = (PreCommitSession) other;
		if (Objects.equals(uploadItemsByTarget, that.uploadItemsByTarget)
				&& Objects.equals(serverLimitsByTarget, that.serverLimitsByTarget)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(uploadItemsByTarget, serverLimitsByTarget);
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
