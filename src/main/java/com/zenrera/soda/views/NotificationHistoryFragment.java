/*
 * Shows the device's push notification history as a list grouped by local day, newest first. On
 * each resume it either asks ApiClient for the history with this device's Firebase token or, when
 * offline, reads the last saved JSON copy from shared preferences. A successful non-empty response
 * is written back to that preference, so offline and failed requests reuse the last good list.
 * loadAdapter turns the notifications into a flat list of day headers and notification rows for
 * HistoryListAdapter, and taps on rows that have a valid view are passed to the host activity,
 * which must implement OnNotificationHistoryFragmentEventListener.
 */
package com.zenrera.soda.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.NotificationHistoryResponse;
import com.zenrera.soda.data.model.notifications.Notification;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class NotificationHistoryFragment extends BaseModuleFragment {
    /**
     * Set in onAttach and cleared in onDetach; it is the host activity cast to the listener
     * interface.
     */
    protected OnNotificationHistoryFragmentEventListener mNotificationHistoryFragmentEventListener;
    private RecyclerView mRvHistoryList;
    private TextView mNoNotificationsView;
    /**
     * Replaced as a whole by each parse or API response; loadAdapter sorts it in place.
     */
    private List<Notification> mNotifications = new ArrayList<>();
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns NO_POSITION while the adapter is changing, in which case the tap is ignored.
            final int position = mRvHistoryList.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Headers give null here; in any case, listeners are only attached to rows whose
            // notification has a valid view.
            Notification notification = ((HistoryListAdapter)mRvHistoryList.getAdapter()).getNotification(position);
            if (notification != null) {
                mNotificationHistoryFragmentEventListener.onNotificationSelected(notification);
            }
        }
    };

    public NotificationHistoryFragment() {
    }

    public static NotificationHistoryFragment newInstance(String title) {
        NotificationHistoryFragment fragment = new NotificationHistoryFragment();
        // With no title, no arguments are set and onCreateView uses the default history title.
        if (title != null) {
            Bundle args = new Bundle();
            args.putString("arg_title", title);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_history, container, false);
        mNoNotificationsView = rootView.findViewById(R.id.tv_no_notifications);
        // Setup the recycler view
        mRvHistoryList = rootView.findViewById(R.id.rv_history_list);
        // Fixed size is allowed because item changes replace the whole adapter instead of resizing
        // the view.
        mRvHistoryList.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRvHistoryList.setLayoutManager(linearLayoutManager);

        // Provide list item separators
        DividerItemDecoration dividerItemDecoration
                = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRvHistoryList.addItemDecoration(dividerItemDecoration);

        if (getArguments() != null && getArguments().containsKey("arg_title")) {
            getActivity().setTitle(getArguments().getString("arg_title"));
        } else {
            getActivity().setTitle(getString(R.string.fragment_notification_history_title));
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.fragment_notification_history_title), null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkUtils.isOnline(getActivity())) {
            // The result arrives later through onRequestComplete or onRequestFailure and is not
            // returned here.
            ApiClient.getInstance().getNotificationHistory(FirebaseInstanceId.getInstance().getToken());
        } else {
            loadSavedNotificationHistory();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachToActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNotificationHistoryFragmentEventListener = null;
    }

    private void attachToActivity() {
        try {
            mNotificationHistoryFragmentEventListener = (OnNotificationHistoryFragmentEventListener)getActivity();
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host that does not implement the interface
            // fails at attach time with a clear message.
            throw new ClassCastException(getActivity().toString() + " must implement OnNotificationHistoryFragmentEventListener");
        }
    }

    @Override
    public void displaySnackbar(String message) {
        super.displaySnackbar(mRvHistoryList, message);
    }

    private void loadSavedNotificationHistory() {
        // Load the history from shared preferences
        String json = SodaSharedPreferences.getInstance().get(getActivity(), "pref_notification_history", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Notification>>() {}.getType();
            try {
                // On invalid JSON the exception is logged and mNotifications keeps its previous
                // value; a JSON null yields a null list, which the check below treats as empty.
                mNotifications = gson.fromJson(json, type);
            } catch (Throwable t) {
                Timber.e(t.getLocalizedMessage() + " - Notification data contains invalid JSON: " + json);
            }
        }
        // Either the list or the "no notifications" text is visible, never both.
        if (mNotifications != null && mNotifications.size() > 0) {
            mRvHistoryList.setVisibility(View.VISIBLE);
            mNoNotificationsView.setVisibility(View.GONE);
            loadAdapter();
        } else {
            mRvHistoryList.setVisibility(View.GONE);
            mNoNotificationsView.setVisibility(View.VISIBLE);
        }
    }

    private void loadAdapter() {
        List<ListItem> items = new ArrayList<>();

        // Sort the notifications in descending order
        Collections.sort(mNotifications, new Comparator<Notification>() {
            @Override
            public int compare(final Notification lhs, final Notification rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });

        // Date format for comparing day
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // The empty start never equals a formatted date, so the first notification always gets a
        // header.
        String lastHeaderDateString = "";
        // For example, two notifications on one day and one on the day before become five items:
        // header, row, row, header, row.
        for (Notification notification : mNotifications) {
            String dateAsString = sdf.format(notification.getLocalDate());
            // If this is a different day, then add a header then the notification
            if (!dateAsString.equals(lastHeaderDateString)) {
                items.add(new HeaderItem(notification.getLocalDate()));
                lastHeaderDateString = dateAsString;
            }
            items.add(new NotificationItem(notification));
        }

        HistoryListAdapter adapter = new HistoryListAdapter(getActivity(), items, mOnClickListener);
        mRvHistoryList.setAdapter(adapter);
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean cached, final BaseResponse response) {
        // A response can arrive after the fragment has left its activity, when getActivity and the
        // views can no longer be used, so it is ignored.
        if (isAdded()) {
            // Respond based on the type of request
            if (requestType == ApiClient.RequestListener.APIRequestType.PUSH_HISTORY) {
                NotificationHistoryResponse notificationHistoryResponse = (NotificationHistoryResponse)response;
                // The cached flag is not used; cached and fresh responses are handled the same
                // way.
                mNotifications = notificationHistoryResponse.push_history;
                // Only non-empty results are saved, so an empty response hides the list without
                // overwriting the last saved history.
                if (mNotifications != null && mNotifications.size() > 0) {
                    // Save the history to shared preferences
                    Gson gson = new Gson();
                    String json = gson.toJson(mNotifications);
                    SodaSharedPreferences.getInstance().put(getActivity(), "pref_notification_history", json);
                    mRvHistoryList.setVisibility(View.VISIBLE);
                    mNoNotificationsView.setVisibility(View.GONE);
                    loadAdapter();
                } else {
                    mRvHistoryList.setVisibility(View.GONE);
                    mNoNotificationsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError requestError) {
        if (isAdded()) {
            if (requestType == ApiClient.RequestListener.APIRequestType.PUSH_HISTORY) {
                // After the error message, the last saved history is shown in place of the failed
                // result.
                displaySnackbar(requestError.getMessage());
                loadSavedNotificationHistory();
            }
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Each subtype's type constant doubles as the RecyclerView view type, which is how the adapter
     * chooses a layout.
     */
    private abstract class ListItem {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NOTIFICATION = 1;

        public abstract int getType();
    }

    private class HeaderItem extends ListItem {
        private Date mDate;

        public HeaderItem(Date date) {
            mDate = date;
        }

        public Date getDate() {
            return mDate;
        }

        @Override
        public int getType() {
            return TYPE_HEADER;
        }
    }

    private class NotificationItem extends ListItem {
        private Notification mNotification;

        public NotificationItem(Notification notification) {
            mNotification = notification;
        }

        public Notification getNotification() {
            return mNotification;
        }

        @Override
        public int getType() {
            return TYPE_NOTIFICATION;
        }
    }

    /**
     * Holds a flat mix of headers and notification rows, distinguished by getType.
     */
    private static class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItem> mItems;
        private Context mContext;
        private View.OnClickListener mClickListener;

        public HistoryListAdapter(final Context context, final List<ListItem> items, View.OnClickListener clickListener) {
            mItems = items;
            mContext = context;
            mClickListener = clickListener;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            if (viewType == ListItem.TYPE_HEADER) {
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(headerView);
            } else {
                View notificationView = LayoutInflater.from(mContext).inflate(R.layout.item_notification_history, parent, false);
                return new NotificationViewHolder(notificationView);
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItem item = mItems.get(position);
            if (item.getType() == ListItem.TYPE_HEADER) {
                // - get element from the dataset at this position
                // - replace the contents of the view with that element
                HeaderItem headerItem = (HeaderItem)item;
                ((HeaderViewHolder) holder).date.setText(DateUtils.sHeaderDateFormat.format(headerItem.getDate()));
            } else {
                NotificationItem notificationItem = (NotificationItem)item;
                Notification notification = notificationItem.getNotification();
                NotificationViewHolder notificationViewHolder = ((NotificationViewHolder) holder);
                // If there is a view, set the listener
                if (notification.hasValidView()) {
                    holder.itemView.setOnClickListener(mClickListener);
                    notificationViewHolder.viewIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setOnClickListener(null);
                    // INVISIBLE rather than GONE keeps the indicator's space, so rows line up
                    // whether or not they can be opened.
                    notificationViewHolder.viewIndicator.setVisibility(View.INVISIBLE);
                }
                notificationViewHolder.date.setText(DateUtils.sHeaderDateTimeFormat.format(notification.getLocalDate()));
                notificationViewHolder.message.setText(notification.message);
            }
        }

        // Return the size of the dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Returns null for header positions; the caller checks for this before using the result.
         */
        public Notification getNotification(int position) {
            ListItem item = mItems.get(position);
            if (item instanceof NotificationItem) {
                return ((NotificationItem)item).getNotification();
            }
            return null;
        }

        // Provide a reference to the views for each data item
        public static class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView date;
            TextView message;
            ImageView viewIndicator;

            public NotificationViewHolder(View v) {
                super(v);
                date = v.findViewById(R.id.tv_date);
                message = v.findViewById(R.id.tv_message);
                viewIndicator = v.findViewById(R.id.iv_view_indicator);
            }
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView date;

            public HeaderViewHolder(View v) {
                super(v);
                date = v.findViewById(R.id.text);
            }
        }
    }
}
