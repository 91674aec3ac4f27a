/*
 * Runs a fixed sequence of setup pages in a pager that cannot be swiped. createIntent packs the
 * startup flag, the last-setup flag, the ordered page type keys and an optional title into the
 * launching intent. onCreate reads them back to style the screen and builds one fragment for each
 * recognised key. Each page reports back through onComplete, which shows the next page without
 * animation or, after the last page, finishes with RESULT_OK. The page-change listener is attached
 * only between onResume and onPause; it refreshes the title and calls the shown page's update.
 */
package com.zenrera.soda.views.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.entity.Entity;
import com.zenrera.soda.utils.ColorUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.BaseActivity;
import com.zenrera.soda.views.PagingControlViewPager;
import com.zenrera.soda.views.SplashActivity;
import com.zenrera.soda.views.treeview.EntityListItem;
import com.zenrera.soda.views.treeview.EntityTreeAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SetupActivity extends BaseActivity implements BaseSetupFragment.OnSetupFragmentEventListener {

  /**
   * Result extra key under which finishWithError returns its message together with
   * RESULT_CANCELED.
   */
  public static final String PARAM_ERROR_MESSAGE = "param_error_message";

  /**
   * Intent extra keys written by createIntent and read back in onCreate, onBackPressed and
   * configureSetupFragments. The startup key has the same value as the argument key the page
   * fragments receive.
   */
  private static final String ARG_STARTUP = "arg_full_screen";
  private static final String ARG_LAST_SETUP = "arg_last_setup";
  private static final String ARG_TYPES = "arg_messages";
  private static final String ARG_TITLE = "arg_title";

  /**
   * Page type keys for the types list. configureSetupFragments maps every key except the unknown
   * one to a page, and a key it does not match adds no page.
   */
  public static final String SETUP_TYPE_UNKNOWN = "unknown";
  public static final String SETUP_TYPE_TAC_AND_PP = "tac_and_pp";
  public static final String SETUP_TYPE_SELECT_LOCATION = "select_location";
  public static final String SETUP_TYPE_LOCATION_AWARENESS_PERMISSION = "location_awareness_permission";
  public static final String SETUP_TYPE_LOCATION_AWARENESS_PERMISSION_READONLY = "location_awareness_permission_readonly";
  public static final String SETUP_TYPE_SELECT_NOTIFICATION_LOCATIONS = "select_notification_locations";
  public static final String SETUP_TYPE_STATISTICS_MESSAGE = "statistics_message";
  public static final String SETUP_TYPE_QUESTIONS = "more_information";
  public static final String SETUP_TYPE_LOCATION_LINK_ACCURACY_WARNING = "location_link_accuracy_warning";

  private PagingControlViewPager mViewPager;
  private SetupPagerAdapter mAdapter;

  /**
   * Holds the most recently built location awareness permission page, of either variant, so
   * onActivityResult can forward the location services result to it. Stays null when no such page
   * was requested.
   */
  private MessageFragment mLocationPermissionFragment;


  /**
   * Same as the five-argument overload with no title, so each page falls back to its own default
   * title.
   */
  public static Intent createIntent(Context context, boolean isStartup, boolean isLastSetup, List<String> types) {
    return createIntent(context, isStartup, isLastSetup, types, null);
  }

  /**
   * Types go into a String array extra only when the list is non-empty. With null or empty types
   * the extra is absent, so the activity builds no pages and finishes at once with RESULT_OK.
   */
  public static Intent createIntent(Context context, boolean isStartup, boolean isLastSetup, List<String> types, String title) {
    Intent intent = new Intent(context, SetupActivity.class);
    intent.putExtra(ARG_STARTUP, isStartup);
    intent.putExtra(ARG_LAST_SETUP, isLastSetup);
    if (types != null && types.size() > 0) {
      String[] typesArray = types.toArray(new String[types.size()]);
      intent.putExtra(ARG_TYPES, typesArray);
    }
    if (title != null) {
      intent.putExtra(ARG_TITLE, title);
    }
    return intent;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup);

    // Store the current locale
    String currentLocale = Locale.getDefault().toString();
    // Saved here so onConfigurationChanged can detect a later locale change by comparing against
    // it.
    SodaSharedPreferences.getInstance().put(this, "pref_current_locale", currentLocale);

    mViewPager = (PagingControlViewPager) findViewById(R.id.view_pager);
    // Swiping is turned off, so pages advance only through onComplete.
    mViewPager.setPagingEnabled(false);

    boolean isStartup = getIntent().getBooleanExtra(ARG_STARTUP, false);

    Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
    // Outside startup, the toolbar becomes the action bar with an up button, the status bar is
    // darkened and the header is hidden. During startup the toolbar is hidden instead, and
    // onBackPressed ignores back.
    if (!isStartup) {
      toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.navTitleColor));
      toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.navBackgroundColor));
      setSupportActionBar(toolBar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // modify statusbar for lollipop
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        // Integer.toHexString of an ARGB colour keeps the alpha digits, so opaque white becomes
        // #ffffffff. That string is handed to ColorUtils.getDarkerColorString, and the result is
        // parsed as the status bar colour.
        String hexColor = "#" + Integer.toHexString(getResources().getColor(R.color.navBackgroundColor));
        String darkHexColor = ColorUtils.getDarkerColorString(hexColor);
        getWindow().setStatusBarColor(Color.parseColor(darkHexColor));
      }

      LinearLayout header = (LinearLayout) findViewById(R.id.header_container);
      header.setVisibility(View.GONE);
      LinearLayout content = (LinearLayout) findViewById(R.id.content_view);
      content.setPadding(0, 0, 0, 0);

    } else {
      toolBar.setVisibility(View.GONE);
    }

    // Looks the logo drawable up by name; getIdentifier returns 0 when no such resource exists.
    int iconResource = getResources().getIdentifier("nav_header_logo", "drawable", getPackageName());
    LinearLayout smallLogoContainer = (LinearLayout) findViewById(R.id.header_small_logo_container);
    ImageView smallLogoImageView = (ImageView) findViewById(R.id.header_small_logo);
    TextView titleTextView = (TextView) findViewById(R.id.header_title);
    ImageView fullLogoImageView = (ImageView) findViewById(R.id.header_full_logo);
    // With the full-width logo setting, the small logo and title are hidden and the full logo is
    // shown, or all three are hidden when no logo resource exists. Otherwise only the small logo
    // slot is used.
    if (getResources().getBoolean(R.bool.side_panel_use_full_width_logo)) {
      if (iconResource == 0) {
        smallLogoContainer.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        fullLogoImageView.setVisibility(View.GONE);
      } else {
        smallLogoContainer.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        fullLogoImageView.setImageResource(iconResource);
      }
    } else {
      fullLogoImageView.setVisibility(View.GONE);
      smallLogoImageView.setImageResource(iconResource);
    }

    // Runs last because page setup needs mViewPager and may finish the activity straight away.
    configureSetupFragments();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with ViewPump so that view inflation passes through its interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override
  protected void onPause() {
    // Detached while paused and re-attached in onResume, so page changes trigger title refreshes
    // and page updates only while the activity is in the foreground.
    mViewPager.removeOnPageChangeListener(mPageChangeListener);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mViewPager.addOnPageChangeListener(mPageChangeListener);
  }

  @Override
  public void onBackPressed() {
    // During startup back presses are swallowed, so setup cannot be left before it is completed.
    // Otherwise the default back behaviour applies.
    boolean isStartup = getIntent().getBooleanExtra(ARG_STARTUP, false);
    if (!isStartup) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The up button finishes without calling setResult, so the caller gets the default canceled
    // result.
    if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean processLocationLinks() {
    return false;
  }

  @Override
  protected boolean processFileDownload() {
    return false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Timber.d("onConfigurationChanged");

    String currentLocale;
    // API 24 and later expose a locale list whose first entry is the primary locale; older
    // versions have a single locale field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      currentLocale = newConfig.getLocales().get(0).toString();
    } else {
      currentLocale = newConfig.locale.toString();
    }

    if (!TextUtils.isEmpty(currentLocale)) {
      // The current locale doubles as the default, so when nothing is stored the values match and
      // no restart happens. Case is ignored, so en_us and en_US match. If the stored value is
      // en_US and the new one fr_FR, the force update flag is set and the task is cleared and
      // restarted at the splash screen.
      String previousLocale = SodaSharedPreferences.getInstance().get(this, "pref_current_locale", currentLocale);
      if (!currentLocale.equalsIgnoreCase(previousLocale)) {
        // Force update / reset as the locale has changed
        SodaSharedPreferences.getInstance().put(this, "pref_force_update", true);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
    }
  }

  /**
   * Builds the pages in the order of the type keys and flags the page built from the final key as
   * last, so it can label its button. Unrecognised keys are skipped but still count toward
   * position, so when the final key is unrecognised no page gets the last flag.
   */
  private void configureSetupFragments() {
    final List<BaseSetupFragment> fragments = new ArrayList<>();

    boolean isStartup = getIntent().getBooleanExtra(ARG_STARTUP, false);
    boolean isLastSetup = getIntent().getBooleanExtra(ARG_LAST_SETUP, false);
    String title = null;
    if (getIntent().hasExtra(ARG_TITLE)) {
      title = getIntent().getStringExtra(ARG_TITLE);
    }

    List<String> types = new ArrayList<>();
    if (getIntent().hasExtra(ARG_TYPES)) {
      String[] typesArray = getIntent().getStringArrayExtra(ARG_TYPES);
      types = new ArrayList<>(Arrays.asList(typesArray));
    }

    for (int i = 0; i < types.size(); i++) {
      String type = types.get(i);
      // With types [tac_and_pp, select_location], i runs from 0 to 1, and only the select_location
      // page at i = 1 gets isLastFragment true.
      boolean isLastFragment = i == types.size() - 1;

      switch (type) {
        case SETUP_TYPE_SELECT_LOCATION:
          fragments.add(TargetSelectFragment.newTargetSelectFragment(isStartup, isLastFragment, isLastSetup, title));
          break;
        case SETUP_TYPE_TAC_AND_PP:
          fragments.add(new AgreementSetupFragment());
          break;
        case SETUP_TYPE_LOCATION_AWARENESS_PERMISSION:
          // The assignment inside add keeps a reference for onActivityResult. If both permission
          // variants are requested, the later one is kept.
          fragments.add(mLocationPermissionFragment = MessageFragment.newLocationAwarenessPermissionFragment(isStartup, isLastFragment, isLastSetup, false));
          break;
        case SETUP_TYPE_LOCATION_AWARENESS_PERMISSION_READONLY:
          fragments.add(mLocationPermissionFragment = MessageFragment.newLocationAwarenessPermissionFragment(isStartup, isLastFragment, isLastSetup, true));
          break;
        case SETUP_TYPE_SELECT_NOTIFICATION_LOCATIONS:
          fragments.add(NotificationsSelectFragment.newNotificationsSelectFragment(isStartup, isLastFragment, isLastSetup));
          break;
        case SETUP_TYPE_STATISTICS_MESSAGE:
          fragments.add(MessageFragment.newStatisticsMessageFragment(isStartup, isLastFragment, isLastSetup));
          break;
        case SETUP_TYPE_QUESTIONS:
          fragments.add(QuestionsFragment.newQuestionsFragment(isStartup, isLastFragment, isLastSetup, title));
          break;
        case SETUP_TYPE_LOCATION_LINK_ACCURACY_WARNING:
          fragments.add(MessageFragment.newLocationLinkAccuracyWarningFragment(isStartup, isLastFragment, isLastSetup));
          break;
      }
    }

    // Uses the framework FragmentManager, which is the kind the legacy FragmentPagerAdapter takes.
    mAdapter = new SetupPagerAdapter(getFragmentManager(), fragments);
    mViewPager.setAdapter(mAdapter);

    // An explicit title overrides the per-page titles, both here and in handleViewPagerUpdate.
    // Otherwise the first page decides, and with no pages getItem returns null, so getPageTitle
    // falls back to the app name.
    if (getIntent().hasExtra(ARG_TITLE)) {
      setTitle(getIntent().getStringExtra(ARG_TITLE));
    } else {
      setTitle(mAdapter.getPageTitle(this, 0));
    }

    // No pages means nothing to set up, so the activity reports success and closes immediately.
    if (fragments.size() == 0) {
      finishWithSuccess();
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the location services request is routed, and only to the stored permission page rather
    // than to every page.
    if (requestCode == MessageFragment.REQUEST_CODE_LOCATION_SERVICES) {
      if (mLocationPermissionFragment != null) {
        mLocationPermissionFragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Shared by both listener callbacks: it sets the title for the given position and asks that page
   * to reload its content.
   */
  private void handleViewPagerUpdate(int position) {
    BaseSetupFragment fragment = mAdapter.getItem(position);
    if (getIntent().hasExtra(ARG_TITLE)) {
      setTitle(getIntent().getStringExtra(ARG_TITLE));
    } else {
      setTitle(mAdapter.getPageTitle(this, position));
    }
    fragment.update();
  }

  /**
   * Both onPageScrolled and onPageSelected route to handleViewPagerUpdate, so a single page change
   * can update the same page more than once.
   */
  private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      handleViewPagerUpdate(position);
    }

    @Override
    public void onPageSelected(int position) {
      handleViewPagerUpdate(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };

  /**
   * RESULT_OK tells the caller that every page was completed or that no page was needed.
   */
  private void finishWithSuccess() {
    setResult(RESULT_OK);
    finish();
  }

  private void finishWithError(String errorMessage) {
    Bundle b = new Bundle();
    b.putString(PARAM_ERROR_MESSAGE, errorMessage);
    Intent intent = new Intent();
    intent.putExtras(b);
    setResult(RESULT_CANCELED, intent);
    finish();
  }

  /**
   * Called by a page when it is done. With three pages and current item 1, 1 < 2, so page 2 is
   * shown without animation; at item 2 the activity finishes with success.
   */
  @Override
  public void onComplete() {
    int current = mViewPager.getCurrentItem();
    if (current < mAdapter.getCount() - 1) {
      mViewPager.setCurrentItem(++current, false);
    } else {
      finishWithSuccess();
    }
  }

  /**
   * Builds tree items from the sub-entities of the stored authentication response. It returns null
   * rather than an empty list when there is no response or no sub-entities, so callers must check
   * for null.
   */
  protected static List<EntityListItem> getEntityListItems() {
    AuthenticateResponse authenticateResponse = DataManager.getInstance().getAuthenticateResponse();
    List<Entity> entities = authenticateResponse != null ? authenticateResponse.subentities : null;
    return entities != null && entities.size() > 0 ? EntityTreeAdapter.generateEntityListItems(entities) : null;
  }

  /**
   * Keeps the page list it is given and serves pages by position. All pages are created up front
   * in configureSetupFragments rather than on demand.
   */
  public static class SetupPagerAdapter extends FragmentPagerAdapter {

    List<BaseSetupFragment> mFragments;

    SetupPagerAdapter(FragmentManager fragmentManager, List<BaseSetupFragment> fragments) {
      super(fragmentManager);
      mFragments = fragments;
    }

    /**
     * Returns null for a null or empty list; otherwise the position must be within range.
     */
    @Override
    public BaseSetupFragment getItem(int position) {
      if (mFragments != null && mFragments.size() > 0) {
        return mFragments.get(position);
      } else {
        return null;
      }
    }

    @Override
    public int getCount() {
      if (mFragments != null && mFragments.size() > 0) {
        return mFragments.size();
      } else {
        return 0;
      }
    }

    /**
     * Takes a Context, unlike the adapter's own page title method, and picks a string by page
     * class. Agreement pages, message pages and any other page get the app name.
     */
    public String getPageTitle(Context context, int position) {
      BaseSetupFragment fragment = getItem(position);
      if (fragment instanceof TargetSelectFragment) {
        return context.getString(R.string.setup_target_select_title);
      } else if (fragment instanceof NotificationsSelectFragment) {
        return context.getString(R.string.setup_notification_select_title);
      } else if (fragment instanceof QuestionsFragment) {
        return context.getString(R.string.setup_questions_title);
      } else {
        return context.getString(R.string.app_name);
      }
    }
  }
}
