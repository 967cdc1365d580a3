/*
 * Shows the servers held by the connection registry singleton in a four-column table and lets the
 * user add, edit and delete them through dialogs. Each of these actions changes the registry only
 * temporarily; persistTemporaryChanges writes the current set with persistServers, and
 * revertChanges brings back the stored set with restoreServers. The registry itself is the viewer
 * input: the content provider reads its servers sorted by symbolic name, and the label provider
 * fills name, URL, username and a status icon. The widget listens for server status changes from
 * construction until dispose, and refreshes on the UI thread for each change.
 */
package com.melnevo.ide.prefs;

import com.melnevo.ide.EclipseUtils;
import com.melnevo.ide.client.EMelnevoServerStatus;
import com.melnevo.ide.client.IMelnevoServerStatusChangeListener;
import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.client.MelnevoServerStatus;
import com.melnevo.ide.findings.view.FindingsMarkerView;

import java.text.MessageFormat;
import java.util.List;

import org.solmerio.ide.commons.ui.jface.CRUDListWidget;
import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableCollection;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/** List of server details. */
class ServerDetailsList extends CRUDListWidget<NamedServerDetails>
		implements IMelnevoServerStatusChangeListener {

	/** Create a new list widget in the given parent composite. */
	public ServerDetailsList(Composite parent) {
		super(parent);

		// Add columns
		addColumn("Name");
		// The column order fixes the indexes the label provider switches on: 0 name, 1 URL, 2
		// username, 3 status.
		addColumn("URL");
		addColumn("Username");
		addColumn("Status");

		setContentProvider(new MelnevoConnectionRegistryContentProvider());
		setLabelProvider(new MelnevoConnectionLabelProvider());

		// The registry must be the input, because getElements asserts its argument is a
		// MelnevoConnectionRegistry.
		setInput(getRegistry());

		// Paired with the removal in dispose, so status changes stop reaching this widget once it
		// is gone.
		MelnevoServerStatus.getInstance().addStatusChangeListener(this);
	}

	@Override
	public void dispose() {
		MelnevoServerStatus.getInstance().removeStatusChangeListener(this);
		super.dispose();
	}

	/** {@inheritDoc} */
	@Override
	protected void revertChanges() {
		getRegistry().restoreServers();
	}

	/** {@inheritDoc} */
	@Override
	protected void persistTemporaryChanges() {
		getRegistry().persistServers();
	}

	/** {@inheritDoc} */
	@Override
	protected void add() {
		NamedServerDetails server = EclipseUtils
				.openServerDetailsDialog("Add new Melnevo Server");
		// A null result is taken as a cancelled dialog, and nothing is added; otherwise the server
		// is keyed by its symbolic name.
		if (server != null) {
			getRegistry().putServerTemporarily(server.getSymbolicName(), server);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void edit(NamedServerDetails selectedElement) {
		ServerDetailsDialog dialog = new ServerDetailsDialog(getShell(),
				selectedElement.getSymbolicName(), selectedElement.getUrl(),
				selectedElement.getUsername(), selectedElement.getPassword(),
				selectedElement.isEnabled(), "Edit Melnevo Server");
		if (dialog.open() == Window.OK) {
			// The old key is removed before the put because the dialog may have renamed the
			// server; putting under the new name alone would leave the old entry in the list. With
			// an unchanged name, the remove and put just replace the entry.
			getRegistry().removeServerTemporarily(selectedElement.getSymbolicName());
			NamedServerDetails serverDetails = createServerDetailsFromDialog(dialog);
			getRegistry().putServerTemporarily(dialog.getServerName(), serverDetails);
		}
	}

	/** Create a server details from the given dialog. */
	private static NamedServerDetails createServerDetailsFromDialog(ServerDetailsDialog dialog) {
		return new NamedServerDetails(dialog.getServerName(), dialog.getServerUrl(),
				dialog.getUsername(), dialog.getPassword(), dialog.isEnabled());
	}

	/** {@inheritDoc} */
	@Override
	protected void delete(NamedServerDetails selectedElement) {
		boolean deleteConfirmed = MessageDialog.openConfirm(getShell(), "Delete Melnevo Server",
				MessageFormat.format("Really delete ‘{0}’?", selectedElement.getSymbolicName()));
		if (deleteConfirmed) {
			// Removal happens only after the user confirms, and it stays temporary until the
			// changes are persisted.
			getRegistry().removeServerTemporarily(selectedElement.getSymbolicName());
		}
	}

	/** Access the registry singleton. */
	private static MelnevoConnectionRegistry getRegistry() {
		return MelnevoConnectionRegistry.getInstance();
	}

	/** Clears the list (not removing the actual stored data). */
	protected void clear() {
		// Only the temporary state is emptied, so a later revert can restore the stored servers.
		getRegistry().removeAllServersTemporarily();
		super.refresh();
	}

	/** {@inheritDoc} */
	@Override
	public void statusChanged() {
		FindingsMarkerView.removeErrorMessage();
		// Posting with asyncExec moves the refresh onto the UI thread; the isDisposed check covers
		// a widget closed before the runnable runs.
		Display.getDefault().asyncExec(() -> {
			if (!isDisposed()) {
				refresh();
			}
		});
	}

	/** Content provider for the registry. */
	private static class MelnevoConnectionRegistryContentProvider
			implements IStructuredContentProvider {

		/** {@inheritDoc} */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// nothing to do
		}

		/** {@inheritDoc} */
		@Override
		public void dispose() {
			// nothing to do
		}

		/** {@inheritDoc} */
		@Override
		public Object[] getElements(Object inputElement) {
			CCSMAssert.isInstanceOf(inputElement, MelnevoConnectionRegistry.class);
			return getNamedServers((MelnevoConnectionRegistry) inputElement).toArray();
		}

		/**
		 * Access the named servers from the registry sorted by the symbolic
		 * name.
		 */
		@SuppressWarnings("unchecked")
		private static List<NamedServerDetails> getNamedServers(MelnevoConnectionRegistry registry) {
			UnmodifiableCollection<NamedServerDetails> namedServers = registry.getAllServers()
					.values();
			// String.compareTo sorts case-sensitively, so "Zeta" comes before "alpha" because 'Z'
			// (90) is less than 'a' (97).
			return CollectionUtils
					.sort(namedServers,
							(server1, server2) -> server1.getSymbolicName().compareTo(server2.getSymbolicName()));
		}

	}

	/** Label provider for the Melnevo connections. */
	private static class MelnevoConnectionLabelProvider extends LabelProvider
			implements ITableLabelProvider {

		/** {@inheritDoc} */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 3) {
				CCSMAssert.isInstanceOf(element, NamedServerDetails.class);
				String symbolicName = ((NamedServerDetails) element).getSymbolicName();
				EMelnevoServerStatus status = MelnevoServerStatus.getInstance()
						.getStatus(symbolicName);
				// A server with no recorded status shows the disabled icon instead of no icon.
				if (status == null) {
					return EMelnevoServerStatus.DISABLED.getIcon();
				}
				return status.getIcon();
			}
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			CCSMAssert.isInstanceOf(element, NamedServerDetails.class);
			NamedServerDetails serverDetails = (NamedServerDetails) element;

			switch (columnIndex) {
			case 0:
				return serverDetails.getSymbolicName();

			case 1:
				return serverDetails.getUrl();

			case 2:
				return serverDetails.getUsername();

			case 3:
				// the status is represented solely by the icon
				return null;

			default:
				// Only the four columns added in the constructor exist, so any other index is a
				// failed assertion, with null as the fallback.
				CCSMAssert.fail("columnIndex out of bounds!");
				return null;
			}
		}

	}

}
