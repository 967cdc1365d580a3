/*
 * Builds the context-menu entries for findings markers, either in the findings view or at the last
 * ruler click in an editor. When the menu is filled, the markers are taken from the active part.
 * For each marker, entries are added to open or compare clone siblings, to flag the finding, or to
 * open it in a browser. The menu stores the next insert position under a key while filling. This
 * lets items land in order at the index the menu manager gives, and the key is cleared afterwards.
 * Sibling actions map server uniform paths to workspace files through the project's prefix mapping
 * before opening editors.
 */
package com.melnevo.ide.findings;

import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.client.ResourceMapper;
import com.melnevo.ide.client.ResourceMapperException;
import com.melnevo.ide.eclipse.findings.handlers.adapter.FlagFindingAsFalsePositiveAdaptingHandler;
import com.melnevo.ide.eclipse.findings.handlers.adapter.FlagFindingAsToleratedAdaptingHandler;
import com.melnevo.ide.eclipse.findings.handlers.adapter.OpenFindingInBrowserAdaptingHandler;
import com.melnevo.ide.eclipse.util.contexts.InjectionUtils;
import com.melnevo.ide.findings.view.FindingsMarkerView;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.engine.commons.findings.location.ElementLocation;
import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.resource.util.UniformPathUtils;
import org.solmerio.ide.commons.ui.adt.AdtUtils;
import org.solmerio.ide.commons.ui.clone.CloneCompareInput;
import org.solmerio.ide.commons.ui.clone.ClonePairEditor;
import org.solmerio.ide.commons.ui.editor.EditorUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.ide.commons.ui.ui.WorkbenchUtils;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Create menu items. */
public class FindingsContributionItem extends ContributionItem {

	/** Key of the menu's data that holds the index of the next item that {@link #fill(Menu, int)} adds. */
	private static final String NEXT_INDEX_KEY = FindingsContributionItem.class.getName() + ".nextIndex";

	/** The items depend on the selection: the menu manager makes them anew at each update. */
	@Override
	public boolean isDynamic() {
		return true;
	}

	/**
	 * Collects markers from the active part and adds entries for each one. In the findings view, a
	 * single selected marker gets its actions directly in the menu, while several markers each get
	 * a cascade labelled with their message. In an editor, every marker gets a cascade.
	 */
	@Override
	public void fill(Menu menu, int index) {
		// items of the menu itself go to the given index, where the menu manager looks for them
		menu.setData(NEXT_INDEX_KEY, index);
		IWorkbenchPart activePart = WorkbenchUtils.getActiveWorkbenchPart();

		List<IMarker> markers = new ArrayList<>();
		boolean showFindingsMenuItem = true;
		if (activePart instanceof FindingsMarkerView) {
			FindingsMarkerView view = (FindingsMarkerView) activePart;
			markers = view.getSelectedMarkersFromView();
			// With exactly one marker selected this is false, so its actions are not wrapped in a
			// submenu.
			showFindingsMenuItem = markers.size() > 1;
		} else if (activePart instanceof IEditorPart) {
			IEditorPart editor = (IEditorPart) activePart;
			markers = getRelevantMarkers(editor);
		}

		// The disabled placeholder is the only entry when nothing matches, since the loop below
		// then adds nothing.
		if (markers.isEmpty()) {
			createEmptyMessageItem(menu);
		}

		// The same context goes to every handler, both when checking whether it can run and when
		// it runs on click.
		IEclipseContext context = activePart.getSite().getService(IEclipseContext.class);
		for (IMarker marker : markers) {
			createSubMenuForMarker(marker, menu, showFindingsMenuItem, context);
		}
		// Clearing the key makes later calls to newItem append to the menu's end. Submenus never
		// carry the key, so their items are always appended.
		menu.setData(NEXT_INDEX_KEY, null);
	}

	/** Creates a menu item at the menu's next index while {@link #fill(Menu, int)} runs, else at its end. */
	private static MenuItem newItem(Menu menu, int style) {
		// A null value means no fill is in progress on this menu.
		Object index = menu.getData(NEXT_INDEX_KEY);
		if (index == null) {
			return new MenuItem(menu, style);
		}
		// The stored index moves up by one per item, so items keep their creation order. For
		// example, a fill at index 3 puts the first item at 3 and the second at 4.
		menu.setData(NEXT_INDEX_KEY, (Integer) index + 1);
		return new MenuItem(menu, style, (Integer) index);
	}

	/**
	 * Returns all findings markers associated with the given {@link IEditorPart} that are relevant for the right click
	 * position.
	 */
	private static List<IMarker> getRelevantMarkers(IEditorPart editor) {
		List<IMarker> relevantMarkers = new ArrayList<>();

		IVerticalRulerInfo rulerInfo = editor.getAdapter(IVerticalRulerInfo.class);

		// A negative line means no click was recorded, and then no marker is returned.
		if (rulerInfo != null && rulerInfo.getLineOfLastMouseButtonActivity() >= 0) {
			for (IMarker marker : getAllMarkers(editor)) {
				if (isMarkerClicked(marker, rulerInfo)) {
					relevantMarkers.add(marker);
				}
			}
		}
		return relevantMarkers;
	}

