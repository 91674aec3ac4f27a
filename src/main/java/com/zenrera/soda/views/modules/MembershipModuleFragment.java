/*
 * Shows a membership module: the first module record's view field styles the background, and a
 * membership list fetched from the server fills a RecyclerView. Each onStart runs loadData, which
 * applies built-in view data to the background image and, when online, asks ApiClient for the
 * user's membership data. The answer returns through onRequestComplete, which parses the list into
 * mMemberships and installs a fresh MembershipAdapter; onDataUpdated rebuilds the adapter around
 * whatever list is held. Failures and the offline state are reported in a snackbar on mContainer.
 */
package com.zenrera.soda.views.modules;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.MembershipDataResponse;
import com.zenrera.soda.data.model.helpers.MembershipViewDeserializer;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleJsonData.Membership.MembershipView;
import com.zenrera.soda.data.model.module.ModuleJsonData.Membership.MembershipViewDataBuiltIn;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.views.membership.MembershipBuiltInItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;

public class MembershipModuleFragment extends BaseModuleFragment {

    /**
     * Parsed membership list; null until a response parses, and kept unchanged when a later
     * response fails to parse.
     */
    private List<MembershipBuiltInItem.MembershipBuiltIn> mMemberships;
    private MembershipView          mMembershipView;

    /**
     * Carries both the background colour and, through Picasso, the background image from the
     * built-in view data.
     */
    private ImageView     mBackground;
    private LinearLayout  mContainer;
    private RecyclerView  mRvMemberships;

    public MembershipModuleFragment() { /* Required empty public constructor */ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_module, container, false);

