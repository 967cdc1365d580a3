package com.melnevo.ide.eclipse.addon;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.osgi.service.event.Event;

/**
 * Keeps selection of {@link MItem} in sync with arbitrary state backed by
 * {@link #getSelection(String)} and provides convenient extension points.
 */
public abstract class ItemSelectionSynchronizationAddonBase implements PropertyChangeListener {

    private EModelService modelService;
    private MApplication application;

    private final List<String> tags;

    public ItemSelectionSynchronizationAddonBase(String... tags) {
        this.tags = new ArrayList<>(Arrays.asList(tags));
    }

    @PostConstruct
    public void injectUiModel(EModelService modelService, MApplication application) {
        this.modelService = modelService;
        this.application = application;
    }

    @Inject
    @Optional
    public void applicationStartupComplete(
            @EventTopic("org/eclipse/e4/ui/LifeCycle/appStartupComplete") Event event) {
        // Initialize items selection state.
        // The back end here is the application, but no active part is set
        synchronizeSelections(application, tags, EModelService.ANYWHERE | EModelService.IN_MAIN_MENU | EModelService.IN_PART);
    }

    @Inject
    @Optional
    public void partActivated(@EventTopic("org/eclipse/e4/ui/LifeCycle/activate") Event event) {
        MPart part = (MPart) event.getProperty("ChangedElement");
        // Search flags restricted to the part itself
        synchronizeSelections(part, tags, EModelService.IN_PART);
    }

    protected void synchronizeSelections(List<String> tags) {
        synchronizeSelections(application, tags, EModelService.ANYWHERE | EModelService.IN_MAIN_MENU | EModelService.IN_PART);
    }

    /**
     * Retrieves {@link MItem} from the given <i>searchScope</i> using the EModelService {@link #modelService}
     */
    @SuppressWarnings("restriction")
    private void synchronizeSelections(MUIElement searchScope, List<String> tags, int searchFlags) {
        List<MItem> items =
                modelService.findElements(searchScope, null, MItem.class, tags, searchFlags);

        for (MItem item : items) {
            for (String tag : tags) {
                if (item.getTags().contains(tag)) {
                    item.setSelected(getSelection(tag));
                }
            }
        }
    }

    /**
     * @param tag for which to get selection
     * @return whether the item for the given key should be selected
     * @throws IllegalArgumentException if there is no known item for the given key.
     */
    protected abstract boolean getSelection(String tag);
}
