package com.melnevo.ide.properties;

import com.melnevo.ide.client.PrefixMappingRegistry;
import com.melnevo.ide.commons.model.PrefixMapping;

import java.text.MessageFormat;

import org.solmerio.ide.commons.ui.jface.CRUDListWidget;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class PrefixMappingListWidget
		extends CRUDListWidget<PrefixMapping> {

	private final PrefixMappingRegistry mappingRegistry;

	public PrefixMappingListWidget(Composite parent,
			PrefixMappingRegistry mappingRegistry) {
		super(parent);
		this.mappingRegistry = mappingRegistry;
		addColumn("Local Prefix");
		addColumn("Melnevo Prefix");
		setContentProvider(new PrefixMappingRegistryContentProvider(
				mappingRegistry));
		setLabelProvider(new PrefixMappingLabelProvider());
		setInput(mappingRegistry);
	}

	/** {@inheritDoc} */
	@Override
	public void refresh() {
		super.refresh();
	}

	/** Displays input dialog to add a new mapping. */
	@Override
	protected void add() {
		PrefixMappingDetailsDialog dialog = new PrefixMappingDetailsDialog(
				getShell(), mappingRegistry, "Add new Melnevo Mapping");
		if (dialog.open() == Window.OK) {
			PrefixMapping mapping = createPrefixMapping(dialog);
			mappingRegistry.addMapping(mapping);
			refresh();
		}
	}

	/** Displays input dialog to edit the provided mapping. */
	@Override
	protected void edit(PrefixMapping selectedElement) {
		PrefixMappingDetailsDialog dialog = new PrefixMappingDetailsDialog(
				getShell(), mappingRegistry, "Edit Melnevo Mapping",
				selectedElement.getLocalPrefix(),
				selectedElement.getMelnevoPrefix());
		dialog.setEditMode(true);
		if (dialog.open() == Window.OK) {
			PrefixMapping mapping = createPrefixMapping(dialog);
			mappingRegistry.removeMapping(selectedElement);
			mappingRegistry.addMapping(mapping);
			refresh();
		}
	}

	/** Creates a {@link PrefixMapping} object from an input dialog. */
	private static PrefixMapping createPrefixMapping(PrefixMappingDetailsDialog dialog) {
		return new PrefixMapping(dialog.getLocalPrefix(), dialog.getMelnevoPrefix());
	}

	/** Queries for removal of the provided mapping. */
	@Override
	protected void delete(PrefixMapping selectedElement) {
		boolean deleteConfirmed = MessageDialog.openConfirm(getShell(),
				"Delete Melnevo Mapping",
				MessageFormat.format(
						"Really delete mapping \u2018{0}\u2019 \u2192 \u2018{1}\u2019?",
						selectedElement.getLocalPrefix(),
						selectedElement.getMelnevoPrefix()));
		if (deleteConfirmed) {
			mappingRegistry.removeMapping(selectedElement);
			refresh();
		}
	}

	/**
	 * Content Provider class for the mappings to allow for binding to the
	 * {@link PrefixMappingRegistry}
	 */
	private static class PrefixMappingRegistryContentProvider implements
			IStructuredContentProvider {

		private final PrefixMappingRegistry registry;

		/** Constructor */
		public PrefixMappingRegistryContentProvider(
				PrefixMappingRegistry registry) {
			this.registry = registry;
		}

		/** {@inheritDoc} */
		@Override
		public void dispose() {
			// nothing to dispose
		}

		/** {@inheritDoc} */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// elements are always read from the registry, no need to update
			// on changes
		}

		/** {@inheritDoc} */
		@Override
		public Object[] getElements(Object inputElement) {
			return registry.getMappings().toArray();
		}
	}

	/**
	 * Label Provider class for the mapping entry to allow for proper table
	 * formatting.
	 */
	private static class PrefixMappingLabelProvider extends LabelProvider
			implements ITableLabelProvider {

		/** {@inheritDoc} */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			CCSMAssert.isInstanceOf(element, PrefixMapping.class);
			PrefixMapping prefixMapping = (PrefixMapping) element;
			switch (columnIndex) {
			case 0:
				return prefixMapping.getLocalPrefix();
			case 1:
				return prefixMapping.getMelnevoPrefix();
			default:
				CCSMAssert.fail("Column index out of bounds");
			}

			return null;
		}
	}
}
