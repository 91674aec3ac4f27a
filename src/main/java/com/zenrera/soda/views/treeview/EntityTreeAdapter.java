/*
 * Flattens a tree of entities into a depth-tagged list and shows it in a RecyclerView as indented,
 * checkable rows, with an optional header row on top. generateEntityListItems walks each top-level
 * entity depth-first, adding a parent before its children and giving each child a level one
 * higher. The adapter runs in one of two modes fixed at construction. In single-select mode it
 * tracks one target id and name. In multi-select mode it tracks a set of ids. Row clicks change
 * that state, refresh the affected rows and then call the update listener. Whenever header text is
 * non-empty, getItemCount, getItemViewType and onBindViewHolder all shift positions by one.
 */
package com.zenrera.soda.views.treeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.entity.Entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EntityTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Pre-order flattening. For example, A with children B and C, where B has child D, yields
     * A(0), B(1), D(2), C(1). An empty input list gives an empty result.
     */
    public static List<EntityListItem> generateEntityListItems(final List<Entity> entities) {
        final List<EntityListItem> entityListItems = new ArrayList<>();
        for (final Entity topLevelEntity : entities) {
            generateEntityListItems(0, topLevelEntity, entityListItems);
        }
        return entityListItems;
    }

    /**
     * Recursion depth equals tree depth. A null or empty children list ends the branch, so leaves
     * need no children list.
     */
    private static void generateEntityListItems(int level, final Entity entity, final List<EntityListItem> entityListItems) {
        entityListItems.add(new EntityListItem(level, entity));
        if (entity.children != null && entity.children.size() > 0) {
            final int newLevel = level + 1;
            for (final Entity childEntity : entity.children) {
                generateEntityListItems(newLevel, childEntity, entityListItems);
            }
        }
    }

    /**
     * Fired after a click has changed the selection and the adapter has already been notified, so
     * listeners can read the getters.
     */
    public interface OnEntityTreeUpdateListener {
        void onEntityTreeUpdated();
    }

    /**
     * Holder for the header row. Its text view receives mHeaderText on bind.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView mTv;

        public HeaderViewHolder(View v) {
            super(v);
            mTv = (TextView) v.findViewById(R.id.text);
        }
    }

    /**
     * Multi-select rows use the theme's multiple-choice indicator as their check mark.
     */
    private static class MultiSelectEntityViewHolder extends EntityViewHolder {

        MultiSelectEntityViewHolder(View v) {
            super(v);
            checkedTextView.setCheckMarkDrawable(getIndicatorResId(v.getContext(), android.R.attr.listChoiceIndicatorMultiple));
        }

    }

    /**
     * Single-select rows use the theme's single-choice indicator instead.
     */
    private static class SingleSelectEntityViewHolder extends EntityViewHolder {

        SingleSelectEntityViewHolder(View v) {
            super(v);
            checkedTextView.setCheckMarkDrawable(getIndicatorResId(v.getContext(), android.R.attr.listChoiceIndicatorSingle));
        }
    }

    /**
     * Shared row views. The root is the click target, indentView's width encodes depth, and
     * checkedTextView shows the name and check state.
     */
    abstract static class EntityViewHolder extends RecyclerView.ViewHolder {

        ViewGroup parentView;
        View indentView;
        CheckedTextView checkedTextView;

        EntityViewHolder(View v) {
            super(v);
            parentView = (ViewGroup) v;
            indentView = v.findViewById(R.id.indent);
            checkedTextView = (CheckedTextView) v.findViewById(R.id.checkbox);
        }

        /**
         * Resolves a theme attribute, following references to the final resource, and returns its
         * resource id. If the theme lacks the attribute, outValue is left untouched and its
         * default resourceId of 0 is returned.
         */
        protected static int getIndicatorResId(final Context context, final int attrId) {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(attrId, outValue, true);
            return outValue.resourceId;
        }
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Decides both which holder class onCreateViewHolder builds and how clicks update the
     * selection.
     */
    private boolean mSingleSelect;

    private List<EntityListItem> mEntities;

    /**
     * Single-select state. In multi-select mode this id still marks one row as fixed: checked and
     * disabled.
     */
    private String mSelectedTargetId;
    private String mSelectedTargetName;
    /**
     * The set passed in is kept by reference, so clicks add to and remove from the caller's set
     * directly.
     */
    private Set<String> mSelectedEntityIds;

    /**
     * Null or empty means no header row at all.
     */
    private String mHeaderText;

    private OnEntityTreeUpdateListener mOnEntityTreeUpdateListener;

    public EntityTreeAdapter(List<EntityListItem> entities, boolean isSingleSelect, String
            selectedTargetId, String selectedTargetName, OnEntityTreeUpdateListener listener) {
        // Starts the multi-select state with an empty, adapter-owned set.
        this(entities, isSingleSelect, selectedTargetId, selectedTargetName, new HashSet<String>(),
                listener);
    }

    public EntityTreeAdapter(List<EntityListItem> entities, boolean isSingleSelect, String
            selectedTargetId, String selectedTargetName, Set<String>
            selectedNotificationEntityIds, OnEntityTreeUpdateListener listener) {
        mEntities = entities;
        mSingleSelect = isSingleSelect;
        mSelectedTargetId = selectedTargetId;
        mSelectedTargetName = selectedTargetName;
        mSelectedEntityIds = selectedNotificationEntityIds;
        mOnEntityTreeUpdateListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, so the header holder is only created for position 0
        // when header text is set.
        if (viewType == TYPE_HEADER) {
            final View view = inflater.inflate(R.layout.item_select_header, parent, false);
            return new HeaderViewHolder(view);
        }
        // Both branches inflate the same layout. Only the holder class, and therefore the
        // check-mark drawable, differs.
        if (mSingleSelect) {
            final View view = inflater.inflate(R.layout.item_select_entity, parent, false);
            return new SingleSelectEntityViewHolder(view);
        }
        final View view = inflater.inflate(R.layout.item_select_entity, parent, false);
        return new MultiSelectEntityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EntityViewHolder) {
            final EntityViewHolder entityViewHolder = (EntityViewHolder) holder;

            // Adjust position to include header.
            if (!TextUtils.isEmpty(mHeaderText)) {
                // Converts adapter position to list index. With a header, adapter position 3 maps
                // to mEntities index 2.
                position = position - 1;
            }

            final EntityListItem entityListItem = mEntities.get(position);
            final String databaseName = entityListItem.getEntity().database_name;
            final String entityName = entityListItem.getEntity().name;

            // Define item layout.
            final float dip = entityViewHolder.indentView.getResources().getDisplayMetrics()
                    .density;
            // Indent in pixels is level times the dimension. For example, level 2 with a 16px
            // offset gives 32px. It is set on every bind because recycled holders may previously
            // have shown a different level.
            final int indent = (int) (entityListItem.getLevel() * entityViewHolder.indentView
                    .getResources().getDimension(R.dimen.list_item_indent_offset));
            entityViewHolder.indentView.setLayoutParams(new LinearLayout.LayoutParams(indent, LinearLayout.LayoutParams.MATCH_PARENT));
            entityViewHolder.checkedTextView.setText(entityListItem.getEntity().name);

            // Define selection states.
            final boolean isSelf = !TextUtils.isEmpty(mSelectedTargetId) && mSelectedTargetId
                    .equalsIgnoreCase(databaseName);
            // In single-select mode, only the row whose database name matches the target id,
            // ignoring case, is checked. In multi-select mode, the target row is shown checked and
            // disabled, and other rows reflect exact, case-sensitive membership in
            // mSelectedEntityIds.
            if (holder instanceof SingleSelectEntityViewHolder) {
                ((SingleSelectEntityViewHolder) holder).checkedTextView.setChecked(isSelf);
            } else {
                ((MultiSelectEntityViewHolder) holder).parentView.setEnabled(!isSelf);
                ((MultiSelectEntityViewHolder) holder).checkedTextView.setEnabled(!isSelf);
                ((MultiSelectEntityViewHolder) holder).checkedTextView.setChecked(isSelf || mSelectedEntityIds.contains(entityListItem.getEntity().database_name));
            }

            // Define click listener.
            entityViewHolder.parentView.setTag(databaseName);
            // A new listener is created on every bind so that it captures this row's current
            // databaseName and entityName.
            entityViewHolder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSingleSelect) {
                        // The whole list is refreshed because the previously checked row, wherever
                        // it is, must be unchecked.
                        mSelectedTargetId = databaseName;
                        mSelectedTargetName = entityName;
                        notifyDataSetChanged();
                        if (mOnEntityTreeUpdateListener != null) {
                            mOnEntityTreeUpdateListener.onEntityTreeUpdated();
                        }
                    } else {
                        // Toggles this row's membership. Only this row changes, so only it is
                        // refreshed.
                        if (mSelectedEntityIds.contains(databaseName)) {
                            mSelectedEntityIds.remove(databaseName);
                        } else {
                            mSelectedEntityIds.add(databaseName);
                        }
                        // getAdapterPosition already includes the header offset, so it matches the
                        // position RecyclerView uses.
                        notifyItemChanged(entityViewHolder.getAdapterPosition());
                        if (mOnEntityTreeUpdateListener != null) {
                            mOnEntityTreeUpdateListener.onEntityTreeUpdated();
                        }
                    }
                }
            });

        } else {
            // Any holder that is not an EntityViewHolder is treated as the header.
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.mTv.setText(mHeaderText);
        }
    }

    @Override
    public int getItemCount() {
        // The header adds exactly one row ahead of the entities.
        if (!TextUtils.isEmpty(mHeaderText)) {
            return mEntities.size() + 1;
        }
        return mEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header appears only at position 0, and only when its text is non-empty.
        if (position == 0 && !TextUtils.isEmpty(mHeaderText)) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * This does not notify the adapter, so the row count only changes once a later refresh or the
     * first layout picks it up.
     */
    public void setHeader(final String text) {
        mHeaderText = text;
    }

    public String getSelectedTargetId() {
        return mSelectedTargetId;
    }

    public String getSelectedTargetName() {
        return mSelectedTargetName;
    }

    /**
     * Returns the live set that clicks mutate, not a snapshot.
     */
    public Set<String> getSelectedNotificationEntityIds() {
        return mSelectedEntityIds;
    }

}
