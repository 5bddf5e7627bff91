package ixmetec.chronicbrowser.textviewerwindows;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The option menu of a quick text or a chronology card: show the entity in another view (its
 * text, the timeline, or the map for an event with a place in a version with maps).
 */
public final class QuickTextViewerHelper {

    private QuickTextViewerHelper() {
    }

    /** The listener for the options view; viewType is the view the menu is shown in (it is left out). */
    public static View.OnClickListener getOptionMenuView(Context context, VersionService versionService, View viewOptions,
                                                         HistoryEntity historyEntity, ViewType viewType, AppProperties appProperties) {
        return view -> {
            PopupMenu popupMenu = new PopupMenu(context, viewOptions);
            String language = appProperties.getAppLanguage();
            if (viewType != ViewType.TEXTVIEWER)
                popupMenu.getMenu().add(0, ViewType.TEXTVIEWER.ordinal(), 0, ResourceHelper.getStringResourceByName(context, "tab_text_" + language));
            if (viewType != ViewType.TIMELINE && HistoryEntityType.isEvent(historyEntity))
                popupMenu.getMenu().add(0, ViewType.TIMELINE.ordinal(), 1, ResourceHelper.getStringResourceByName(context, "tab_timeline_" + language));
            if (viewType != ViewType.WORLDMAP && VersionService.hasMap() && historyEntity instanceof Event && ((Event) historyEntity).hasLocation())
                popupMenu.getMenu().add(0, ViewType.WORLDMAP.ordinal(), 2, ResourceHelper.getStringResourceByName(context, "tab_worldmap_" + language));
            popupMenu.setOnMenuItemClickListener(item -> {
                InteractActivityNew interactActivity = (InteractActivityNew) context;
                interactActivity.setCurrentHistoryEntity(historyEntity);
                if (item.getItemId() == ViewType.TEXTVIEWER.ordinal())
                    interactActivity.showCurrentSelectedEntityInTextviewer();
                else
                    interactActivity.switchTo(ViewType.values()[item.getItemId()]);
                return true;
            });
            popupMenu.show();
        };
    }
}
