/*
 * Shows pre-commit results as a tree with one root per target slot, the remote resources under it,
 * and their finding updates as leaves. The part listens to the results store: a started analysis
 * puts a waiting node in the model, and a finished one replaces it with a built subtree. Each
 * change to the model posts a refresh that feeds a snapshot of the roots to the viewer on the UI
 * thread. Tree selections are passed to the selection service as the node values, not as the nodes
 * themselves.
 */
package com.melnevo.ide.eclipse.precommit.part;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.precommit.FindingUpdate;
import com.melnevo.ide.commons.precommit.PreCommitResult;
import com.melnevo.ide.commons.precommit.TargetSlot;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsListener;
import com.melnevo.ide.commons.precommit.services.IPreCommitResultsStore;
import com.melnevo.ide.eclipse.util.viewers.DelegatingStyledCellLabelProvider;
import com.melnevo.ide.eclipse.util.viewers.WaitingTreeNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;

public class PreCommitResultsPart implements IPreCommitResultsListener {

	public static final String PART_ID = "com.melnevo.ide.eclipse.descriptors.preCommitResults";
	public static final String POPUP_MENU_ID = "com.melnevo.ide.eclipse.popupMenu.preCommitResults#PopupMenu";

	private final UISynchronize uiThread;
	private final IPreCommitResultsStore preCommitResultsStore;
	/**
	 * Holds one root per slot. Store callbacks write to it, and UI-thread refreshes read it, which
	 * is why a concurrent map is used.
	 */
	private final ConcurrentMap<TargetSlot, TreeNode> model = new ConcurrentHashMap<>();
	private TreeViewer treeViewer;

	@Inject
	public PreCommitResultsPart(UISynchronize uiThread, IServiceRegistry serviceRegistry) {
		this.uiThread = uiThread;
		this.preCommitResultsStore = serviceRegistry.getService(IPreCommitResultsStore.class);
	}

	@PostConstruct
	public void onOpen(Composite parent, EMenuService menuService, ESelectionService selectionService,
						ISharedImages sharedImages) {
		Composite container = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.fillDefaults().applyTo(container);

		treeViewer = new TreeViewer(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());

		ColumnViewerToolTipSupport.enableFor(treeViewer);
		treeViewer.addSelectionChangedListener(forwardTo(selectionService::setSelection));
		treeViewer.addPostSelectionChangedListener(forwardTo(selectionService::setPostSelection));
		menuService.registerContextMenu(treeViewer.getControl(), POPUP_MENU_ID);

		treeViewer.setContentProvider(new TreeNodeContentProvider());
		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new PreCommitResultsLabelProvider(sharedImages)));
		treeViewer.setComparator(new ViewerComparator());
		// Starts with whatever the model holds; the replay below fills it with results that were
		// stored before the part opened.
		treeViewer.setInput(model.values().toArray(new TreeNode[0]));

		Dialog.applyDialogFont(container);

		// The listener is added before the replay so results that arrive meanwhile are not missed;
		// an event that is also replayed just overwrites the same slot's entry.
		preCommitResultsStore.addListener(this);
		for (TargetSlot slot : preCommitResultsStore.getStoredSlots()) {
			// Calling started and then finished leaves a waiting node for slots whose result is
			// still loading, and a full subtree otherwise.
			preCommitAnalysisStarted(slot);
			preCommitAnalysisFinished(slot, preCommitResultsStore.getResult(slot));
		}
	}

	private static ISelectionChangedListener forwardTo(Consumer<Object> consumer) {
		// Nothing is forwarded for an empty selection or for a node with a null value.
		return event -> getSelectedValue(event.getSelection()).ifPresent(consumer::accept);
	}

	private static Optional<Object> getSelectedValue(ISelection selection) {
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		if (structuredSelection.isEmpty()) {
			return Optional.empty();
		}

		// Only the first element counts, since the viewer is created without a multi-selection
		// style.
		TreeNode treeNode = (TreeNode) structuredSelection.getFirstElement();
		Object value = treeNode.getValue();
		return Optional.ofNullable(value);
	}

	@PreDestroy
	public void onClose() {
		// Detaching stops the store from calling into this part after it is closed.
		preCommitResultsStore.removeListener(this);
	}

	@Focus
	public void onFocus() {
		treeViewer.getControl().setFocus();
	}

	@Override
	public void preCommitAnalysisStarted(TargetSlot slot) {
		// Replaces any earlier subtree for the slot, so a rerun shows as loading again.
		model.put(slot, new WaitingTreeNode(slot));
		refreshAndExpandTreeViewer();
	}

	@Override
	public void preCommitAnalysisFinished(TargetSlot slot, PreCommitResult result) {
		// A still-loading result is ignored, and the slot keeps its waiting node.
		if (result.isStillLoading()) {
			return;
		}
		model.put(slot, buildSlotSubtree(slot, result.getFindingUpdates()));
		refreshAndExpandTreeViewer();
	}

	private void refreshAndExpandTreeViewer() {
		// Listener calls may come from any thread, so the viewer update is posted to the UI
		// thread.
		uiThread.asyncExec(() -> {
			// The part may be closed before the queued runnable runs.
			if (treeViewer.getControl().isDisposed()) {
				return;
			}
			// Each refresh passes a fresh array of roots, and the ViewerComparator sorts them
			// regardless of the map's order.
			treeViewer.setInput(model.values().toArray(new TreeNode[0]));
			treeViewer.expandAll();
		});
	}

	private static TreeNode buildSlotSubtree(TargetSlot slot, Collection<FindingUpdate> updates) {
		// Groups updates by the resource of their finding, so two updates in A and one in B
		// produce children A with two leaves and B with one.
		Map<RemoteResourceReference, List<FindingUpdate>> remoteResources = updates.stream()
				.collect(Collectors.groupingBy(update -> update.getUpdatedFinding().getRemoteResource()));
		TreeNode rootNode = new TreeNode(slot);
		TreeNode[] remoteResourceNodes = link(rootNode, toNodes(remoteResources.keySet()));
		for (TreeNode remoteResourceNode : remoteResourceNodes) {
			// Each resource node's value is a key of the grouping map, so the lookup always finds
			// its list.
			List<FindingUpdate> findingUpdates = remoteResources.get(remoteResourceNode.getValue());
			link(remoteResourceNode, toNodes(findingUpdates));
		}
		return rootNode;
	}

	private static TreeNode[] link(TreeNode parent, TreeNode[] children) {
		// Each child gets its parent set here as well as the parent getting its children.
		for (TreeNode child : children) {
			child.setParent(parent);
		}
		parent.setChildren(children);
		return children;
	}

	/**
	 * Nodes follow the iteration order of the collection, and the viewer's comparator later
	 * decides the order on screen.
	 */
	private static TreeNode[] toNodes(Collection<?> values) {
		TreeNode[] nodes = new TreeNode[values.size()];
		int i = 0;
		for (Object value : values) {
			nodes[i++] = new TreeNode(value);
		}
		return nodes;
	}

}
