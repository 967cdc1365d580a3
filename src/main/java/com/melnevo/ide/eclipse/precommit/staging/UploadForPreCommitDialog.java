/*
 * Shows a pre-commit session as a checkbox tree, with upload targets as roots and their upload
 * items as children, and builds a reduced session from whatever the user leaves checked. On each
 * selection check, the validator rebuilds the validationResults map and refreshes the tree. The
 * label provider reads that same map to draw error overlays, so the map instance is created once
 * and shared rather than replaced. getResultAsSession may only be called after the dialog was
 * confirmed, because it relies on getResult being non-null.
 */
package com.melnevo.ide.eclipse.precommit.staging;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.precommit.PreCommitSession;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.UploadItem;
import com.melnevo.ide.commons.precommit.UploadTarget;
import com.melnevo.ide.eclipse.Icons;
import com.melnevo.ide.eclipse.util.ObjectArrayUtils;
import com.melnevo.ide.eclipse.util.runtime.StatusUtils;
import com.melnevo.ide.eclipse.util.viewers.DelegatingStyledCellLabelProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IToolTipProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * A dialog that allows a user to interactively select and deselect uploads. The selection is validated against the
 * item count and file size limits of the upload targets.
 */
public class UploadForPreCommitDialog extends CheckedTreeSelectionDialog {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Keyed by UploadTarget or UploadItem; cleared and refilled by Validator on every validation,
	 * and read by the label provider when icons are drawn.
	 */
	private final Map<Object, IStatus> validationResults = new HashMap<>();

	/**
	 * Only getResultAsSession reads this field; the validator and the content provider each get
	 * the session separately.
	 */
	private final PreCommitSession session;

	/** Constructor. */
	public UploadForPreCommitDialog(Shell parent, PreCommitSession session) {
		this(parent, session, new CheckedTreeLabelProvider());
	}

