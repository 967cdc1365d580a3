package org.solmerio.ide.commons.ui.clone;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** This represents an input for {@link ClonePairEditor}. */
public class CloneCompareInput implements IEditorInput {

	/** The data of the left clone. */
	private final CloneDataBase leftCloneData;

	/** The data of the right clone. */
	private final CloneDataBase rightCloneData;

	/** Constructor. */
	public CloneCompareInput(CloneDataBase leftCloneData, CloneDataBase rightCloneData) {
		this.leftCloneData = leftCloneData;
		this.rightCloneData = rightCloneData;
	}

	/** {@inheritDoc} */
	@Override
	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently opened list.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "Compare " + leftCloneData.getUniformPath() + "/" + rightCloneData.getUniformPath();
	}

	/** {@inheritDoc} */
	@Override
	public IPersistableElement getPersistable() {
		// With no persistable element, an open clone pair editor is not restored when the
		// workbench restarts.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getToolTipText() {
		return getName();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Two inputs are equal if they refer to the identical left and right clone
	 * data.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CloneCompareInput)) {
			return false;
		}

		CloneCompareInput other = (CloneCompareInput) obj;
		// References are compared, not equals. An open editor matches only if it was given the
		// very same two data objects.
		if (other.leftCloneData != leftCloneData || other.rightCloneData != rightCloneData) {
			return false;
		}
		return true;
	}

	/** Consistent with {@link #equals(Object)}. */
	@Override
	public int hashCode() {
		// Identity hashes match the reference comparison in equals. XOR means a swapped pair
		// hashes the same, but equals still tells the two apart.
		return System.identityHashCode(leftCloneData) ^ System.identityHashCode(rightCloneData);
	}

	/** Returns the left clone. */
	public CloneDataBase getLeftCloneData() {
		return leftCloneData;
	}

	/** Returns the right clone. */
	public CloneDataBase getRightCloneData() {
		return rightCloneData;
	}
}
