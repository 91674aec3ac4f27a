/*
 * Lists the signed-in user profiles, each with a sign-out button and, when supported, a profile
 * button, and runs sign-out, including sign-out through an external provider. onCreateView shows
 * the offline access list through AccessManager, wires the sign-out-all button, restores pending
 * external sign-outs from saved state and registers a local broadcast receiver. onResume either
 * requests a refreshed list after a short delay, with results arriving through the
 * AccessListRequestListener callbacks, or shows the offline list at once. mExternalSignOutList is
 * a queue of items that still need the user to confirm an external sign-out. Each confirmation
 * dialog removes its item from the queue, and the queue survives recreation as JSON.
 */
package com.zenrera.soda.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.access.AccessListItem;
import com.zenrera.soda.data.model.externalsignin.ExternalSignInData;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaException;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the signed-in user profiles and lets the user view a profile or sign out.
 */

public class ManageProfilesFragment extends BaseModuleFragment implements AccessManager.AccessListRequestListener {

    /**
     * Bundle key for the pending external sign-out queue, written in onSaveInstanceState and read
     * back in onCreateView.
     */
    public static final String ARG_EXTERNAL_SIGN_OUT_LIST = "arg_external_sign_out_list";

    /* Views */

    private Button mSignOutAllButton;

    /* Adapter */
    private RecyclerView mRvUserList;
    private LinearLayout mLlUserListContainer;

    /* Views */
    private TextView mNoUserProfilesView;
    /**
     * Self reference for the delayed Runnable in requestRefreshedAccessList, where "this" would
     * mean the Runnable rather than the listener fragment. It is set in onCreateView, so a refresh
     * must not be requested before that.
     */
    protected ManageProfilesFragment mManageProfilesFragment;

    /* Fragment request codes */
    public static final int REQUEST_CODE_EDIT_USER_PROFILE = 500007;

    /**
     * Rows currently shown. This list is replaced wholesale by the offline list or a refreshed
     * list, and the sign-out-all handler clears it.
     */
    private List<AccessListItem> mAccessListItems = new ArrayList<>();
    /**
     * Items with an external sign-out URL whose confirmation dialog the user has not yet answered.
     * Only the head is offered at a time.
     */
    private List<AccessListItem> mExternalSignOutList = new ArrayList<>();

    public ManageProfilesFragment() { }

