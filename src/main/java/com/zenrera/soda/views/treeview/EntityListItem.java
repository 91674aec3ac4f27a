package com.zenrera.soda.views.treeview;

import com.zenrera.soda.data.model.entity.Entity;

/**
 * One row of the flattened entity tree: the entity and its depth in the tree (0 for a top-level
 * entity), which EntityTreeAdapter turns into the row's indent.
 */
public class EntityListItem {
    /**
     * Both fields are final and set once in the constructor, so an item keeps its depth and entity
     * for its whole life.
     */
    private final int mLevel;
    private final Entity mEntity;

    public EntityListItem(int level, Entity entity) {
        mLevel = level;
        mEntity = entity;
    }

    public int getLevel() {
        return mLevel;
    }

    public Entity getEntity() {
        return mEntity;
    }
}