	/** Returns all findings markers associated with the given {@link IEditorPart}. */
	private static IMarker[] getAllMarkers(IEditorPart editor) {
		try {
			IFile file = EditorUtils.getEditorFile(editor.getEditorInput());
			if (file != null) {
				return FindingsMarkerUtils.getFindingMarkers(file);
			}
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}
		// An empty array is returned when the editor input has no workspace file or the lookup
		// fails; a failure is logged.
		return new IMarker[0];
	}

	/** Returns whether the given marker corresponds to the last line in the editor a mouse click was performed in. */
	private static boolean isMarkerClicked(IMarker marker, IVerticalRulerInfo info) {
		// Missing attributes default to -1. A marker without an end line therefore never matches,
		// because clickedLine is at least 1.
		int startLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);
		int endLine = marker.getAttribute(FindingsMarkerUtils.END_LINE_NUMBER_KEY, -1);
		int clickedLine = info.getLineOfLastMouseButtonActivity() + 1;
		if (clickedLine >= startLine && clickedLine <= endLine) {
			return true;
		}
		return false;
	}

	private static void createEmptyMessageItem(Menu parentMenu) {
		MenuItem item = newItem(parentMenu, SWT.NONE);
		item.setText("No Findings");
		item.setEnabled(false);
	}

	private static void createSubMenuForMarker(IMarker marker, Menu parentMenu, boolean showFindingsMenuItem,
			IEclipseContext context) {
		// Without a cascade, the actions go straight into the parent menu.
		Menu subMenu = parentMenu;
		if (showFindingsMenuItem) {
			subMenu = createSubMenuForFinding(marker, parentMenu);
		}

		// If the stored finding cannot be read, the failure is logged and the marker gets no
		// actions, only its cascade label when one is shown.
		TrackedFinding finding = FindingsMarkerUtils.getFindingFromMarker(marker).orElse(null);
		// only enable menu actions if we have a finding representation, otherwise they won't work anyway
		if (finding != null) {
			addCloneMenuItems(finding, marker, subMenu);
			addBlacklistMenuItems(marker, subMenu, context);
			createOpenInBrowserMenuItem(marker, subMenu, context);
		}
	}

	private static void addCloneMenuItems(TrackedFinding finding, IMarker marker, Menu parentMenu) {
		try {
			// Clone entries are only added for findings that have siblings and are not ADT
			// resources. If that check fails, it is logged and nothing is added.
			if (!finding.hasSiblings() || AdtUtils.isAdtResource(marker.getResource())) {
				return;
			}
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			return;
		}
		// The layout is one Open entry per sibling, a separator, one Compare entry per sibling,
		// and a closing separator before the flag actions.
		List<ElementLocation> siblingLocations = finding.getSiblingLocations();
		IProject project = marker.getResource().getProject();
		for (ElementLocation location : siblingLocations) {
			createMenuItemForOpenSibling(project, location, parentMenu);
		}
		newItem(parentMenu, SWT.SEPARATOR);
		for (ElementLocation location : siblingLocations) {
			// Comparing requires both the sibling and the finding itself to be text regions; the
			// cast asserts this.
			TextRegionLocation siblingLocation = CCSMAssert.checkedCast(location, TextRegionLocation.class);
			TextRegionLocation findingLocation = CCSMAssert.checkedCast(finding.getLocation(), TextRegionLocation.class);
			createMenuItemForCompareSibling(project, siblingLocation, findingLocation, parentMenu);
		}
		newItem(parentMenu, SWT.SEPARATOR);

	}

	private static Menu createSubMenuForFinding(IMarker marker, Menu parentMenu) {
		MenuItem subMenuItem = newItem(parentMenu, SWT.CASCADE);
		// The cascade is labelled with the marker message, with a fixed fallback when the marker
		// has none.
		subMenuItem.setText(marker.getAttribute(IMarker.MESSAGE, "No Finding description available."));

		Menu subMenu = new Menu(parentMenu);
		subMenuItem.setMenu(subMenu);
		return subMenu;
	}

	private static void addBlacklistMenuItems(IMarker marker, Menu subMenu, IEclipseContext context) {
		createMenuItemWithHandler(subMenu, "Flag as Tolerated...", FlagFindingAsToleratedAdaptingHandler.class, marker,
				context);
		createMenuItemWithHandler(subMenu, "Flag as False Positive...",
				FlagFindingAsFalsePositiveAdaptingHandler.class, marker, context);
	}

	private static void createOpenInBrowserMenuItem(IMarker marker, Menu subMenu, IEclipseContext context) {
		createMenuItemWithHandler(subMenu, "Open in Web Browser", OpenFindingInBrowserAdaptingHandler.class, marker,
				context);
	}

	/**
	 * Create a menu item with a given label and handler. The enabled state of the menu item is determined by the
	 * handler's {@linkplain CanExecute} method. On click, the handler's Execute method will be called.
	 */
	private static void createMenuItemWithHandler(Menu subMenu, String label, Class<?> handler, IMarker marker,
			IEclipseContext context) {
		MenuItem menuItem = newItem(subMenu, SWT.NONE);
		menuItem.setText(label);

		// Whether the item is enabled is decided once, while the menu is filled, by calling the
		// handler's CanExecute method with the marker as selection.
		boolean canExecute = InjectionUtils.makeAndInvokeWithSelection(handler, CanExecute.class, context, marker, true);
		menuItem.setEnabled(canExecute);

		menuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// On click, the handler's Execute method runs with the same context and marker
				// that were captured when the item was built.
				InjectionUtils.makeAndInvokeWithSelection(handler, Execute.class, context, marker, null);
			}
		});
	}

	private static void createMenuItemForOpenSibling(IProject project, ElementLocation siblingLocation,
			Menu subMenu) {
		MenuItem item = newItem(subMenu, SWT.PUSH);
		item.setText("Open Sibling: " + getLocationName(siblingLocation));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				openEditorForCloneSibling(project, siblingLocation);
			}
		});
	}

	/** Opens the editor for a sibling location. */
	private static void openEditorForCloneSibling(IProject project, ElementLocation siblingLocation) {
		// A sibling whose path cannot be mapped, or maps to a file that does not exist, only
		// triggers an error dialog.
		IFile file = getFileForUniformPath(siblingLocation.getUniformPath(), project);
		if (file == null || !file.exists()) {
			openSiblingNotInWorkspaceDialog(siblingLocation);
			return;
		}

		// create a sibling finder
		SiblingMarkerFinder siblingMarkerFinder = new SiblingMarkerFinder(file, siblingLocation);

		// load the finding markers and then schedule the sibling finder
		LoadFindingMarkersJob.schedule(file, siblingMarkerFinder);
	}

	private static void createMenuItemForCompareSibling(IProject project, TextRegionLocation siblingLocation,
			TextRegionLocation location, Menu subMenu) {
		MenuItem item = newItem(subMenu, SWT.PUSH);
		item.setText("Compare to: " + getLocationName(siblingLocation));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				openCloneCompareEditor(project, siblingLocation, location);
			}
		});
	}

	/** Opens the clone compare editor for the two specified locations on which the menu item has been selected. */
	private static void openCloneCompareEditor(IProject project, TextRegionLocation siblingLocation,
			TextRegionLocation location) {
		// Both locations are given in server coordinates and must be mapped to local files before
		// they can be compared.
		IFile activeEditorFile = getFileForUniformPath(location.getUniformPath(), project);
		IFile siblingFile = getFileForUniformPath(siblingLocation.getUniformPath(), project);

		// Only the sibling's file is checked here; the finding's own file comes from the marker's
		// project.
		if (siblingFile == null || !siblingFile.exists()) {
			openSiblingNotInWorkspaceDialog(siblingLocation);
			return;
		}

		// The adjuster maps a region from the server's copy of the file onto the local content. A
		// null result below is reported as a clone removed locally.
		location = FindingsMarkerUtils.createLocationAdjuster(activeEditorFile)
				.adjustLocation(location);

		siblingLocation = FindingsMarkerUtils.createLocationAdjuster(siblingFile)
				.adjustLocation(siblingLocation);
		// The compare editor opens only when both regions could be mapped to the local files.
		if (location != null && siblingLocation != null) {
			CloneCompareInput cloneCompareInput = new CloneCompareInput(
					new FindingCloneData(location, activeEditorFile),
					new FindingCloneData(siblingLocation, siblingFile));
			try {
				WorkbenchUtils.getActiveWorkbenchPage().openEditor(cloneCompareInput, ClonePairEditor.ID);
			} catch (PartInitException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		} else {
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Clone removed",
					"Can not open clone compare, as the clone has been removed locally!");
		}
	}

	private static String getLocationName(ElementLocation location) {
		StringBuilder name = new StringBuilder(UniformPathUtils.getElementName(location.getUniformPath()));

		if (location instanceof TextRegionLocation) {
			TextRegionLocation regionLocation = (TextRegionLocation) location;
			name.append(" (");
			name.append(FindingsMarkerUtils.getLocationString(regionLocation.getRawStartLine(),
					regionLocation.getRawEndLine()));
			name.append(")");
		}
		return name.toString();
	}

	private static void openSiblingNotInWorkspaceDialog(ElementLocation location) {
		MessageDialog
				.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error",
						"File '" + location.getUniformPath() + "' not in workspace");
	}

	private static IFile getFileForUniformPath(String uniformPath, IProject project) {
		// The workspace project's prefix mapping supplies the server project name used to resolve
		// the uniform path.
		String melnevoProject = PrefixMappingRegistry.getInstance(project).getMelnevoProject();
		try {
			return ResourceMapper.melnevoToLocalResource(melnevoProject, uniformPath);
		} catch (ResourceMapperException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			return null;
		}
	}
}
