package com.melnevo.ide.commons.vcs;

import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.HashSet;
import java.util.Set;

/** The files added, modified and removed by a change. A file is in at most one of the three sets. */
public final class ChangeSet {

	/** A change set without changes. */
	public static final ChangeSet EMPTY = new ChangeSet(ImmutableSet.of(), ImmutableSet.of(), ImmutableSet.of());

	/** Files that the change created. */
	private final ImmutableSet<ResourceReference> added;

	/** Files that the change modified. */
	private final ImmutableSet<ResourceReference> modified;

	/** Files that the change removed. */
	private final ImmutableSet<ResourceReference> removed;

	/** Constructor. */
	public ChangeSet(Set<ResourceReference> added, Set<ResourceReference> modified, Set<ResourceReference> removed) {
		this.added = ImmutableSet.copyOf(added);
		this.modified = ImmutableSet.copyOf(modified);
		this.removed = ImmutableSet.copyOf(removed);
	}

	/** Returns the added files. */
	public ImmutableSet<ResourceReference> getAdded() {
		return added;
	}

	/** Returns the modified files. */
	public ImmutableSet<ResourceReference> getModified() {
		return modified;
	}

	/** Returns the removed files. */
	public ImmutableSet<ResourceReference> getRemoved() {
		return removed;
	}

	/**
	 * Returns the change set of this change followed by the {@code later} one: a file added and then changed stays
	 * added, added and then removed drops out, removed and then added again counts as modified.
	 */
	public ChangeSet andThen(ChangeSet later) {
		Set<ResourceReference> newAdded = new HashSet<>(added);
		Set<ResourceReference> newModified = new HashSet<>(modified);
		Set<ResourceReference> newRemoved = new HashSet<>(removed);
		for (ResourceReference file : later.added) {
			if (newRemoved.remove(file)) {
				newModified.add(file);
			} else if (!newModified.contains(file)) {
				newAdded.add(file);
			}
		}
		for (ResourceReference file : later.modified) {
			if (newRemoved.remove(file)) {
				newModified.add(file);
			} else if (!newAdded.contains(file)) {
				newModified.add(file);
			}
		}
		for (ResourceReference file : later.removed) {
			newModified.remove(file);
			if (!newAdded.remove(file)) {
				newRemoved.add(file);
			}
		}
		return new ChangeSet(newAdded, newModified, newRemoved);
	}

	@Override
	public String toString() {
		return "added " + added + ", modified " + modified + ", removed " + removed;
	}
}
