/*
 * Turns a dashboard's parsed JSON settings and its content entries into a list of display rows.
 * getDisplayableItems first builds resolved copies of each entry, in which every empty style field
 * is filled from the enclosing group and then from the dashboard-level fields here. It then hands
 * those copies to one of two layouts chosen by getStyle. The grouped layout emits a header for
 * each group and packs items left to right into rows whose width percentages add up to at most
 * 100. The flat layout gives every item, group children included, a row of its own.
 */
package com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Dashboard {

    /**
     * Layout choices read from the style JSON value; getStyle maps any unrecognised value to
     * FLAT_LIST.
     */
    public enum Style {
        FLAT_LIST,
        GROUPED_LIST
    }

    /**
     * Font style values that DashboardEntry compares case-sensitively when it sets a TextView
     * typeface; any other string is ignored there.
     */
    public static final String FONT_STYLE_NORMAL = "normal";
    public static final String FONT_STYLE_BOLD = "bold";
    public static final String FONT_STYLE_ITALIC = "italic";

    @SerializedName("style")
    public String styleRaw;
    public String background_color;
    /**
     * Dashboard-wide style defaults, kept as raw JSON strings; they are copied onto entries that
     * leave the same field empty, and DashboardEntry parses them only later.
     */
    private String group_title_font_size;
    private String group_title_font_color;
    private String group_title_font_style;
    private String item_title_font_size;
    private String item_title_font_color;
    private String item_title_font_style;
    private String item_subtitle_font_size;
    private String item_subtitle_font_color;
    private String item_subtitle_font_style;
    private String item_height;
    private String item_width;
    public List<DashboardEntry> content;

    /**
     * Upper-cases styleRaw before the enum lookup, so "grouped_list" gives GROUPED_LIST; an empty
     * value, or one such as "grid" that makes valueOf throw, gives FLAT_LIST with a logged
     * warning.
     */
    public Style getStyle() {
            Style style = Style.FLAT_LIST;
        if (!TextUtils.isEmpty(styleRaw)) {
            try {
                style = Style.valueOf(styleRaw.toUpperCase());
            } catch (Throwable t) {
                Timber.w(t, "Unknown Dashboard Style");
            }
        }
        return style;
    }

    /**
     * Works on resolved copies, so the content list and its entries are left unchanged; content
     * must be non-null for the loop below.
     */
    public List<DashboardItem> getDisplayableItems() {
        List<DashboardItem>         items = new ArrayList<>();
        List<DashboardEntry>        displayEntries = new ArrayList<>();

        //  create a list of all entries to display.
        for (DashboardEntry entry : content) {
            if (entry.isGroup()) {
                displayEntries.add(createDisplayableGroup(entry));
            } else {
                displayEntries.add(createDisplayableItem(entry));
            }
        }

        //  Transform entries into List of Lists representing rows of children.
        if (getStyle() == Style.GROUPED_LIST) {
            // getStyle returns only FLAT_LIST or GROUPED_LIST, so one of these two branches always
            // replaces the initial empty list.
            items = createGroupedItems(displayEntries);
        } else if (getStyle() == Style.FLAT_LIST) {
            items = createFlatItems(displayEntries);
        }

        return items;
    }

    /**
     * Keeps at most one open row at a time. nonGroupRow collects loose items and groupRow collects
     * the children of the latest group, and each branch flushes the other's row before it starts,
     * so loose items and group children never share a row. A row is closed when the next entry's
     * width would push its total past 100: with widths 50, 30 and 40 the rows are [50, 30] and
     * then [40], since 80 + 40 = 120.
     */
    private List<DashboardItem> createGroupedItems(List<DashboardEntry> entries) {
        List<DashboardItem>     result = new ArrayList<>();
        DashboardItem groupRow;
        DashboardItem nonGroupRow;

        nonGroupRow = null;
        groupRow = null;
        for (DashboardEntry entry : entries) {
            if (entry.isGroup()) {
                //  It's a group
                if (nonGroupRow != null && nonGroupRow.entries != null
                        && nonGroupRow.entries.size() > 0) {
                    // A group boundary ends the run of loose items, so they are not merged with
                    // rows that come after the header.
                    result.add(nonGroupRow);
                    Timber.d("Adding existing non-group row");
                    nonGroupRow = null;
                }

                if (groupRow != null && groupRow.entries != null
                        && groupRow.entries.size() > 0) {
                    // Flushes children left open by an earlier group that directly precedes this
                    // one.
                    result.add(groupRow);
                    Timber.d("Adding existing group row");
                    groupRow = null;
                }

                // The header row holds only the group entry itself, and it is added even when the
                // group has no children.
                DashboardItem newHeaderRow = new DashboardItem();
                newHeaderRow.type = DashboardItem.Type.GROUP_HEADER;
                newHeaderRow.entries = new ArrayList<>();
                newHeaderRow.entries.add(entry);
                result.add(newHeaderRow);
                Timber.d("Adding header: " + entry.title);

                // Expects items to be non-null for a group. createDisplayableGroup sets an empty
                // list when the source has none.
                if (entry.items.size() > 0) {
                    for (DashboardEntry i : entry.items) {
                        if (groupRow == null) {
                            groupRow = new DashboardItem();
                            groupRow.type = DashboardItem.Type.GROUP_ROW;
                            groupRow.entries = new ArrayList<>();
                            Timber.d("Creating group row");
                        }
                        // getWidth caps widths at 100, so this test is never true for an empty row
                        // and no empty row is added here; after an entry of width 100, any next
                        // entry of positive width starts a new row.
                        if (groupRow.getTotalWidth() + i.getWidth() > 100f) {
                            result.add(groupRow);
                            groupRow = new DashboardItem();
                            groupRow.type = DashboardItem.Type.GROUP_ROW;
                            groupRow.entries = new ArrayList<>();
                            Timber.d("Saving group row and creating new group row");
                        }
                        groupRow.entries.add(i);
                        Timber.d("Adding item to group row: " + i.title);
                    }
                }
            } else {
                //  It's an item
                if (groupRow != null && groupRow.entries != null
                        && groupRow.entries.size() > 0) {
                    // Loose items that follow a group start a fresh row instead of joining the
                    // group's last row.
                    result.add(groupRow);
                    Timber.d("Adding existing group row");
                    groupRow = null;
                }

                if (nonGroupRow == null) {
                    nonGroupRow = new DashboardItem();
                    // Loose-item rows are also typed GROUP_ROW, so DashboardItem sizes them by
                    // their tallest entry, like group rows.
                    nonGroupRow.type = DashboardItem.Type.GROUP_ROW;
                    nonGroupRow.entries = new ArrayList<>();
                    Timber.d("Creating non-group row");
                }

                if (nonGroupRow.getTotalWidth() + entry.getWidth() > 100f) {
                    result.add(nonGroupRow);
                    nonGroupRow = new DashboardItem();
                    nonGroupRow.type = DashboardItem.Type.GROUP_ROW;
                    nonGroupRow.entries = new ArrayList<>();
                    Timber.d("Saving non-group row and creating new non-group row");
                }

                nonGroupRow.entries.add(entry);
                Timber.d("Adding item to non-group row: " + entry.title);
            }
        }

        //  Did we end on a non-group row or group row?
        if (nonGroupRow != null && nonGroupRow.entries != null
                && nonGroupRow.entries.size() > 0) {
            // Because each branch flushes the other's row, at most one of these two final checks
            // finds a non-empty row.
            Timber.d("Adding final non-group row");
            result.add(nonGroupRow);
        }
        if (groupRow != null && groupRow.entries != null
                && groupRow.entries.size() > 0) {
            Timber.d("Adding final group row");
            result.add(groupRow);
        }

        return result;
    }

    /**
     * Drops group headers: each child of a group, and each loose item, becomes its own FLAT row in
     * the original order. Group items are non-null here because createDisplayableGroup always sets
     * them.
     */
    private List<DashboardItem> createFlatItems(List<DashboardEntry> entries) {
        List<DashboardItem>     result = new ArrayList<>();

        for (DashboardEntry entry : entries) {
            if (entry.isGroup()) {
                //  Add each item
                for (DashboardEntry i : entry.items) {
                    result.add(createFlatItem(i));
                }
            } else {
                result.add(createFlatItem(entry));
            }
        }

        return result;
    }

    /**
     * Wraps one entry in a FLAT row; DashboardItem sizes FLAT rows by the height of this first
     * entry.
     */
    private DashboardItem createFlatItem(DashboardEntry entry) {
        DashboardItem result = new DashboardItem();
        result.type = DashboardItem.Type.FLAT;
        result.entries = new ArrayList<>();
        result.entries.add(entry);
        return result;
    }

    /**
     * Only type, title and style fields are copied for a group. The style fields must be resolved
     * on result before the children are built, because each child falls back on result rather than
     * on the raw group. So a dashboard background "#FFFFFF", an empty group background and an
     * empty child background all end up as "#FFFFFF".
     */
    private DashboardEntry createDisplayableGroup(DashboardEntry entry) {

        DashboardEntry result = new DashboardEntry();

        result.type = entry.type;
        result.title = entry.title;

        //  Use values from group, falling back on Dashboard defaults
        result.background_color = TextUtils.isEmpty(entry.background_color) ? this.background_color : entry.background_color;
        result.group_title_font_size = TextUtils.isEmpty(entry.group_title_font_size) ? this.group_title_font_size : entry.group_title_font_size;
        result.group_title_font_color = TextUtils.isEmpty(entry.group_title_font_color) ? this.group_title_font_color : entry.group_title_font_color;
        result.group_title_font_style = TextUtils.isEmpty(entry.group_title_font_style) ? this.group_title_font_style : entry.group_title_font_style;
        result.item_title_font_size = TextUtils.isEmpty(entry.item_title_font_size) ? this.item_title_font_size : entry.item_title_font_size;
        result.item_title_font_color = TextUtils.isEmpty(entry.item_title_font_color) ? this.item_title_font_color : entry.item_title_font_color;
        result.item_title_font_style = TextUtils.isEmpty(entry.item_title_font_style) ? this.item_title_font_style : entry.item_title_font_style;
        result.item_subtitle_font_size = TextUtils.isEmpty(entry.item_subtitle_font_size) ? this.item_subtitle_font_size : entry.item_subtitle_font_size;
        result.item_subtitle_font_color = TextUtils.isEmpty(entry.item_subtitle_font_color) ? this.item_subtitle_font_color : entry.item_subtitle_font_color;
        result.item_subtitle_font_style = TextUtils.isEmpty(entry.item_subtitle_font_style) ? this.item_subtitle_font_style : entry.item_subtitle_font_style;
        result.item_height = TextUtils.isEmpty(entry.item_height) ? this.item_height : entry.item_height;
        result.item_width = TextUtils.isEmpty(entry.item_width) ? this.item_width : entry.item_width;

        // Gives a group with no items an empty list, which createGroupedItems and createFlatItems
        // depend on.
        result.items = new ArrayList<>();
        if (entry.items != null) {
            List<DashboardEntry> items = new ArrayList<>();
            for (DashboardEntry child : entry.items) {
                items.add(createDisplayableItem(child, result));
            }
            result.items = items;
        }

        return result;
    }

    /**
     * Resolves a direct child of a group: empty fields take the group's already-resolved values,
     * which already hold the dashboard defaults, giving item, then group, then dashboard
     * precedence. The group_title fields are not copied to items.
     */
    private DashboardEntry createDisplayableItem(DashboardEntry entry, DashboardEntry group) {
        DashboardEntry result = new DashboardEntry();

        result.type = entry.type;
        result.title = entry.title;
        result.subtitle = entry.subtitle;
        result.image_url = entry.image_url;
        result.module_id = entry.module_id;
        result.record_id = entry.record_id;
        result.database_name = entry.database_name;
        result.icon_type = entry.icon_type;
        result.icon_url = entry.icon_url;

        //  Use values from item, falling back on group then Dashboard defaults
        result.background_color = TextUtils.isEmpty(entry.background_color) ? group.background_color : entry.background_color;
        result.item_title_font_size = TextUtils.isEmpty(entry.item_title_font_size) ? group.item_title_font_size : entry.item_title_font_size;
        result.item_title_font_color = TextUtils.isEmpty(entry.item_title_font_color) ? group.item_title_font_color : entry.item_title_font_color;
        result.item_title_font_style = TextUtils.isEmpty(entry.item_title_font_style) ? group.item_title_font_style : entry.item_title_font_style;
        result.item_subtitle_font_size = TextUtils.isEmpty(entry.item_subtitle_font_size) ? group.item_subtitle_font_size : entry.item_subtitle_font_size;
        result.item_subtitle_font_color = TextUtils.isEmpty(entry.item_subtitle_font_color) ? group.item_subtitle_font_color : entry.item_subtitle_font_color;
        result.item_subtitle_font_style = TextUtils.isEmpty(entry.item_subtitle_font_style) ? group.item_subtitle_font_style : entry.item_subtitle_font_style;
        result.item_height = TextUtils.isEmpty(entry.item_height) ? group.item_height : entry.item_height;
        result.item_width = TextUtils.isEmpty(entry.item_width) ? group.item_width : entry.item_width;

        // Deeper children go through the one-argument overload, so they fall back on dashboard
        // defaults and not on this item or its group. items stays null when the source has none.
        if (entry.items != null) {
            List<DashboardEntry> items = new ArrayList<>();
            for (DashboardEntry child : entry.items) {
                items.add(createDisplayableItem(child));
            }
            result.items = items;
        }

        return result;
    }

    /**
     * Resolves a loose top-level item, or a nested child, against dashboard defaults only; like
     * the group-child version, it recurses into any children and leaves items null when the source
     * has none.
     */
    private DashboardEntry createDisplayableItem(DashboardEntry entry) {
        DashboardEntry result = new DashboardEntry();

        result.type = entry.type;
        result.title = entry.title;
        result.subtitle = entry.subtitle;
        result.image_url = entry.image_url;
        result.module_id = entry.module_id;
        result.record_id = entry.record_id;
        result.database_name = entry.database_name;
        result.icon_type = entry.icon_type;
        result.icon_url = entry.icon_url;

        //  Use values from item, falling back on Dashboard defaults
        result.background_color = TextUtils.isEmpty(entry.background_color) ? this.background_color : entry.background_color;
        result.item_title_font_size = TextUtils.isEmpty(entry.item_title_font_size) ? this.item_title_font_size : entry.item_title_font_size;
        result.item_title_font_color = TextUtils.isEmpty(entry.item_title_font_color) ? this.item_title_font_color : entry.item_title_font_color;
        result.item_title_font_style = TextUtils.isEmpty(entry.item_title_font_style) ? this.item_title_font_style : entry.item_title_font_style;
        result.item_subtitle_font_size = TextUtils.isEmpty(entry.item_subtitle_font_size) ? this.item_subtitle_font_size : entry.item_subtitle_font_size;
        result.item_subtitle_font_color = TextUtils.isEmpty(entry.item_subtitle_font_color) ? this.item_subtitle_font_color : entry.item_subtitle_font_color;
        result.item_subtitle_font_style = TextUtils.isEmpty(entry.item_subtitle_font_style) ? this.item_subtitle_font_style : entry.item_subtitle_font_style;
        result.item_height = TextUtils.isEmpty(entry.item_height) ? this.item_height : entry.item_height;
        result.item_width = TextUtils.isEmpty(entry.item_width) ? this.item_width : entry.item_width;

        if (entry.items != null) {
            List<DashboardEntry> items = new ArrayList<>();
            for (DashboardEntry child : entry.items) {
                items.add(createDisplayableItem(child));
            }
            result.items = items;
        }

        return result;
    }
}
