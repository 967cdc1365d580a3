package com.melnevo.ide.eclipse.util.viewers;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 * A styled label provider that delegates to the specified
 * {@link IStyledLabelProvider} for providing styled strings. As an
 * {@link ILabelProvider}, it provides the plain text of the styled string.
 */
public class DelegatingStyledCellLabelProvider extends org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider
		implements ILabelProvider {

	/**
	 * Create a new styled label provider.
	 *
	 * @param labelProvider the label provider to delegate to
	 */
	public DelegatingStyledCellLabelProvider(IStyledLabelProvider labelProvider) {
		super(labelProvider);
	}

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}
}