	/**
	 * Takes the label provider as a parameter so that the same instance can be passed to the super constructor and
	 * afterwards be given access to the validation results.
	 */
	private UploadForPreCommitDialog(Shell parent, PreCommitSession session, CheckedTreeLabelProvider labelProvider) {
		super(parent, new DelegatingStyledCellLabelProvider(labelProvider), new CheckedTreeContentProvider());
		super.setTitle("Upload Files for Pre-Commit Analysis");
		super.setMessage("Deselect any files you do not want to upload for pre-commit analysis.");
		super.setHelpAvailable(false);
		super.setContainerMode(true);
		// Width and height are given in characters of the tree, not pixels.
		super.setSize(120, 20);
		super.setComparator(new StagingElementsComparator());
		super.setValidator(new Validator(session));
		// Only the session's targets are passed as initial checked elements, copied into a new
		// list.
		super.setInitialElementSelections(new ArrayList<>(session.getUploadTargets()));
		super.setInput(session);

		// Runs after super returns, by which point the field initializer has created
		// validationResults, so the label provider receives a non-null map.
		labelProvider.exposeValidationResults(validationResults);

		this.session = session;
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		if (id == Window.OK) {
			// Rename "OK" button to "Upload".
			return super.createButton(parent, id, "Upload", defaultButton);
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected CheckboxTreeViewer createTreeViewer(Composite parent) {
		CheckboxTreeViewer treeViewer = super.createTreeViewer(parent);
		// Without this call, getToolTipText on the label provider would never be asked for
		// tooltips.
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		// Expands every level so all items are visible and checkable without manual expansion.
		treeViewer.expandToLevel(AbstractTreeViewer.ALL_LEVELS);
		return treeViewer;
	}

	private static class CheckedTreeLabelProvider extends BaseLabelProvider
			implements org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider,
			IToolTipProvider {

		/**
		 * Images created through this manager are released when dispose runs; shared workbench
		 * images are only borrowed and are not disposed here.
		 */
		private final ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());

		private final ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

		private Map<Object, IStatus> validationResults;

		@Override
		public void dispose() {
			resourceManager.dispose();
		}

		/**
		 * Allowed only once; a second call throws so the shared map can't be swapped out from
		 * under the validator.
		 */
		private void exposeValidationResults(Map<Object, IStatus> validationResults) {
			if (this.validationResults != null) {
				throw new IllegalStateException("Validation results already exposed");
			}

			this.validationResults = Objects.requireNonNull(validationResults);
		}

		@Override
		public StyledString getStyledText(Object element) {
			if (element instanceof UploadTarget) {
				return toStyledText((UploadTarget) element);
			} else if (element instanceof UploadItem) {
				return toStyledText((UploadItem) element);
			} else {
				// The content provider yields only targets and items, so any other element type is
				// treated as a programming error.
				throw new IllegalStateException(element.getClass().getName());
			}
		}

		private static StyledString toStyledText(UploadTarget uploadTarget) {
			TargetSlot targetSlot = uploadTarget.getTargetSlot();
			CommitDescriptor baseCommit = uploadTarget.getBaseCommit();

			// Arguments are swapped in the pattern, so a target with server "s" and project "p"
			// reads "p @ s".
			StyledString styledString = new StyledString(
					MessageFormat.format("{1} @ {0}", targetSlot.getServerId(), targetSlot.getProjectId()));
			// The branch and base commit time are appended in the qualifier style; the timestamp
			// is passed to Date, so it is taken as milliseconds since the epoch.
			styledString.append(MessageFormat.format(" (branch {0}, {1})", baseCommit.getBranchName(),
					new Date(baseCommit.getTimestamp())), StyledString.QUALIFIER_STYLER);
			return styledString;
		}

		private static StyledString toStyledText(UploadItem uploadItem) {
			return new StyledString(uploadItem.getLocalResource().toDisplayString());
		}

		@Override
		public String getToolTipText(Object element) {
			if (element instanceof UploadItem) {
				return toToolTipText((UploadItem) element);
			}
			// Returning null means targets get no tooltip.
			return null;
		}

		private static String toToolTipText(UploadItem uploadItem) {
			return MessageFormat.format("Remote path: {0}", uploadItem.getRemoteResource().getUniformPath());
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof UploadTarget) {
				return toImage((UploadTarget) element);
			} else if (element instanceof UploadItem) {
				return toImage((UploadItem) element);
			} else {
				throw new IllegalStateException(element.getClass().getName());
			}
		}

		private Image toImage(UploadTarget uploadTarget) {
			Image image = resourceManager.createImage(Icons.PRE_COMMIT_BRANCH_ICON);
			image = applyErrorOverlayIfNecessary(image, uploadTarget);
			return image;
		}

		private Image toImage(UploadItem uploadItem) {
			Image image = sharedImages.getImage(ISharedImages.IMG_OBJ_FILE);
			image = applyChangeOverlay(image, uploadItem);
			image = applyErrorOverlayIfNecessary(image, uploadItem);
			return image;
		}

		private Image applyChangeOverlay(Image baseImage, UploadItem uploadItem) {
			ImageDescriptor changeOverlay;
			switch (uploadItem.getChange()) {
			case ADDED:
				changeOverlay = Icons.ADDED_OVERLAY;
				break;
			case MODIFIED:
				changeOverlay = Icons.MODIFIED_OVERLAY;
				break;
			case REMOVED:
				changeOverlay = Icons.REMOVED_OVERLAY;
				break;
			// Any other change kind keeps the plain file icon.
			default:
				return baseImage;
			}
			// The change overlay goes bottom-right so it does not collide with the bottom-left
			// error overlay.
			return resourceManager.createImage(new DecorationOverlayIcon(baseImage, changeOverlay, IDecoration.BOTTOM_RIGHT));
		}

		private Image applyErrorOverlayIfNecessary(Image baseImage, Object element) {
			IStatus status = validationResults.get(element);
			// Only ERROR results get an overlay; the INFO status for an empty target leaves the
			// icon unchanged.
			if (status != null && status.getSeverity() == IStatus.ERROR) {
				return applyErrorOverlay(baseImage);
			}
			return baseImage;
		}

		private Image applyErrorOverlay(Image baseImage) {
			ImageDescriptor errorOverlay = sharedImages.getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR);
			return resourceManager.createImage(new DecorationOverlayIcon(baseImage, errorOverlay, IDecoration.BOTTOM_LEFT));
		}
	}

	/** @return The dialog's content as an {@link PreCommitSession}, containing only the active uploads. */
	public PreCommitSession getResultAsSession() {
		LOGGER.traceEntry();

		Object[] result = getResult();

		// getResult is null when the dialog was canceled, so calling this then throws
		// IllegalStateException.
		Preconditions.checkState(result != null, "No result; dialog was canceled");

		Set<UploadTarget> selectedTargets = ObjectArrayUtils.collectInstances(result, UploadTarget.class);
		Set<UploadItem> selectedItems = ObjectArrayUtils.collectInstances(result, UploadItem.class);

		ImmutableMap.Builder<UploadTarget, ImmutableSet<UploadItem>> itemsByTarget = ImmutableMap.builder();
		// Walks the original session in its own order instead of the result array, so the target
		// order is kept. A checked item under an unchecked target is dropped, and a checked target
		// with no checked items maps to an empty set.
		for (UploadTarget target : session.getUploadTargets()) {
			if (!selectedTargets.contains(target)) {
				continue;
			}
			ImmutableSet.Builder<UploadItem> items = ImmutableSet.builder();
			for (UploadItem item : session.getUploadItems(target)) {
				if (!selectedItems.contains(item)) {
					continue;
				}
				items.add(item);
			}
			itemsByTarget.put(target, items.build());
		}

		return LOGGER.traceExit(new PreCommitSession(itemsByTarget.build()));
	}

	private static class CheckedTreeContentProvider implements ITreeContentProvider {

		private PreCommitSession session;

		@Override
		public Object[] getElements(Object inputElement) {
			// Remembers the input here because getChildren and hasChildren receive only the parent
			// element; they depend on the viewer calling this first.
			session = (PreCommitSession) inputElement;
			return session.getUploadTargets().toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof UploadTarget) {
				return session.getUploadItems((UploadTarget) parentElement).toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// The dialog never needs to navigate upward, so this is not implemented.
			throw new AssertionError("Not needed");
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof UploadTarget) {
				Set<UploadItem> uploads = session.getUploadItems((UploadTarget) element);
				return !uploads.isEmpty();
			}
			return false;
		}

		@Override
		public void dispose() {
			// Nothing to do.
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Setting the first input (old is null) and clearing it on disposal (new is null) are
			// allowed; replacing one session with another is rejected.
			if (oldInput != null && newInput != null) {
				throw new UnsupportedOperationException("Input changes are not supported");
			}
		}
	}

	/** Validator for the tree selection. */
	class Validator implements ISelectionStatusValidator {

		private final IStatus okStatus = new Status(IStatus.OK, "com.melnevo.ide", null);

		private final PreCommitSession session;

		private Validator(PreCommitSession session) {
			this.session = session;
		}

		@Override
		public IStatus validate(Object[] selection) {
			// An empty selection fails at once, and the previous validation results stay as they
			// were.
			if (selection.length == 0) {
				return StatusUtils.formatStatusMessage(IStatus.ERROR, "No uploads selected.");
			}

			IStatus shownValidationResult = updateValidationResults(selection);

			// refresh(true) also updates labels, so icons are redrawn against the new validation
			// results.
			UploadForPreCommitDialog.this.getTreeViewer().refresh(true);
			return shownValidationResult;
		}

		private IStatus updateValidationResults(Object[] selection) {
			Set<Object> selectedElements = Arrays.stream(selection).collect(Collectors.toSet());
			Set<UploadItem> selectedItems = ObjectArrayUtils.collectInstances(selection, UploadItem.class);

			// Cleared in place rather than replaced, because the label provider holds this exact
			// map. Target and item results use distinct key types, so the second putAll cannot
			// overwrite the first.
			validationResults.clear();
			validationResults.putAll(getInvalidUploadTargets(selectedItems));
			validationResults.putAll(getInvalidUploadItems());

			// Reversed so higher severities come first: ERROR, then WARNING, then INFO. Ties fall
			// back to the tree's own comparator, so targets come before items.
			Comparator<Object> bySeverity = Comparator
					.comparingInt(element -> validationResults.get(element).getSeverity()).reversed();
			Comparator<Object> byDisplayOrder = (lhs, rhs) -> (getTreeViewer().getComparator()
					.compare(getTreeViewer(), lhs, rhs));

			// Only checked elements can decide the returned status, although results are also
			// stored for unchecked ones so their icons still show errors. For example, with a
			// checked empty target (INFO) and a checked oversized item (ERROR), the item's ERROR
			// is returned.
			Optional<Object> firstInvalidSelection = validationResults.keySet().stream()
					.filter(selectedElements::contains) //
					.sorted(bySeverity.thenComparing(byDisplayOrder)) //
					.findFirst();

			return firstInvalidSelection.map(validationResults::get) //
					.orElse(okStatus);
		}

		private Map<UploadTarget, IStatus> getInvalidUploadTargets(Set<UploadItem> selectedItems) {
			Map<UploadTarget, IStatus> invalidUploadTargets = new HashMap<>();
			for (UploadTarget uploadTarget : session.getUploadTargets()) {
				String serverId = uploadTarget.getTargetSlot().getServerId();
				String projectId = uploadTarget.getTargetSlot().getProjectId();

				// Flags a target with no items as INFO; the count check below can still replace
				// this entry with an ERROR.
				if (session.getUploadItems(uploadTarget).isEmpty()) {
					invalidUploadTargets.put(uploadTarget, StatusUtils.formatStatusMessage(IStatus.INFO,
							"Empty upload will clear pre-commit results for {1} @ {0}.", serverId, projectId));
				}

				int maxItemCount = session.getMaxItemCountForTarget(uploadTarget);
				// -1 means no limit is defined.
				if (maxItemCount == PreCommitSession.UNKNOWN_ITEM_COUNT_LIMIT) {
					continue;
				}

				// Counts only checked items under this target that report isUpdated. With a limit
				// of 2 and three such items checked, 3 > 2 yields an ERROR.
				long selectedItemCount = session.getUploadItems(uploadTarget).stream().filter(selectedItems::contains)
						.filter(UploadItem::isUpdated).count();

				if (selectedItemCount <= maxItemCount) {
					continue;
				}
				// The choice format picks the singular form for a limit of 1 and the plural
				// otherwise. Server and project are placed as {1} and {2}, so the text reads
				// project @ server.
				invalidUploadTargets.put(uploadTarget,
						StatusUtils.formatStatusMessage(IStatus.ERROR,
								"Limit of {0,choice,0#{0} added or modified files|1#{0} added or modified file|1<{0} added or modified files} violated for {2} @ {1}.",
								maxItemCount, serverId, projectId));
			}
			return invalidUploadTargets;
		}

		private Map<UploadItem, IStatus> getInvalidUploadItems() {
			Map<UploadItem, IStatus> invalidUploadItems = new HashMap<>();
			for (UploadTarget uploadTarget : session.getUploadTargets()) {
				long maxItemSize = session.getMaxItemSizeForTarget(uploadTarget);
				// -1 means no limit is defined.
				if (maxItemSize == PreCommitSession.UNKNOWN_ITEM_SIZE_LIMIT) {
					continue;
				}

				// Checks every item of the target, not just the checked ones, so oversized items
				// are marked even while unchecked.
				for (UploadItem uploadItem : session.getUploadItems(uploadTarget)) {
					// A size exactly equal to the limit passes.
					if (uploadItem.getUploadSize() <= maxItemSize) {
						continue;
					}

					// The limit is divided by 1024 and printed with at most one decimal, so a
					// limit of 1536 shows as 1.5 KiB.
					invalidUploadItems.put(uploadItem,
							StatusUtils.formatStatusMessage(IStatus.ERROR,
									"File size limit of {0,number,#.#} KiB violated for {1}.",
									maxItemSize / 1024.0, uploadItem.getLocalResource().toDisplayString()));
				}
			}
			return invalidUploadItems;
		}

	}

}
