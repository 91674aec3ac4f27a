/*
 * Presents a setup step where the user picks the entities they want notifications about from a
 * tree list, then records that choice. onCreateView reads the fragment arguments to choose the
 * button label and whether the header shows, and loadAdapter builds an EntityTreeAdapter from
 * SetupActivity's entity list and the saved target and notification selections. update rebuilds
 * the adapter while the fragment is attached. Pressing the button runs onFinish, which logs an
 * analytics event for each selected id that matches an entity's database_name, saves the
 * selection, sends push registration outside startup mode, and reports completion to the setup
 * listener.
 */
package com.zenrera.soda.views.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.AnalyticsUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.treeview.EntityListItem;
import com.zenrera.soda.views.treeview.EntityTreeAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationsSelectFragment extends BaseSetupFragment implements EntityTreeAdapter.OnEntityTreeUpdateListener {

    private RecyclerView mRecyclerView;
    private EntityTreeAdapter mAdapter;

    private boolean mStartup;

    /**
     * Stores the three flags under the keys that onCreateView reads back; the startup flag travels
     * as "arg_full_screen". No "arg_title" is put here, so the title lookup falls back to the
     * string resource unless a caller adds that key itself.
     */
    public static NotificationsSelectFragment newNotificationsSelectFragment(boolean startup, boolean lastFragment, boolean lastSetup){
        NotificationsSelectFragment fragment = new NotificationsSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("arg_full_screen", startup);
        arguments.putBoolean("arg_last_fragment", lastFragment);
        arguments.putBoolean("arg_last_setup", lastSetup);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_notifications_select, container, false);

        ImageView icon = (ImageView) result.findViewById(R.id.iv_icon);
        icon.setImageResource(R.drawable.baseline_chat_bubble_black_24);

        TextView title = (TextView) result.findViewById(R.id.tv_title);
        String titleText = getArguments().getString("arg_title", null);
        if(titleText != null){
            title.setText(titleText);
        }else{
            title.setText(getString(R.string.setup_notification_select_title));
        }

        mRecyclerView = result.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setFocusable(false);

        AppCompatButton btnNext = (AppCompatButton) result.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        mStartup = getArguments().getBoolean("arg_full_screen", false);
        boolean lastFragment = getArguments().getBoolean("arg_last_fragment", false);
        boolean lastSetup = getArguments().getBoolean("arg_last_setup", false);
        // Outside startup, the last fragment gets a submit label; during startup, only the last
        // fragment of the last setup gets a done label. For example, startup true, lastFragment
        // true and lastSetup false keeps the layout's own label.
        if(!mStartup && lastFragment){
            btnNext.setText(getString(R.string.submit_button_label));
        }else if(lastFragment && lastSetup){
            btnNext.setText(getString(R.string.done_button_label));
        }

        LinearLayout headerView = result.findViewById(R.id.header_view);

        // The header belongs to the full-screen startup flow only, so it is removed from the
        // layout otherwise.
        if(!mStartup){
            headerView.setVisibility(View.GONE);
        }

        loadAdapter();

        return result;
    }

    private void loadAdapter(){

        List<EntityListItem> entityListItems = SetupActivity.getEntityListItems();
        // The defaults passed here are what the adapter receives when nothing has been saved yet,
        // as on a first run.
        String selectedTargetId = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_target_entity_id", new String());
        String selectedTargetName = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_target_entity_name", new String());
        Set<String> selectedIds = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_notification_entity_ids", new HashSet<String>());
        mAdapter = new EntityTreeAdapter(entityListItems, false, selectedTargetId, selectedTargetName, selectedIds, this);

        mAdapter.setHeader(getString(R.string.setup_notification_select_header));

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void update() {
        // loadAdapter needs the activity and mRecyclerView, so a refresh is skipped while the
        // fragment is detached.
        if(isAdded()) {
            loadAdapter();
        }
    }

    private void onFinish(){

        Set<String> selectedIds = mAdapter.getSelectedNotificationEntityIds();

        String selectedTargetEntityId = mAdapter.getSelectedTargetId();
        // The chosen target is added so it is reported in analytics alongside the notification
        // entities.
        if(!TextUtils.isEmpty(selectedTargetEntityId)){
            selectedIds.add(selectedTargetEntityId);
        }

        List<EntityListItem> entityListItems = SetupActivity.getEntityListItems();
        // This guard lets the loops below run zero times instead of failing when SetupActivity
        // holds no list.
        if (entityListItems == null) {
            entityListItems = Collections.emptyList();
        }
        // Every id is compared with every item. An id that matches two items sends two events, and
        // an id with no match sends none.
        for(String id : selectedIds){
            for(EntityListItem listItem : entityListItems){
                if(id.equals(listItem.getEntity().database_name)){
                    Bundle bundle = new Bundle();
                    bundle.putString("notification_location", listItem.getEntity().name);
                    AnalyticsUtils.sendEvent(getActivity(), "select_content", bundle);
                }
            }

        }

        // The saved value is read again from the adapter rather than taken from the local set
        // built above.
        SodaSharedPreferences.getInstance().put(getActivity(), "pref_selected_notification_entity_ids", mAdapter.getSelectedNotificationEntityIds());
        // During startup no registration is sent from this step.
        if(!mStartup) {
            PushTokenManager.getInstance().sendRegistrationToServer();
        }

        mSetupFragmentEventListener.onComplete();
    }

    /**
     * Tree updates need no action in this fragment.
     */
    @Override
    public void onEntityTreeUpdated() {

    }
}
