package com.melnevo.ide.commons.precommit.tasks;

import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.mappings.IDEProjectSettings;
import com.melnevo.ide.commons.mappings.MappedResource;
import com.melnevo.ide.commons.mappings.services.IIDEProjectSettingsService;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.IResourceResolutionService;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.UploadItem.EChange;
import com.melnevo.ide.commons.precommit.UploadTarget;
import com.melnevo.ide.commons.vcs.ChangeSet;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.RepositoryException;

/**
 * Gathers, for one {@link TargetSlot}, the files that the checkouts changed since their base commits and that lie in
 * the selection, have one of the project's file extensions and map to the slot's server project.
 */
class SlotChangeCollector {

	private static final Logger LOGGER = LogManager.getLogger(SlotChangeCollector.class);

	/** The slot to upload to. */
	private final TargetSlot slot;

	/** The selected files and folders; only changes at or below them are collected. */
	private final List<ResourceReference> selected;

	/** Extensions (lower case, without dot) of the files the server analyses; empty to take all files. */
	private final Set<String> fileExtensions;

	/** Finds the IDE project of a file and its size. */
	private final IResourceResolutionService resolutionService;

	/** Gives the prefix mappings of a project. */
	private final IIDEProjectSettingsService settingsService;

	/** The change of every collected file, in the order found. */
	private final Map<ResourceReference, EChange> changes = new LinkedHashMap<>();

	/** The base commit of each added checkout. */
	private final List<CommitDescriptor> baseCommits = new ArrayList<>();

	/** Constructor. */
	SlotChangeCollector(IServiceRegistry serviceRegistry, TargetSlot slot, List<ResourceReference> selected,
			Set<String> fileExtensions) {
		this.slot = slot;
		this.selected = selected;
		this.fileExtensions = fileExtensions.stream().map(SlotChangeCollector::normalizeExtension)
				.collect(Collectors.toSet());
		this.resolutionService = serviceRegistry.getService(IResourceResolutionService.class);
		this.settingsService = serviceRegistry.getService(IIDEProjectSettingsService.class);
	}

	/**
	 * Adds the changes of the checkout since the local revision. Of the server's commits for that revision, the one on
	 * the checkout's branch is its base commit, else the first.
	 */
	void add(ICheckout checkout, String localRevision, List<CommitDescriptor> baseCandidates)
			throws FaultyValuesException {
		ChangeSet changeSet;
		Optional<String> branch;
		try {
			changeSet = checkout.getChanges(localRevision);
			branch = checkout.getPrimaryBranch();
		} catch (RepositoryException e) {
			throw new FaultyValuesException("Could not read the changes from the local repository.", e);
		}
		baseCommits.add(baseCandidates.stream().filter(commit -> branch.isPresent()
				&& branch.get().equals(commit.getBranchName())).findFirst().orElse(baseCandidates.get(0)));
		changeSet.getAdded().forEach(file -> changes.put(file, EChange.ADDED));
		changeSet.getModified().forEach(file -> changes.put(file, EChange.MODIFIED));
		changeSet.getRemoved().forEach(file -> changes.put(file, EChange.REMOVED));
	}

	/** Returns the slot with the latest base commit of the added checkouts. */
	UploadTarget buildUploadTarget() throws FaultyValuesException {
		CommitDescriptor baseCommit = baseCommits.stream().max(Comparator.comparingLong(CommitDescriptor::getTimestamp))
				.orElseThrow(() -> new FaultyValuesException("No checkout found for project " + slot.getProjectId()));
		return new UploadTarget(slot, baseCommit);
	}

	/** Returns the items to upload: the collected changes that pass the filters, with their server paths. */
	ImmutableSet<UploadItem> buildUploadItems() {
		ImmutableSet.Builder<UploadItem> items = ImmutableSet.builder();
		changes.forEach((file, change) -> {
			if (!isSelected(file) || !hasWantedExtension(file)) {
				return;
			}
			Optional<MappedResource> mapped = mapToSlot(file);
			if (!mapped.isPresent()) {
				LOGGER.debug("Skipping {}: it does not map to {}", file, slot);
				return;
			}
			long size = change == EChange.REMOVED ? 0 : resolutionService.determineSize(file);
			items.add(new UploadItem(change, file, size, RemoteResourceReference.forFile(slot.getServerId(),
					slot.getProjectId(), slot.getPreCommitBranch(), mapped.get().getUniformPath())));
		});
		return items.build();
	}

	/** Whether the file is at or below a selected resource. */
	private boolean isSelected(ResourceReference file) {
		return selected.stream().anyMatch(file::isAtOrBelow);
	}

	/** Whether the server analyses files with the file's extension. */
	private boolean hasWantedExtension(ResourceReference file) {
		return fileExtensions.isEmpty()
				|| file.getExtension().map(extension -> fileExtensions.contains(normalizeExtension(extension)))
						.orElse(false);
	}

	/** Maps the file through its project's prefix mappings, if the project is bound to the slot's server project. */
	private Optional<MappedResource> mapToSlot(ResourceReference file) {
		Optional<IIDEProject> project = resolutionService.getContainingProject(file);
		if (!project.isPresent()) {
			return Optional.empty();
		}
		IDEProjectSettings settings = settingsService.getSettings(project.get());
		if (settings == null || !settings.isMelnevoEnabled()
				|| !settings.getMelnevoServer().equals(Optional.of(slot.getServerId()))
				|| !settings.getMelnevoProject().equals(Optional.of(slot.getProjectId()))) {
			return Optional.empty();
		}
		return IIDEProjectSettingsService.getMappedResource(file, project.get().getRootDirectory().toReference(),
				settings);
	}

	/** Lower case without a leading dot. */
	private static String normalizeExtension(String extension) {
		return extension.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT);
	}
}