    /**
     * With a null title no arguments are set, so onCreateView falls back to the default user
     * profiles title.
     */
    public static ManageProfilesFragment newInstance(String title) {
        ManageProfilesFragment fragment = new ManageProfilesFragment();
        if (title != null) {
            Bundle args = new Bundle();
            args.putString("arg_title", title);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void displaySnackbar(String message) {
        // Snackbars are anchored to the list container.
        displaySnackbar(mLlUserListContainer, message);
    }

    @Override
    public boolean onBack() {
        // Clears AccessManager's access list state whenever the user leaves with back.
        AccessManager.getInstance().cleanUpAccessList(getActivity());
        return false;
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mManageProfilesFragment = this;

        View view = inflater.inflate(R.layout.fragment_manage_profiles, container, false);

        mNoUserProfilesView = (TextView) view.findViewById(R.id.tv_not_signed_in);
        mLlUserListContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        mRvUserList = (RecyclerView) view.findViewById(R.id.rv_user_list);
        mRvUserList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRvUserList.setLayoutManager(llm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRvUserList.addItemDecoration(itemDecoration);



        mSignOutAllButton = (Button) view.findViewById(R.id.btn_sign_out_all);

        // Loads the offline list here so the sign-out-all handler has items before any refresh
        // finishes. The views themselves are updated from onResume.
        mAccessListItems = AccessManager.getInstance().getOfflineAccessList();
        mSignOutAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //need to check the list for external sign outs.
                for (AccessListItem item : mAccessListItems) {
                    if (!TextUtils.isEmpty(item.external_sign_out_url)) {
                        mExternalSignOutList.add(item);
                    }
                }
                if (!mExternalSignOutList.isEmpty()) {
                    // Only the first queued item gets a dialog now. The rest are offered one at a
                    // time on later onResume calls.
                    showExternalSignOutConfirmDialog(mExternalSignOutList.get(0));
                }

                AccessManager.getInstance().signOutAllUsers(true);
                if (mAccessListItems != null) {
                    mAccessListItems.clear();
                }

                // With the list now empty this hides the container and shows the not-signed-in
                // text.
                showNoProfilesIfNeeded();
            }
        });

        // Restores the pending external sign-out queue. If the JSON cannot be parsed, the warning
        // is logged and the queue stays as the empty list from the field initializer.
        if (savedInstanceState != null) {
            String externalSignOutJson = savedInstanceState.getString(ARG_EXTERNAL_SIGN_OUT_LIST);
            if (!TextUtils.isEmpty(externalSignOutJson)) {
                try {
                    mExternalSignOutList = new Gson().fromJson(externalSignOutJson, new TypeToken<List<AccessListItem>>(){}.getType());
                } catch (Throwable e) {
                    Timber.w(e.getLocalizedMessage() + " - default value contains invalid JSON: " + externalSignOutJson);
                }
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_external_sign_out_result");      //intent from external sign out
        // Registered here and unregistered in onDestroy, so results arrive for as long as the
        // fragment exists, including while paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mExternalSignOutReceiver, intentFilter);

        if (getArguments() != null && getArguments().containsKey("arg_title")) {
            getActivity().setTitle(getArguments().getString("arg_title"));
        } else {
            getActivity().setTitle(getString(R.string.pref_title_user_profiles));
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // When online the rows are drawn later by onAccessListRequestComplete or
        // onAccessListRequestFailure. When offline they are drawn here from the stored list.
        if (NetworkUtils.isOnline(getActivity())) {
            requestRefreshedAccessList();
        } else {
            mAccessListItems = AccessManager.getInstance().getOfflineAccessList();
            showNoProfilesIfNeeded();
        }

        // Re-offers the head of the queue, for example after the activity was recreated or after
        // an earlier item was answered.
        if (!mExternalSignOutList.isEmpty()) {
            showExternalSignOutConfirmDialog(mExternalSignOutList.get(0));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Serializes the queue with Gson so onCreateView can rebuild it as List<AccessListItem>.
        outState.putString(ARG_EXTERNAL_SIGN_OUT_LIST, new Gson().toJson(mExternalSignOutList));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mExternalSignOutReceiver);
    }


    /***********************************************************************************************
     * Private
     */

    private void requestRefreshedAccessList() {

        // The progress dialog is shown before the delay and is hidden by whichever access list
        // callback runs.
        showProgressDialog(getString(R.string.alert_loading_title), getString(R.string.dialog_downloading_access_list));
        // start the request after a short delay
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the request if the fragment has been detached during the 500 ms delay.
                if (getActivity() != null) {
                    AccessManager.getInstance().getRefreshedEnhancedAccessList(getActivity(), mManageProfilesFragment);
                }
            }
        }, 500);
    }

    /**
     * Picks the view state from the row count. With null or 0 rows the container is hidden and the
     * empty text shown. With 1 row the list is shown but sign-out-all is hidden. With 2 or more
     * rows sign-out-all is shown too.
     */
    private void showNoProfilesIfNeeded() {
        if (mAccessListItems == null || mAccessListItems.size() <= 0) {
            mLlUserListContainer.setVisibility(View.GONE);
            mNoUserProfilesView.setVisibility(View.VISIBLE);
        } else {
            if (mAccessListItems.size() > 1) {
                mSignOutAllButton.setVisibility(View.VISIBLE);
            } else {
                mSignOutAllButton.setVisibility(View.GONE);
            }

            mLlUserListContainer.setVisibility(View.VISIBLE);
            mNoUserProfilesView.setVisibility(View.GONE);

            // loadAdapter is reached only after the null and empty check above, which it needs
            // because it sorts mAccessListItems directly.
            loadAdapter();
        }
    }

