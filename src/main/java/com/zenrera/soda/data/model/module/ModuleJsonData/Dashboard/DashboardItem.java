/*
 * One display row built by Dashboard; it holds the resolved entries it shows and reports its pixel
 * height and its total width percentage.
 */
package com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard;

import java.util.List;

public class DashboardItem {

    public enum Type {
        FLAT,
        GROUP_HEADER,
        GROUP_ROW
    }

    public Type                     type = Type.FLAT;
    public List<DashboardEntry>     entries;

    /**
     * GROUP_HEADER rows and rows with no entries return 0. FLAT uses its first entry's height and
     * GROUP_ROW its tallest, so heights of 20 and 30 in a 1000-pixel container give 300.
     */
    public int getHeightInPixels(int containerHeight) {
        float   maxHeight = 0;

        if (entries.size() > 0) {
            if (type == Type.FLAT) {
                maxHeight = entries.get(0).getHeight();
            }

            if (type == Type.GROUP_ROW) {
                for (DashboardEntry entry : entries) {
                    if (entry.getHeight() > maxHeight) {
                        maxHeight = entry.getHeight();
                    }
                }
            }
        }

        return (int)((maxHeight * (float)containerHeight / 100f) + 0.5);
    }

    /**
     * Sums the entry width percentages; Dashboard compares this sum against 100 when packing rows,
     * and entries must be non-null.
     */
    public float getTotalWidth() {
        float   width = 0f;
        for (DashboardEntry item : entries) {
            width += item.getWidth();
        }
        return width;
    }
}
