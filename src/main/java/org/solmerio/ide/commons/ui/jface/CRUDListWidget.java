package org.solmerio.ide.commons.ui.jface;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table of elements with the buttons Add, Edit and Delete beside it. Edit and Delete act on the selected element
 * (a double click edits it); the table is refreshed after each action.
 */
public abstract class CRUDListWidget<T> extends Composite {

	/** The viewer of the table. */
	private final TableViewer viewer;

	/** Lays out the columns, sharing the width equally. */
	private final TableColumnLayout columnLayout = new TableColumnLayout();

	/** The Edit button, enabled while an element is selected. */
	private final Button editButton;

	/** The Delete button, enabled while an element is selected. */
	private final Button deleteButton;

	/** Creates the widget with an empty table without columns. */
	public CRUDListWidget(Composite parent) {
		super(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayout(columnLayout);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(tableComposite);
		viewer = new TableViewer(tableComposite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		Composite buttons = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttons);
		createButton(buttons, "Add...", this::add);
		editButton = createButton(buttons, "Edit...", () -> edit(getSelectedElement()));
		deleteButton = createButton(buttons, "Delete", () -> delete(getSelectedElement()));

		viewer.addSelectionChangedListener(event -> updateButtons());
		viewer.addDoubleClickListener(event -> runAndRefresh(() -> edit(getSelectedElement())));
		updateButtons();
	}

	/** Adds a push button that runs the action and refreshes the table. */
	private Button createButton(Composite parent, String label, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> runAndRefresh(action)));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
		return button;
	}

	/** Runs the action and shows its effect. */
	private void runAndRefresh(Runnable action) {
		action.run();
		refresh();
	}

	/** Adds a column with the given header. */
	public void addColumn(String header) {
		TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
		column.setText(header);
		columnLayout.setColumnData(column, new ColumnWeightData(1, 50));
	}

	/** Sets the provider of the table's elements. */
	public void setContentProvider(IStructuredContentProvider contentProvider) {
		viewer.setContentProvider(contentProvider);
	}

	/** Sets the provider of the cell texts and images. */
	public void setLabelProvider(ITableLabelProvider labelProvider) {
		viewer.setLabelProvider(labelProvider);
	}

	/** Sets the input from which the content provider takes the elements. */
	public void setInput(Object input) {
		viewer.setInput(input);
	}

	/** Reloads the elements from the input. */
	public void refresh() {
		viewer.refresh();
		updateButtons();
	}

	/** Discards changes that were not persisted; nothing to do unless a subclass keeps such changes. */
	protected void revertChanges() {
		// no temporary changes by default
	}

	/** Persists changes kept temporarily; nothing to do unless a subclass keeps such changes. */
	protected void persistTemporaryChanges() {
		// no temporary changes by default
	}

	/** Lets the user add a new element. */
	protected abstract void add();

	/** Lets the user edit the given element. */
	protected abstract void edit(T selectedElement);

	/** Lets the user delete the given element. */
	protected abstract void delete(T selectedElement);

	/** Returns the selected element, or null if none is selected. */
	@SuppressWarnings("unchecked")
	private T getSelectedElement() {
		return (T) viewer.getStructuredSelection().getFirstElement();
	}

	/** Enables Edit and Delete only while an element is selected. */
	private void updateButtons() {
		boolean selected = !viewer.getSelection().isEmpty();
		editButton.setEnabled(selected);
		deleteButton.setEnabled(selected);
	}
}
