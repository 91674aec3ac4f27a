/*
 * Shows a full-screen dialog where the user picks a base map type and, optionally, toggles map
 * layers, keeping each choice in shared preferences under keys suffixed with the module id.
 * onCreateView reads the arguments, wires the toolbar's close and reset actions, then builds the
 * full item list (createItems) and the visible subset shown by the adapter (loadAdapter). Every
 * row shares one click listener: selection rows change their item's state, write the preference
 * and notify the listeners, while header rows collapse or expand their section by rebuilding the
 * visible list. The full list and the visible list hold the same item objects, so a state change
 * made through either one shows in both. Listeners are optional; when one is null its callbacks
 * are skipped.
 */
package com.zenrera.soda.views;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.SodaSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Arguments must be set, as both newInstance methods do, because onCreateView and createItems call
 * getArguments() without a null check.
 */
public class MapTypeSelectionFragment extends DialogFragment {
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_DATABASE_NAME = "arg_database_name";
    /**
     * The two layer arguments are optional. Whether ARG_AVAILABLE_MAP_LAYERS is present decides if
     * the layer section is built and if reset rewrites the layer preference.
     */
    public static final String ARG_AVAILABLE_MAP_LAYERS = "available_map_layers";
    public static final String ARG_DEFAULT_MAP_LAYERS = "default_map_layers";
    public static final String ARG_MODULE_ID = "arg_module_id";

    public static String TAG = "MapTypeSelectDialog";

    private RecyclerView mRvSelectionList;
    /**
     * Full ordered model: a map-type header, the DEFAULT and SATELLITE rows, then optionally a
     * layer header and one row per layer. Reset and map-type clicks update selection state here.
     */
    private List<ListItem> mItems;
    /**
     * Rows actually handed to the adapter: every header, plus the selection rows under expanded
     * headers. These are the same objects held in mItems.
     */
    private List<ListItem> mVisibleItems;
    private MapTypeSelectionChangeListener mMapTypeChangeListener;
    private MapLayerSelectionChangeListener mMapLayerChangeListener;
    /**
     * Suffix for every preference key, so each module keeps its own map type and layer set.
     */
    private String mModuleId;

