/*
 * Plain, non-persisted tree node for an entity, with its children nested as a list.
 * getEntityForDatabaseName searches the tree depth-first, in pre-order, for the node with a
 * matching database name.
 */
package com.zenrera.soda.data.model.entity;

import java.util.List;

public class Entity {
    public List<Entity> children;
    public String database_name;
    public int id;
    public String name;
    public int parent_id;

    public Entity(int id, int parent_id, String name, String database_name, List<Entity> children) {
        this.id = id;
        this.parent_id = parent_id;
        this.name = name;
        this.database_name = database_name;
        this.children = children;
    }

    /** Depth-first search of this entity and its descendants. */
    public Entity getEntityForDatabaseName(String databaseName) {
        // The match is exact and case-sensitive. A node whose database_name is null never matches,
        // so a null argument finds nothing anywhere in the tree.
        if (this.database_name != null && this.database_name.equals(databaseName)) {
            return this;
        }
        if (this.children != null) {
            Entity entityForDatabaseName;
            for (Entity child : this.children) {
                entityForDatabaseName = child.getEntityForDatabaseName(databaseName);
                // The first match in child order wins, so a name that appears twice resolves to
                // the earlier node in pre-order.
                if (entityForDatabaseName != null) {
                    return entityForDatabaseName;
                }
            }
        }
        return null;
    }
}
