/*
 * Setup page that lets the user pick a target entity from the tree built by
 * SetupActivity.getEntityListItems, with the id and name stored in shared preferences passed in as
 * the current selection. The next button stays disabled until the adapter has a selected id, and
 * onEntityTreeUpdated rechecks this. On confirmation, which outside startup may first need a
 * warning about queued submissions, it signs out all users, logs the choice to analytics and saves
 * the new id and name. It also moves the previous id into the notification entity set and calls
 * onComplete so the activity advances.
 */
package com.zenrera.soda.views.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.QueuedSubmissionManager;
import com.zenrera.soda.utils.AnalyticsUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.treeview.EntityListItem;
import com.zenrera.soda.views.treeview.EntityTreeAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

public class TargetSelectFragment extends BaseSetupFragment implements EntityTreeAdapter.OnEntityTreeUpdateListener {

  private EntityTreeAdapter mAdapter;
  private RecyclerView mRecyclerView;
  private AppCompatButton mNextButton;

  /**
   * The argument keys match the setup intent extras. The title is stored only when given, so
   * onCreateView falls back to the default title string.
   */
  public static TargetSelectFragment newTargetSelectFragment(boolean isStartup, boolean isLastFragment, boolean isLastSetup, String title) {
    TargetSelectFragment fragment = new TargetSelectFragment();
    Bundle args = new Bundle();
    args.putBoolean("arg_full_screen", isStartup);
    args.putBoolean("arg_last_fragment", isLastFragment);
    args.putBoolean("arg_last_setup", isLastSetup);
    if (title != null) {
      args.putString("arg_title", title);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_target_select, container, false);

    ImageView imageView = v.findViewById(R.id.iv_icon);
    imageView.setImageResource(R.drawable.baseline_my_location_black_24);

    TextView textView = v.findViewById(R.id.tv_title);
    String title = getArguments().getString("arg_title", null);
    if (title != null) {
      textView.setText(title);
    } else {
      String titleString = getString(R.string.setup_target_select_title);
      textView.setText(titleString);
    }


    final boolean isStartup = getArguments().getBoolean("arg_full_screen", false);
    mNextButton = (AppCompatButton) v.findViewById(R.id.btn_next);
    mNextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Outside startup, switching entity while queued submissions exist needs confirmation;
        // answering no leaves the selection unsaved.
        if (!isStartup && QueuedSubmissionManager.getInstance().hasAnyPendingSubmission()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(getString(R.string.alert_switch_entity_form_queues_exist));
          builder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              onFinish();
            }
          });
          builder.setNegativeButton(getString(R.string.alert_button_no), null);
          builder.show();
        } else {
          onFinish();
        }
      }
    });
    boolean isLastFragment = getArguments().getBoolean("arg_last_fragment", false);
    boolean isLastSetup = getArguments().getBoolean("arg_last_setup", false);
    // Outside startup, the last page's button says submit. During startup only the last page of
    // the last setup says done, and every other page keeps the layout's label.
    if (!isStartup && isLastFragment) {
      mNextButton.setText(getString(R.string.submit_button_label));
    } else if (isLastFragment && isLastSetup) {
      mNextButton.setText(getString(R.string.done_button_label));
    }

    LinearLayout header = (LinearLayout) v.findViewById(R.id.header_view);
    // The page header shows only at startup; outside startup the activity's toolbar is shown
    // instead.
    if (!isStartup) {
      header.setVisibility(View.GONE);
    }

    mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setFocusable(false);

    // Loaded here and again in update each time the pager reaches this page, so the list reflects
    // the latest authentication data and stored selection.
    loadAdapter();

    return v;
  }

  private void loadAdapter() {
    List<EntityListItem> items = SetupActivity.getEntityListItems();
    // Both values default to an empty string when unset and are passed to the adapter as the
    // current selection.
    String targetEntityId = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_target_entity_id", new String());
    String targetEntityName = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_target_entity_name", new String());
    mAdapter = new EntityTreeAdapter(items, true, targetEntityId, targetEntityName, this);
    mAdapter.setHeader(getString(R.string.setup_target_select_header));

    mRecyclerView.setAdapter(mAdapter);
    // The button state depends on the new adapter's selection, so it is recomputed after every
    // reload.
    updateButton();
  }

  @Override
  protected void update() {
    // Skipped while the fragment is not attached, because loading needs the activity and the
    // views.
    if (isAdded()) {
      loadAdapter();
    }
  }

  private void onFinish() {
    String targetEntityId = mAdapter.getSelectedTargetId();
    String targetEntityName = mAdapter.getSelectedTargetName();

    // Changing the target signs every user out before the new selection is saved.
    AccessManager.getInstance().signOutAllUsers(false);

    // getEntityListItems can return null, in which case an empty list is used for this loop.
    List<EntityListItem> entities = SetupActivity.getEntityListItems();
    if (entities == null) {
      entities = Collections.emptyList();
    }
    // Analytics gets the display name of the entity whose database name matches the selected id.
    // The loop stops at the first match and sends nothing when no entity matches.
    for (EntityListItem item : entities) {
      if (targetEntityId.equals(item.getEntity().database_name)) {
        Bundle bundle = new Bundle();
        bundle.putString("content_location", item.getEntity().name);
        AnalyticsUtils.sendEvent(getActivity(), FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        break;
      }
    }

    // An empty selection falls back to the entity id string resource.
    if (TextUtils.isEmpty(targetEntityId)) {
      targetEntityId = getString(R.string.entity_id);
    }

    // Read before it is overwritten, so the previous target can still be added to the notification
    // entity ids.
    String oldTargetEntityId = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_target_entity_id", "");

    // Move last selected entity to be tracked for changes for sending notifications
    if (!TextUtils.isEmpty(oldTargetEntityId)) {
      SodaSharedPreferences.getInstance().addStringToSet(getActivity(), "pref_selected_notification_entity_ids", oldTargetEntityId);
    }

    SodaSharedPreferences.getInstance().put(getActivity(), "pref_selected_target_entity_id", targetEntityId);

    // An empty name clears the stored name instead of saving it. A non-empty name is also set as
    // an analytics user property.
    if (TextUtils.isEmpty(targetEntityName)) {
      SodaSharedPreferences.getInstance().clear(getActivity(), "pref_selected_target_entity_name");
    } else {
      SodaSharedPreferences.getInstance().put(getActivity(), "pref_selected_target_entity_name", targetEntityName);
      FirebaseAnalytics.getInstance(getActivity()).setUserProperty("entity_name", targetEntityName);
    }

    // Lets the activity show the next page or finish.
    mSetupFragmentEventListener.onComplete();
  }

  @Override
  public void onEntityTreeUpdated() {
    updateButton();
  }

  private void updateButton() {
    // Enabled only when the selected id is non-empty. The brand colour (or the disabled colour
    // otherwise) is drawn over the button background with SRC_ATOP.
    boolean enabled = mAdapter != null && !TextUtils.isEmpty(mAdapter.getSelectedTargetId());
    mNextButton.setEnabled(enabled);
    mNextButton.getBackground().setColorFilter(
        ContextCompat.getColor(getActivity(), enabled ? R.color.brandColor : R.color.disabledColor),
        PorterDuff.Mode.SRC_ATOP);

  }
}
