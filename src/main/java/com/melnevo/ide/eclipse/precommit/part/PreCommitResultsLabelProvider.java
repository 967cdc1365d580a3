/*
 * Supplies text, tooltips and icons for a tree of TreeNode elements whose values are target slots,
 * remote resources or finding updates. Each public method unwraps the node's value and dispatches
 * on its type. Slot rows show the project and server, resource rows show a finding count, and
 * finding rows show the message, struck out when removed. Icons built from overlays are created
 * through a local resource manager, which frees them on dispose, while shared workbench images are
 * used as they are.
 */
package com.melnevo.ide.eclipse.precommit.part;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.FindingUpdate.EType;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.eclipse.Icons;
import com.melnevo.ide.eclipse.util.viewers.TextStylers;
import com.melnevo.ide.eclipse.util.viewers.WaitingTreeNode;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IToolTipProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;

class PreCommitResultsLabelProvider extends BaseLabelProvider
		implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IToolTipProvider {

	/**
	 * Owns every image this provider creates, including overlay combinations, so they are released
	 * together in dispose.
	 */
	private final ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());
	private final ISharedImages sharedImages;

	PreCommitResultsLabelProvider(ISharedImages sharedImages) {
		this.sharedImages = sharedImages;
	}

	@Override
	public StyledString getStyledText(Object element) {
		// Elements must be TreeNodes, and a value of any other type raises an
		// IllegalStateException naming the element's class.
		Object value = getValue(element);
		if (value instanceof TargetSlot) {
			return toStyledText((TargetSlot) value, (TreeNode) element);
		} else if (value instanceof RemoteResourceReference) {
			return toStyledText((RemoteResourceReference) value, (TreeNode) element);
		} else if (value instanceof FindingUpdate) {
			return toStyledText((FindingUpdate) value);
		} else {
			throw new IllegalStateException(element.getClass().getName());
		}
	}

	private static StyledString toStyledText(TargetSlot targetSlot, TreeNode node) {
		// Shows the project before the server, so project "p" on server "s" reads "p @ s".
		StyledString styledText = new StyledString(
				MessageFormat.format("{1} @ {0}", targetSlot.getServerId(), targetSlot.getProjectId()));
		// A WaitingTreeNode marks a slot whose analysis has started but whose result has not yet
		// arrived.
		if (node instanceof WaitingTreeNode) {
			styledText.append(" Loading...", StyledString.DECORATIONS_STYLER);
		}
		return styledText;
	}

	private static StyledString toStyledText(RemoteResourceReference remoteResource, TreeNode node) {
		StyledString styledText = new StyledString(remoteResource.getUniformPath().toString());
		// The choice pattern picks the wording from the child count, so 0 gives "[no findings]", 1
		// gives "[1 finding]" and 3 gives "[3 findings]".
		styledText.append(MessageFormat
				.format(" [{0,choice,0#no findings|1#{0} finding|1<{0} findings}]", node.getChildren().length),
				StyledString.COUNTER_STYLER);
		return styledText;
	}

	private static StyledString toStyledText(FindingUpdate findingUpdate) {
		StyledString styledText = new StyledString(findingUpdate.getUpdatedFinding().getMessage());
		// The strikeout covers the whole message, from index 0 to its full length.
		if (findingUpdate.getType() == EType.REMOVED) {
			styledText.setStyle(0, styledText.length(), TextStylers.STRIKEOUT);
		}
		return styledText;
	}

	@Override
	public String getToolTipText(Object element) {
		Object value = getValue(element);
		if (value instanceof TargetSlot) {
			// Slot rows have no tooltip, and unknown values also return null here instead of
			// throwing as the text and image methods do.
			return null;
		} else if (value instanceof RemoteResourceReference) {
			return toToolTipText((RemoteResourceReference) value);
		} else if (value instanceof FindingUpdate) {
			return toToolTipText((FindingUpdate) value);
		} else {
			return null;
		}
	}

	private static String toToolTipText(RemoteResourceReference remoteResource) {
		Optional<String> branch = remoteResource.getBranch();
		if (branch.isPresent()) {
			// For example, project "p" on server "s" with branch "main" gives "p @ s (branch
			// main)".
			return MessageFormat.format("{1} @ {0} (branch {2})", remoteResource.getServerId(),
					remoteResource.getMelnevoProject(), remoteResource.getBranch().get());
		}
		return MessageFormat.format("{1} @ {0} (no branch)", remoteResource.getServerId(),
				remoteResource.getMelnevoProject());
	}

	private static String toToolTipText(FindingUpdate findingUpdate) {
		Finding finding = findingUpdate.getUpdatedFinding();
		if (finding.getFirstLine() == 0) {
			return MessageFormat.format("{0}", finding.getRemoteResource().getUniformPath());
		} else if (finding.getFirstLine() == finding.getLastLine()) {
			return MessageFormat.format("{0} (line {1})", finding.getRemoteResource().getUniformPath(),
					finding.getFirstLine());
		} else {
			return MessageFormat.format("{0} (lines {1}-{2})", finding.getRemoteResource().getUniformPath(),
					finding.getFirstLine(), finding.getLastLine());
		}
	}

	@Override
	public Image getImage(Object element) {
		Object value = getValue(element);
		if (value instanceof TargetSlot) {
			// The branch icon comes from the resource manager, so it is freed with it when the
			// provider is disposed.
			Image image = resourceManager.createImage(Icons.PRE_COMMIT_BRANCH_ICON);
			if (element instanceof WaitingTreeNode) {
				image = applyWaitingOverlay(image);
			}
			return image;
		} else if (value instanceof RemoteResourceReference) {
			// Shared workbench images belong to the workbench and are not created through the
			// resource manager.
			return sharedImages.getImage(ISharedImages.IMG_OBJ_FILE);
		} else if (value instanceof FindingUpdate) {
			return toImage((FindingUpdate) value);
		} else {
			throw new IllegalStateException(element.getClass().getName());
		}
	}

	private Image applyWaitingOverlay(Image baseImage) {
		return resourceManager
				.createImage(new DecorationOverlayIcon(baseImage, Icons.WAITING_OVERLAY, IDecoration.BOTTOM_LEFT));
	}

	private Image toImage(FindingUpdate findingUpdate) {
		Finding finding = findingUpdate.getUpdatedFinding();
		EType type = findingUpdate.getType();
		// Only YELLOW and RED findings get an icon; every other assessment returns null and the
		// row shows no image.
		switch (finding.getAssessment()) {
		case YELLOW:
			return applyChangeOverlayIfNecessary(sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK), type);
		case RED:
			return applyChangeOverlayIfNecessary(sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK), type);
		default:
			return null;
		}
	}

	/**
	 * ADDED and REMOVED updates get a bottom-right overlay on the base icon; any other type keeps
	 * the plain base icon.
	 */
	private Image applyChangeOverlayIfNecessary(Image baseImage, EType type) {
		switch (type) {
		case ADDED:
			return resourceManager
					.createImage(new DecorationOverlayIcon(baseImage, Icons.ADDED_OVERLAY, IDecoration.BOTTOM_RIGHT));
		case REMOVED:
			return resourceManager
					.createImage(new DecorationOverlayIcon(baseImage, Icons.REMOVED_OVERLAY, IDecoration.BOTTOM_RIGHT));
		default:
			return baseImage;
		}
	}

	private static Object getValue(Object element) {
		// Every element handed to this provider must be a TreeNode, or this cast fails.
		TreeNode node = (TreeNode) element;
		return node.getValue();
	}

	@Override
	public void dispose() {
		resourceManager.dispose();
	}

}