    /**
     * Variant without layer arguments, so the dialog shows only the map-type section.
     */
    public static MapTypeSelectionFragment newInstance(
            String title, String databaseName, String moduleId) {
        MapTypeSelectionFragment fragment = new MapTypeSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DATABASE_NAME, databaseName);
        args.putString(ARG_MODULE_ID, moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * availableLayers maps layer id to display name, and defaultLayers holds the ids written back
     * on reset. Layer rows follow the iteration order of the map as it is read back from the
     * arguments.
     */
    public static MapTypeSelectionFragment newInstance(
            String title, String databaseName, String moduleId,
            HashMap<String, String> availableLayers, HashSet<String> defaultLayers) {
        MapTypeSelectionFragment fragment = new MapTypeSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DATABASE_NAME, databaseName);
        args.putString(ARG_MODULE_ID, moduleId);
        args.putSerializable(ARG_AVAILABLE_MAP_LAYERS, availableLayers);
        args.putSerializable(ARG_DEFAULT_MAP_LAYERS, defaultLayers);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnMapTypeChangeListener(MapTypeSelectionChangeListener listener) {
        mMapTypeChangeListener = listener;
    }

    public void setOnMapLayerChangeListener(MapLayerSelectionChangeListener listener) {
        mMapLayerChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called in onCreate so the full-screen theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_type_select, container, false);

        String title = getArguments().getString(ARG_TITLE);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Clearing the stored map type makes later reads fall back to "DEFAULT", the same
                // fallback createItems uses.
                if (menuItem.getItemId() == R.id.action_reset_selection) {
                    SodaSharedPreferences.getInstance().clear(getActivity(),
                            SodaSharedPreferences.keyWithSuffix("pref_map_type_value",
                            getArguments().getString(ARG_MODULE_ID)));
                    if (mMapTypeChangeListener != null) {
                        mMapTypeChangeListener.onMapTypeChange();
                    }

                    // The layer preference is overwritten with the default set rather than merged
                    // with the current selection.
                    HashSet<String> defaultLayers = null;
                    if (getArguments().containsKey(ARG_AVAILABLE_MAP_LAYERS)) {
                        // Remove all the selected map layers and add the default ones.
                        defaultLayers = (HashSet<String>) getArguments().getSerializable(ARG_DEFAULT_MAP_LAYERS);
                        SodaSharedPreferences.getInstance().put(getActivity(),
                                SodaSharedPreferences.keyWithSuffix("pref_map_visible_layer_ids",
                                        getArguments().getString(ARG_MODULE_ID)), defaultLayers);
                    }

                    // Iterating mItems rather than mVisibleItems also resets rows hidden under a
                    // collapsed header. For example, with SATELLITE chosen, layers {a, b} on and
                    // defaults {a}: afterwards DEFAULT is selected, SATELLITE is not, a stays on
                    // and b is off.
                    for (ListItem item : mItems) {
                        if (item instanceof SelectionItem) {
                            SelectionItem selectionItem = ((SelectionItem) item);

                            if (selectionItem.getType() == ListItem.TYPE_MAP_TYPE) {
                                selectionItem.setSelected(selectionItem.mSelectionValue.equals("DEFAULT"));
                            } else if (selectionItem.getType() == ListItem.TYPE_MAP_LAYER) {
                                boolean selected = defaultLayers != null &&
                                        defaultLayers.contains(selectionItem.getSelectionValue());
                                selectionItem.setSelected(selected);
                            }
                        }
                    }
                    SelectionListAdapter adapter = (SelectionListAdapter) mRvSelectionList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // On reset the layer listener gets one bulk callback instead of a separate add
                    // or remove for each layer.
                    if (mMapLayerChangeListener != null) {
                        mMapLayerChangeListener.onMapLayersChange();
                    }
                }
                // Returns true for any menu item, so every toolbar menu click counts as handled.
                return true;
            }
        });
        toolbar.inflateMenu(R.menu.reset_selection);

        // mModuleId has to be set before loadData, because createItems builds its preference keys
        // from it.
        mModuleId = getArguments().getString(ARG_MODULE_ID);

        DividerItemDecoration decoration = new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL);

        // The RecyclerView has to exist before loadData, because loadAdapter attaches the adapter
        // to it.
        mRvSelectionList = (RecyclerView) view.findViewById(R.id.filter_list);
        mRvSelectionList.setHasFixedSize(true);
        mRvSelectionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvSelectionList.addItemDecoration(decoration);

        loadData();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Order matters here: createVisibleItems, called inside loadAdapter, derives its list from the
     * mItems that createItems has just built.
     */
    private void loadData() {
        createItems();
        loadAdapter();
    }

    /**
     * Fires on every dismissal, including the toolbar navigation click. Only the layer listener is
     * told; the map-type listener is not.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mMapLayerChangeListener != null) {
            mMapLayerChangeListener.onMapTypeSelectDialogDismiss();
        }
    }

    /**
     * Exactly the row whose value equals the stored string is marked selected. If the stored value
     * were neither "DEFAULT" nor "SATELLITE", neither row would be selected.
     */
    private void createItems() {
        mItems = new ArrayList<>();

        // Add the first elements to the list for map type selection (Default, Satellite)
        mItems.add(this.new HeaderItem(getString(R.string.map_type_title)));
        String key = SodaSharedPreferences.keyWithSuffix("pref_map_type_value", mModuleId);
        String value = SodaSharedPreferences.getInstance().get(getActivity(),
                key, "DEFAULT");
        mItems.add(this.new SelectionItem(key, getString(R.string.general_default), "DEFAULT",
                value.equals("DEFAULT"), ListItem.TYPE_MAP_TYPE));
        mItems.add(this.new SelectionItem(key, getString(R.string.map_type_satellite_label), "SATELLITE",
                value.equals("SATELLITE"), ListItem.TYPE_MAP_TYPE));

        if (getArguments().containsKey(ARG_AVAILABLE_MAP_LAYERS)) {
            Map availableLayers =
                    (Map) getArguments().getSerializable(ARG_AVAILABLE_MAP_LAYERS);

            // Add the items for the map layer selection (value determined if it is currently
            // included in the set of selected layers).
            mItems.add(this.new HeaderItem(getString(R.string.map_layers_title)));

            String preferenceKey = SodaSharedPreferences.keyWithSuffix("pref_map_visible_layer_ids", mModuleId);
            // An empty set is the fallback, so no layer is selected the first time the dialog
            // opens for a module.
            Set<String> selectedLayers = SodaSharedPreferences.getInstance().get(getActivity(),
                    preferenceKey, new HashSet<String>());

            if (availableLayers != null) {
                Iterator it = availableLayers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String layerId = (String) pair.getKey();
                    String layerName = (String) pair.getValue();
                    // Ids stored in the preference that are not in availableLayers get no row and
                    // are left untouched.
                    boolean selected = selectedLayers.contains(layerId);
                    mItems.add(this.new SelectionItem(preferenceKey, layerName, layerId,
                            selected, ListItem.TYPE_MAP_LAYER));
                }
            }
        }
    }

    /**
     * Each header's expanded flag applies to the selection rows that follow it, up to the next
     * header. For example, with the map-type header collapsed the result is [map-type header,
     * layers header, layer rows...].
     */
    private void createVisibleItems() {
        mVisibleItems = new ArrayList<>();
        boolean expanded = true;
        for (int i = 0; i < mItems.size(); i++) {
            ListItem item = mItems.get(i);
            if (item instanceof HeaderItem) {
                expanded = ((HeaderItem) item).getExpanded();
                mVisibleItems.add(item);
            } else if (item instanceof SelectionItem) {
                if (expanded) {
                    mVisibleItems.add(item);
                }
            }
        }
    }

    /**
     * Creates a new adapter each time, built on a freshly computed visible list.
     */
    private void loadAdapter() {
        createVisibleItems();
        SelectionListAdapter adapter = new SelectionListAdapter(
                getActivity(), mVisibleItems, mOnClickListener);
        mRvSelectionList.setAdapter(adapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter position indexes mVisibleItems, not mItems. NO_POSITION is returned for
            // a view that is no longer bound to a row, and such clicks are ignored.
            int itemPosition = mRvSelectionList.getChildAdapterPosition(v);
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            SelectionListAdapter adapter = (SelectionListAdapter) mRvSelectionList.getAdapter();

            if (adapter != null) {
                ListItem item = adapter.getListItem(itemPosition);
                if (item instanceof SelectionItem) {
                    SelectionItem selectedItem = ((SelectionItem) item);
                    // Map-type rows act as radio buttons. Clicking the row that is already
                    // selected writes nothing and fires no callback. Otherwise every other
                    // map-type row in mItems, matched by value, is cleared.
                    if (selectedItem.getType() == ListItem.TYPE_MAP_TYPE) {
                        if (!selectedItem.getSelected()) {
                            selectedItem.setSelected(true);

                            for (ListItem curItem : mItems) {
                                // The cast holds because only SelectionItem objects are created
                                // with TYPE_MAP_TYPE.
                                if (curItem.getType() == ListItem.TYPE_MAP_TYPE) {
                                    SelectionItem curSelectionItem = (SelectionItem) curItem;
                                    if (!curSelectionItem.getSelectionValue().equals(
                                            selectedItem.getSelectionValue())) {
                                        curSelectionItem.setSelected(false);
                                    }
                                }
                            }

                            // Save the map type setting and notify the listener that this has happened.
                            String prefKey = selectedItem.getPreferenceKey();
                            SodaSharedPreferences.getInstance().put(getActivity(), prefKey,
                                    selectedItem.getSelectionValue());
                            if (mMapTypeChangeListener != null) {
                                mMapTypeChangeListener.onMapTypeChange();
                            }
                        }
                    } else if (selectedItem.getType() == ListItem.TYPE_MAP_LAYER) {
                        // Each layer click flips that one row and adds or removes its id in the
                        // stored string set. It then reports only that id to the listener.
                        if (selectedItem.getSelected()) {
                            selectedItem.setSelected(false);
                            String keyValue = selectedItem.getPreferenceKey();
                            String layerId = selectedItem.getSelectionValue();
                            SodaSharedPreferences.getInstance().removeStringFromSet(getActivity(),
                                    keyValue, layerId);

                            if (mMapLayerChangeListener != null) {
                                mMapLayerChangeListener.onMapLayerRemove(layerId);
                            }
                        } else {
                            selectedItem.setSelected(true);

                            String keyValue = selectedItem.getPreferenceKey();
                            String layerId = selectedItem.getSelectionValue();
                            SodaSharedPreferences.getInstance().addStringToSet(getActivity(),
                                    keyValue, selectedItem.getSelectionValue());

                            if (mMapLayerChangeListener != null) {
                                mMapLayerChangeListener.onMapLayerAdd(layerId);
                            }
                        }
                    }

                    // Redraws every row, since a map-type click can change the checkmarks on other
                    // rows as well.
                    adapter.notifyDataSetChanged();
                } else if (item instanceof HeaderItem) {
                    HeaderItem headerItem = (HeaderItem) item;
                    // Collapsing changes how many rows are visible. createVisibleItems allocates a
                    // new list, so the adapter has to be given the new reference through setItems
                    // before it is notified.
                    headerItem.setExpanded(!headerItem.getExpanded());
                    createVisibleItems();
                    adapter.setItems(mVisibleItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Static, so it holds no reference to the fragment. The view type is the item's getType, so
     * headers get item_header and both selection kinds share item_filter.
     */
    private static class SelectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItem> mItems;

        private Context mContext;
        private View.OnClickListener mClickListener;

        SelectionListAdapter(Context context, List<ListItem> items,
                             View.OnClickListener clickListener) {
            mItems = items;
            mContext = context;
            mClickListener = clickListener;
        }

        /**
         * Does not notify observers itself; callers follow it with notifyDataSetChanged.
         */
        public void setItems(List<ListItem> items) {
            mItems = items;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ListItem.TYPE_HEADER) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_header, parent, false);
                // Every row gets the same listener, and the fragment works out which item was
                // clicked from the view's adapter position.
                view.setOnClickListener(mClickListener);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false);
                view.setOnClickListener(mClickListener);
                return new SelectionViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int itemType = getItemViewType(position);
            if (itemType == ListItem.TYPE_HEADER) {
                HeaderItem headerItem = (HeaderItem) mItems.get(position);
                HeaderViewHolder curHolder = (HeaderViewHolder) holder;
                curHolder.title.setText(headerItem.getTitle());
                curHolder.expanded.setVisibility(View.VISIBLE);
                // The arrow is drawn at 0 degrees when the section is expanded and rotated -90
                // degrees when it is collapsed.
                curHolder.expanded.setRotation(headerItem.getExpanded() ? 0.0f : -90.0f);
            } else {
                SelectionItem filterItem = (SelectionItem) mItems.get(position);
                SelectionViewHolder curHolder = (SelectionViewHolder) holder;
                curHolder.selectionName.setText(filterItem.getSelectionLabel());
                // INVISIBLE rather than GONE keeps the checkmark's space, so labels stay aligned
                // whether or not a row is selected.
                curHolder.selectedView.setVisibility(filterItem.getSelected() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up by position in the adapter's current list, which is the visible list, not the
         * full one.
         */
        private ListItem getListItem(int position) {
            return mItems.get(position);
        }

        private static class SelectionViewHolder extends RecyclerView.ViewHolder {
            TextView selectionName;
            ImageView selectedView;

            private SelectionViewHolder(View itemView) {
                super(itemView);

                selectionName = (TextView) itemView.findViewById(R.id.tv_filter_name);
                selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
            }
        }

        private static class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView expanded;

            private HeaderViewHolder(View itemView) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.text);
                expanded = (ImageView) itemView.findViewById(R.id.iv_expand);
            }
        }
    }

    /**
     * Inner class, hence the this.new calls when creating items. The type codes double as
     * RecyclerView view types.
     */
    private abstract class ListItem {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_MAP_TYPE = 1;
        public static final int TYPE_MAP_LAYER = 2;

        public abstract int getType();
    }

    /**
     * Every section starts expanded, because new headers set mExpanded to true.
     */
    private class HeaderItem extends ListItem {
        private String mTitle;
        private boolean mExpanded;

        private HeaderItem(String title) {
            mTitle = title;
            mExpanded = true;
        }

        public String getTitle() {
            return mTitle;
        }

        private boolean getExpanded() {
            return mExpanded;
        }

        private void setExpanded(boolean expanded) {
            mExpanded = expanded;
        }

        @Override
        public int getType() {
            return TYPE_HEADER;
        }
    }

    /**
     * One selectable row. All rows in a section share one preference key, and the value is
     * "DEFAULT", "SATELLITE" or a layer id, depending on the type.
     */
    private class SelectionItem extends ListItem {
        private String mPreferenceKey;
        private String mSelectionLabel;
        private String mSelectionValue;
        private boolean mSelected;
        private int mType;

        private SelectionItem(
                String preferenceKey, String selectionLabel, String selectionValue,
                boolean selected, int type) {
            mPreferenceKey = preferenceKey;
            mSelectionLabel = selectionLabel;
            mSelectionValue = selectionValue;
            mSelected = selected;
            mType = type;
        }

        private String getPreferenceKey() {
            return mPreferenceKey;
        }

        private String getSelectionLabel() {
            return mSelectionLabel;
        }

        public String getSelectionValue() {
            return mSelectionValue;
        }

        public boolean getSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }

        public void setType(int type) {
            mType = type;
        }

        @Override
        public int getType() {
            return mType;
        }
    }

    /**
     * Called after a map-type click writes a new value and after a reset. The new type has to be
     * read back from preferences, since none is passed.
     */
    public interface MapTypeSelectionChangeListener {
        void onMapTypeChange();
    }

    /**
     * Per-click adds and removes pass the layer id, a reset triggers onMapLayersChange, and any
     * dismissal triggers onMapTypeSelectDialogDismiss.
     */
    public interface MapLayerSelectionChangeListener {
        void onMapTypeSelectDialogDismiss();
        void onMapLayerRemove(String layerId);
        void onMapLayerAdd(String layerId);
        void onMapLayersChange();
    }
}