    private void loadAdapter() {
        // Sorts in place by signed_in_as in descending order, because rhs is compared to lhs:
        // "bob" comes before "amy". Every item needs a non-null signed_in_as, because compareTo is
        // called on it.
        Collections.sort(mAccessListItems, new Comparator<AccessListItem>() {
            @Override
            public int compare(AccessListItem lhs, AccessListItem rhs) {
                return rhs.signed_in_as.compareTo(lhs.signed_in_as);
            }
        });

        List<UserAccessItem> accessItems = new ArrayList<>();
        for (AccessListItem item : mAccessListItems) {
            accessItems.add(new UserAccessItem(item));
        }

        UserAccessListAdapter adapter = new UserAccessListAdapter(getActivity(), accessItems,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter stores each row's AccessListItem as the button tag, so these
                        // two shared listeners can tell which row was tapped.
                        AccessListItem item = (AccessListItem) v.getTag();
                        handleProfileClicked(item);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccessListItem item = (AccessListItem) v.getTag();
                        handleSignOutClicked(item);
                    }
                });

        mRvUserList.setAdapter(adapter);
    }

    /**
     * Opens the details screen for the chosen user with this fragment as target, so the details
     * fragment can return a result under REQUEST_CODE_EDIT_USER_PROFILE.
     */
    protected void handleProfileClicked(AccessListItem item) {
        if (item != null) {
            UserProfileDetailsFragment fragment = UserProfileDetailsFragment.newInstance(item.signed_in_as, item.database_name, item.access_module_id, item.user_id);
            fragment.setTargetFragment(ManageProfilesFragment.this, REQUEST_CODE_EDIT_USER_PROFILE);
            // Display of the new fragment is left to mFragmentEventListener.
            mFragmentEventListener.onNewFragment(fragment, null, true);
        }
    }

    /**
     * Signs the user out locally first, then refreshes the list so the row disappears. Only after
     * that does it offer the external provider sign-out, if the item has a URL.
     */
    protected void handleSignOutClicked(AccessListItem item) {
        if (item != null) {

            signOutFromSoda(item.access_module_id);

            requestRefreshedAccessList();

            if (!TextUtils.isEmpty(item.external_sign_out_url)) {
                showExternalSignOutConfirmDialog(item);
            }
        }
    }

    /**
     * A module whose type is APP_ACCESS is signed out under the fixed "APP_ACCESS_MODULE_ID" key
     * rather than its own ID. An unknown module, where getModule returns null, is signed out by
     * its own ID.
     */
    private void signOutFromSoda(String accessModId) {
        // if the module is the app access module, then just do a full sign out
        Module module = DataManager.getInstance().getModule(accessModId);
        if (module != null && module.getType() == Module.Type.APP_ACCESS) {
            // Special case of sign out with the app access module ID
            AccessManager.getInstance().signOutUser("APP_ACCESS_MODULE_ID");
        } else {
            AccessManager.getInstance().signOutUser(accessModId);
        }
    }

    private void signOutExternal(AccessListItem item) {
        // Describes the sign-out request, giving the action name, database and access module; the
        // last two values are passed as null.
        ExternalSignInData externalSignInData = new ExternalSignInData(getActivity(), "APP_EXTERNAL_SIGN_OUT", item.database_name, item.access_module_id, null, null);
        String externalSignOutState = new Gson().toJson(externalSignInData);
        // The sign-in data is sent to the external provider as Base64 JSON in the state parameter,
        // using NO_WRAP so that no line breaks end up in the URL, and escaped for the query. The URL is expected to already
        // contain a query string, because the parameter is joined with "&".
        String encodedBytes = Base64.encodeToString(externalSignOutState.getBytes(), Base64.NO_WRAP);
        String externalSignOutUrl = item.external_sign_out_url + "&state=" + Uri.encode(encodedBytes);

        // Launches the built URL. If IntentUtils fails with a SodaException, its message is shown
        // as a snackbar instead.
        Timber.d("OpenID LOGOUT: signOutExternal");
        try {
            IntentUtils.sendURLIntent(externalSignOutUrl);
        } catch (SodaException e) {
            displaySnackbar(e.getMessage());
        }
    }

    /**
     * Asks whether to also sign out at the external provider, using the item's confirmation text.
     * Both answers remove the item from the queue, so it is not offered again; only "yes" launches
     * the external sign-out.
     */
    private void showExternalSignOutConfirmDialog(final AccessListItem accessListItem) {

        // If the fragment is not attached, no dialog is shown and the item stays queued for a
        // later onResume.
        if (isAdded()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(accessListItem.external_sign_out_confirmation);

            builder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mExternalSignOutList.remove(accessListItem);
                    signOutExternal(accessListItem);
                }
            });

            builder.setNegativeButton(getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mExternalSignOutList.remove(accessListItem);
                }
            });

            builder.show();
        }

    }


    /***********************************************************************************************
     * Listeners
     */

    /**
     * An instance of our {@link BroadcastReceiver} which listens for the external sign out result
     * {@link Intent}.
     */
    private BroadcastReceiver mExternalSignOutReceiver = new BroadcastReceiver() {
        // Reacts only while attached, and only to the external sign-out result action.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                String action = intent.getAction();
                if (action != null && action.equals("action_external_sign_out_result")) {
                    Timber.d("OpenID LOGOUT: ACTION_EXTERNAL_SIGN_OUT_RESULT");
                    boolean success = intent.getBooleanExtra("external_sign_in_success", false);
                    String moduleId = intent.getStringExtra("external_sign_in_module_id");

                    // Shows an error only when all three hold: this fragment has a module ID, it
                    // equals the module ID in the broadcast, and success is false. For example, a
                    // failed result for a different module shows nothing.
                    if (!(getModuleId() == null || !getModuleId().equals(moduleId) || success)) {
                        displaySnackbar(getString(R.string.alert_error_external_sign_out));
                    }
                }
            }
        }
    };

    /* AccessListListener */

    @Override
    public void onAccessListRequestComplete(List<AccessListItem> accessListItems) {
        // Skips all UI work if the response arrives after the fragment has been detached.
        if (isAdded()) {
            hideProgressDialog();
            // The refreshed list replaces the current rows. showNoProfilesIfNeeded then also sets
            // the empty view and sign-out-all visibility.
            mAccessListItems = accessListItems;
            loadAdapter();
            showNoProfilesIfNeeded();
        }
    }

    @Override
    public void onAccessListRequestFailure(RequestError error) {
        if (isAdded()) {
            hideProgressDialog();
            // On failure the error is shown and the stored offline list is used instead.
            displaySnackbar(mLlUserListContainer, error.getMessage());
            mAccessListItems = AccessManager.getInstance().getOfflineAccessList();
            loadAdapter();
            showNoProfilesIfNeeded();
        }
    }


    /**
     * Wraps one AccessListItem as the adapter's row model.
     */
    private class UserAccessItem {

        private AccessListItem mAccessListItem;

        public UserAccessItem(AccessListItem item) {
            this.mAccessListItem = item;
        }

        public AccessListItem getAccessListItem() {
            return mAccessListItem;
        }
    }

    /**
     * Binds each row's module title, user name and buttons. Click handling is left to the two
     * listeners supplied by the fragment.
     */
    private static class UserAccessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<UserAccessItem> mItems;
        View.OnClickListener mProfileClickListener;
        View.OnClickListener mSignOutClickListener;


        public UserAccessListAdapter(Context context, List<UserAccessItem> itemList, View.OnClickListener profileClickListener, View.OnClickListener signOutClickListener) {
            this.mItems = itemList;
            this.mContext = context;
            this.mProfileClickListener = profileClickListener;
            this.mSignOutClickListener = signOutClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_profile_management, parent, false);
            return new UserItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserAccessItem userAccessItem = mItems.get(position);
            UserItemViewHolder userItemViewHolder = (UserItemViewHolder) holder;


            AccessListItem item = userAccessItem.getAccessListItem();
            String accessModuleId = item.access_module_id;
            String databaseName = item.database_name;
            // Module lookup is scoped by database name when one is present and uses the module ID
            // alone otherwise. Without a module ID or a matching module, the title views and
            // profile button are not touched.
            if (!TextUtils.isEmpty(accessModuleId)) {
                DataManager dataManager = DataManager.getInstance();
                Module module = null;
                if (TextUtils.isEmpty(databaseName)) {
                    module = dataManager.getModule(accessModuleId);
                } else {
                    module = dataManager.getModule(databaseName, accessModuleId);
                }

                if (module != null) {
                    userItemViewHolder.accessModuleTitleTv.setText(module.realmGet$name());
                    userItemViewHolder.userTitleTv.setText(item.signed_in_as);
                    // The profile button is shown and enabled only for items that support
                    // profiles, and is hidden and disabled otherwise.
                    if (item.supports_profile) {
                        //allow viewing the user profile.
                        userItemViewHolder.profileButton.setTag(item);
                        userItemViewHolder.profileButton.setOnClickListener(mProfileClickListener);
                        userItemViewHolder.profileButton.setVisibility(View.VISIBLE);
                        userItemViewHolder.profileButton.setEnabled(true);
                    } else {
                        userItemViewHolder.profileButton.setVisibility(View.GONE);
                        userItemViewHolder.profileButton.setEnabled(false);
                    }
                }
            }

            // The sign-out button is wired for every row, whether or not a module was found.
            userItemViewHolder.signOutButton.setTag(item);
            userItemViewHolder.signOutButton.setOnClickListener(mSignOutClickListener);

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Caches the row's four views so they are looked up once per inflated row.
         */
        public static class UserItemViewHolder extends RecyclerView.ViewHolder {

            TextView accessModuleTitleTv;
            TextView userTitleTv;

            Button profileButton;
            Button signOutButton;

            public UserItemViewHolder(View itemView) {
                super(itemView);

                accessModuleTitleTv = (TextView) itemView.findViewById(R.id.tv_access_name);
                userTitleTv = (TextView) itemView.findViewById(R.id.tv_user_title);

                profileButton = (Button) itemView.findViewById(R.id.btn_profile);
                signOutButton = (Button) itemView.findViewById(R.id.btn_sign_out);

            }
        }
    }

}