        mBackground = (ImageView) view.findViewById(R.id.iv_background);
        mContainer = (LinearLayout) view.findViewById(R.id.container);
        mRvMemberships = (RecyclerView) view.findViewById(R.id.rv_memberships);
        mRvMemberships.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Retrieve the footer view.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading in onStart means the view data is reapplied and the request sent again each time
        // the fragment becomes visible.
        loadData();
    }

    // Helper Methods

    private void loadData() {
        // Get membership view from module data.
        Module module = getModule();
        // getModuleRecords is called only when a module exists, and only the first record is read;
        // with no record there is neither styling nor a request.
        List<ModuleRecord> moduleRecords = (module != null) ? getModuleRecords() : null;
        ModuleRecord moduleRecord = (moduleRecords != null && moduleRecords.size() > 0) ? moduleRecords.get(0) : null;
        if (moduleRecord != null) {
            // The view field is JSON whose MembershipView needs MembershipViewDeserializer, so a
            // Gson with that adapter registered parses it.
            String viewJson = moduleRecord.getFieldValue("view");
            if (!TextUtils.isEmpty(viewJson)) {
                // Deserialize the view with its custom deserializer.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(MembershipView.class, new MembershipViewDeserializer())
                        .create();

                // Retrieve corresponding view for membership module.
                mMembershipView = gson.fromJson(viewJson, MembershipView.class);
                if (mMembershipView != null) {
                    String data = mMembershipView.data;
                    // Only BUILT_IN views with non-empty data style the background; other types
                    // leave it as the layout defines it.
                    if (!TextUtils.isEmpty(data) && mMembershipView.getType() == MembershipView.Type.BUILT_IN) {
                        // Populate view with appropriate built-in layout fields.
                        MembershipViewDataBuiltIn builtInData = new Gson().fromJson(data, MembershipViewDataBuiltIn.class);
                        if (builtInData != null) {
                            if (!TextUtils.isEmpty(builtInData.background_color)) {
                                // Color.parseColor throws IllegalArgumentException for text it
                                // cannot read; that is logged and the colour is left unset.
                                try {
                                    mBackground.setBackgroundColor(Color.parseColor(builtInData.background_color));
                                } catch (IllegalArgumentException e) {
                                    Timber.e(e.getLocalizedMessage() + " - Invalid background color: " + builtInData.background_color);
                                }
                            }

                            if (!TextUtils.isEmpty(builtInData.image_url)) {
                                // The image is loaded as the ImageView's drawable, so the
                                // background colour shows wherever the image does not cover.
                                Picasso.get().load(builtInData.image_url).into(mBackground);
                            }

                            mBackground.setScaleType(builtInData.getScaleType());
                        }
                    }
                }
            }

                // Check if online and if so submit request to retrieve membership data.
                if (NetworkUtils.isOnline(getActivity())) {
                    // The request is sent whenever a first record exists, whether or not styling
                    // happened; the user id is looked up for the module's access module.
                    String databaseName = getArguments().getString("arg_database_name");
                    String userId = AccessManager.getInstance().getUserId(getActivity(), getModule().realmGet$access_module_id());
                    ApiClient.getInstance().getMembershipData(databaseName, getModule().realmGet$id(), userId);
                } else {
                    displaySnackbar(mContainer, getActivity().getString(R.string.error_no_internet_prompt));
                }
        }
    }

    private void loadAdapter() {
        // A new adapter wraps the current list on each call, so a null list simply shows no rows.
        MembershipAdapter membershipAdapter = new MembershipAdapter(getActivity(), mMemberships);
        mRvMemberships.setAdapter(membershipAdapter);
    }

    // Base Module Fragment Methods

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // isAdded guards against updates arriving after the fragment has been detached.
        if (isAdded()) {
            Timber.d("Updating membership with new data.");
            loadAdapter();
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mContainer, message);
    }

    // Request methods

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType type, boolean usedCachedData, BaseResponse response) {
        // Responses can arrive after the fragment is detached, and getString and the views need it
        // attached, so such responses are dropped.
        if (!isAdded()) return;

        if (type == ApiClient.RequestListener.APIRequestType.GET_MEMBERSHIP_DATA) {
            MembershipDataResponse membershipDataResponse = (MembershipDataResponse) response;
            // memberships arrives as a JSON string, so it is parsed with a TypeToken to keep the
            // generic list type.
            String membershipData = membershipDataResponse.memberships;

            // An empty or missing string leaves the current list and adapter untouched.
            if (!TextUtils.isEmpty(membershipData)) {
                // Retrieve data.
                Gson gson = new Gson();
                Type membershipListType = new TypeToken<List<MembershipBuiltInItem.MembershipBuiltIn>>(){}.getType();
                // On a parse error mMemberships keeps its earlier value, and the adapter is still
                // rebuilt with that value.
                try {
                    mMemberships = gson.fromJson(membershipData, membershipListType);
                } catch (Throwable e) {
                    Timber.e(e.getLocalizedMessage() + " - Membership data contains invalid JSON: " + membershipData);
                    displaySnackbar(mContainer, getString(R.string.error_invalid_membership_data));
                }

                // Load the adapter to get the user to the data without any delay.
                loadAdapter();
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType type, RequestError error) {
        if (!isAdded()) return;

        // Only failures of the membership request are shown; other request types are ignored here.
        if (type == ApiClient.RequestListener.APIRequestType.GET_MEMBERSHIP_DATA) {
            // Inform the user about the issue.
            displaySnackbar(mContainer, error.getMessage());
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Static, so it holds its own Context instead of reaching the fragment, and it keeps the list
     * reference it was given.
     */
    private static class MembershipAdapter extends RecyclerView.Adapter<MembershipAdapter.ViewHolder> {

        private Context                       mContext;
        private List<MembershipBuiltInItem.MembershipBuiltIn> mMemberships;

        public MembershipAdapter(Context context, List<MembershipBuiltInItem.MembershipBuiltIn> memberships) {
            mContext = context;
            mMemberships = memberships;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public MembershipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is a MembershipBuiltInItem built in code, full width and as tall as its
            // content, so there is one view type and no row layout file.
            MembershipBuiltInItem membershipItem = new MembershipBuiltInItem(getContext());
            membershipItem.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(membershipItem);
        }

        @Override
        public void onBindViewHolder(MembershipAdapter.ViewHolder viewHolder, int position) {
            // Get the data model based on position.
            MembershipBuiltInItem.MembershipBuiltIn membership = mMemberships.get(position);

            // Populate the views based on this data.
            MembershipBuiltInItem membershipItem = ((MembershipBuiltInItem) viewHolder.itemView);
            // itemView is the MembershipBuiltInItem created in onCreateViewHolder, so the cast
            // holds; configure fills it from the membership at this position.
            membershipItem.configure(membership);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be set before any data has arrived.
            return (mMemberships == null) ? 0 : mMemberships.size();
        }

        private Context getContext() {
            return mContext;
        }
    }
}
