package org.solmerio.ide.commons.annotations;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.solmerio.ide.commons.ui.editor.EditorUtils;

/**
 * Attaches an annotation model of its own to every text editor of the workbench while its annotations are visible:
 * to the open editors and to those opened later. Editors of workspace files get the model of
 * {@link #getAnnotationModel(IDocument, IFile, AnnotatorBase)}; others are passed to
 * {@link #annotateToadEditor(IWorkbenchPart, ITextEditor, IDocumentProvider)}. Must be created on the UI thread.
 */
public abstract class AnnotatorBase {

	/** The workbench whose editors are annotated. */
	private final IWorkbench workbench;

	/** Whether the annotations are shown. */
	private boolean annotationsVisible;

	/** Annotates editors when they are opened. */
	private final IPartListener2 partListener = new IPartListener2() {
		/** Annotates the opened editor. */
		@Override
		public void partOpened(IWorkbenchPartReference partReference) {
			IWorkbenchPart part = partReference.getPart(false);
			if (annotationsVisible && part instanceof ITextEditor) {
				annotate(part, (ITextEditor) part);
			}
		}
	};

	/** Creates the annotator, listens to the editors of all windows and annotates them if the annotations are shown. */
	public AnnotatorBase(IWorkbench workbench, boolean showAnnotations) {
		this.workbench = workbench;
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			window.getPartService().addPartListener(partListener);
		}
		workbench.addWindowListener(new IWindowListener() {
			/** Listens to the editors of a new window. */
			@Override
			public void windowOpened(IWorkbenchWindow window) {
				window.getPartService().addPartListener(partListener);
			}

			/** Nothing to do. */
			@Override
			public void windowActivated(IWorkbenchWindow window) {
				// only openings matter
			}

			/** Nothing to do. */
			@Override
			public void windowDeactivated(IWorkbenchWindow window) {
				// only openings matter
			}

			/** Nothing to do: the window's part service goes with it. */
			@Override
			public void windowClosed(IWorkbenchWindow window) {
				// only openings matter
			}
		});
		setAnnotationsVisible(showAnnotations);
	}

	/** Annotates an editor that does not show a workspace file. */
	protected abstract void annotateToadEditor(IWorkbenchPart part, ITextEditor editor,
			IDocumentProvider documentProvider);

	/** Creates the annotation model for the document of a file. */
	protected abstract AnnotationModelBase getAnnotationModel(IDocument document, IFile file,
			AnnotatorBase annotator);

	/** Shows the annotations in all open text editors (computing them anew) or removes them. */
	public void setAnnotationsVisible(boolean visible) {
		annotationsVisible = visible;
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					IWorkbenchPart part = reference.getPart(false);
					if (part instanceof ITextEditor) {
						ITextEditor editor = (ITextEditor) part;
						detach(editor);
						if (visible) {
							annotate(part, editor);
						}
					}
				}
			}
		}
	}

	/** Attaches a new model to the editor and lets it compute its annotations. */
	private void annotate(IWorkbenchPart part, ITextEditor editor) {
		IDocumentProvider documentProvider = editor.getDocumentProvider();
		IFile file = EditorUtils.getEditorFile(editor);
		if (file == null) {
			annotateToadEditor(part, editor, documentProvider);
			return;
		}
		IAnnotationModel editorModel = documentProvider.getAnnotationModel(editor.getEditorInput());
		if (!(editorModel instanceof IAnnotationModelExtension)) {
			return;
		}
		IDocument document = documentProvider.getDocument(editor.getEditorInput());
		AnnotationModelBase model = getAnnotationModel(document, file, this);
		((IAnnotationModelExtension) editorModel).addAnnotationModel(this, model);
		model.updateAnnotations();
	}

	/** Clears (so its annotations go at once) and removes this annotator's model from the editor, if one is attached. */
	private void detach(ITextEditor editor) {
		IDocumentProvider documentProvider = editor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}
		IAnnotationModel editorModel = documentProvider.getAnnotationModel(editor.getEditorInput());
		if (editorModel instanceof IAnnotationModelExtension) {
			IAnnotationModel model = ((IAnnotationModelExtension) editorModel).getAnnotationModel(this);
			if (model instanceof AnnotationModelBase) {
				((AnnotationModelBase) model).clearAnnotations();
			}
			((IAnnotationModelExtension) editorModel).removeAnnotationModel(this);
		}
	}
}
