package org.solmerio.ide.commons.ui.clone;

import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.TokenEquator;

import java.util.List;
import java.util.Set;

import org.solmerio.ide.commons.ui.editor.ReadonlyEditorBase;
import org.solmerio.ide.commons.ui.swt.FormLayoutUtils;
import org.solmerio.ide.commons.ui.swt.SWTUtils;
import org.solmerio.lib.commons.algo.Diff;
import org.solmerio.lib.commons.collections.IdentityHashSet;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

/**
 * This editor shows two clones side-by-side. Differences are highlighted and the clones are marked by lines above and below.
 */
public class ClonePairEditor extends ReadonlyEditorBase {

	/** ID of this part. */
	public static final String ID = ClonePairEditor.class.getName();

	/** {@link EditorErrorHandler} instance for error display. */
	private final EditorErrorHandler errorHandler = new EditorErrorHandler();

	/** The clones to compare. */
	private CloneDataBase leftCloneData;
	private CloneDataBase rightCloneData;

	/** Contains all tokens unique to one version of the clone. */
	private Set<IToken> uniqueTokens;

	/** The main UI container */
	private Composite container;

	/** The left text compare widget. */
	private StyledText leftText;

	/** The right text compare widget. */
	private StyledText rightText;

	/** {@inheritDoc} */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		// Site and input are stored before validation, so the part is initialized even for an
		// invalid input.
		setInput(input);
		setSite(site);

		if (!(input instanceof CloneCompareInput)) {
			// No exception is thrown here. The clone fields stay null and createPartControl shows
			// this message instead.
			errorHandler.setErrorMessage("Invalid editor input.", "This editor only works with " + CloneCompareInput.class + " but was called with " + input.getClass());
			return;
		}

		CloneCompareInput cloneInput = (CloneCompareInput) input;
		leftCloneData = cloneInput.getLeftCloneData();
		rightCloneData = cloneInput.getRightCloneData();

		// One set serves both texts, because it holds the differing tokens of both sides.
		uniqueTokens = computeUniqueCloneTokens(leftCloneData.getCloneTokens(), rightCloneData.getCloneTokens());
	}

	/**
	 * Computes the unique clone tokens in two versions of one clone.
	 * 
	 * @return a set of {@link IToken} objects that are unique to one version.
	 */
	private static Set<IToken> computeUniqueCloneTokens(List<IToken> leftCloneTokens, List<IToken> rightCloneTokens) {
		// TokenEquator decides which tokens match, and the delta lists the unmatched ones from
		// either side.
		Diff.Delta<IToken> delta = Diff.computeDelta(leftCloneTokens, rightCloneTokens, TokenEquator.INSTANCE);

		// This is an identity set, so only the exact token objects from the delta are highlighted,
		// not other tokens that compare equal.
		Set<IToken> uniqueTokens = new IdentityHashSet<IToken>();
		for (int i = 0; i < delta.getSize(); i++) {
			uniqueTokens.add(delta.getT(i));
		}
		return uniqueTokens;
	}

	/** {@inheritDoc} */
	@Override
	public void createPartControl(Composite parent) {
		// Returns before any field set in init is used, since those stay null on invalid input.
		if (errorHandler.displayErrorPage(parent)) {
			return;
		}

		parent.setLayout(new FillLayout());
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		leftText = createCloneText(container, leftCloneData, uniqueTokens);
		CloneCompareIndicator compareIndicator = new CloneCompareIndicator(container, SWT.NONE, leftCloneData, rightCloneData);
		rightText = createCloneText(container, rightCloneData, uniqueTokens);

		compareIndicator.setLeftText(leftText);
		compareIndicator.setRightText(rightText);

		// The text parents are laid out, not the texts, because each text sits in its own
		// composite beneath a label.
		FormLayoutUtils.layoutHorizontallyWithSeparatorControl(leftText.getParent(), compareIndicator, rightText.getParent(), 20);
		// Runs after createCloneText has filled both texts, since jumping to the clone positions
		// by line.
		ClonePairScrollModel.setupScrollModel(leftText, rightText, leftCloneData, rightCloneData);

		// The indicator depends on the visible area of both texts, so it must redraw on scrolling
		// and resizing of either side.
		setupRedrawListeners(compareIndicator);
	}

	/** Adds a redraw listener for our compare indicator. */
	private void setupRedrawListeners(final Control compareIndicator) {
		leftText.getVerticalBar().addSelectionListener(new SelectionAdapter() {
			/** Redraws on scroll. */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Redraw on scroll
				compareIndicator.redraw();
			}
		});
		rightText.getVerticalBar().addSelectionListener(new SelectionAdapter() {
			/** Redraws on scroll. */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Redraw on scroll
				compareIndicator.redraw();
			}
		});

		// Resizing changes which lines are visible, and so what the indicator must show.
		leftText.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				compareIndicator.redraw();
			}
		});
		rightText.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				compareIndicator.redraw();
			}
		});
	}

	/** Creates a {@link StyledText} for one version. */
	private static StyledText createCloneText(Composite parent, CloneDataBase cloneData, Set<IToken> unique) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		createLabel(composite, cloneData);

		StyledText text = new StyledText(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		// The bars are repainted on every paint of the text, so they follow scrolling without
		// extra listeners.
		text.addPaintListener(new CloneBarPainter(cloneData, text));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(text);

		// This also sets the text content, not only its styles.
		CloneStyleProvider.setStyledText(cloneData, unique, text);
		return text;
	}

	/**
	 * Creates the label for the headline of one side.
	 */
	private static void createLabel(Composite parent, CloneDataBase cloneData) {
		boolean isNotNormal = false;

		// The label shows only the last path segment, and the full path goes to the tooltip.
		String label = StringUtils.getLastPart(cloneData.getUniformPath(), '/');
		// Modified takes precedence: a modified context with empty content is labelled modified,
		// not missing.
		if (cloneData.isModified()) {
			label = "[Modified] " + label;
			isNotNormal = true;
		} else if (StringUtils.isEmpty(cloneData.getFileContent())) {
			label = "[Missing] " + label;
			isNotNormal = true;
		}

		Label clabel = SWTUtils.createLabel(parent, label);
		clabel.setToolTipText(cloneData.getUniformPath());

		if (isNotNormal) {
			clabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setFocus() {
		// The error page of an invalid input has no container.
		if (container != null) {
			container.setFocus();
		}
	}
}
