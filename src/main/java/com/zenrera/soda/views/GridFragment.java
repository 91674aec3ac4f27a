/*
 * Builds the home screen that lays menu items out as a grid of buttons, with a themed background,
 * a header logo and a status area for download progress and app errors. createMenuItems reads the
 * current entity data's menu and drops items hidden by location links. It then rebuilds the rows
 * inside mParentViewGroup as three-column rows, full-width rows or embedded web widget rows,
 * ending with a settings cell when no item supplies one. It runs from onCreateView after the
 * screen width and container are captured, and again on data or form queue status changes. Taps
 * pass through location-link validation before reaching the host activity's
 * OnGridFragmentEventListener, which is bound on attach and dropped on detach.
 */
package com.zenrera.soda.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.utils.ViewUtils;
import com.zenrera.soda.views.fields.SeparatorField;
import com.zenrera.soda.views.grid.BaseGridItem;
import com.zenrera.soda.views.grid.RoundGridItem;
import com.zenrera.soda.views.grid.SquareGridItem;
import com.zenrera.soda.views.grid.WebWidgetItem;
import com.zenrera.soda.views.grid.WideRoundGridItem;
import com.zenrera.soda.views.grid.WideSquareGridItem;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * UI for presenting the layout of menu items for selection
 */
public class GridFragment extends BaseModuleFragment {

    /**
     * Tag used to uniquely identify fragment in activity
     */
    public static final String TAG_GRID_FRAGMENT = "TAG_GRID_FRAGMENT";

    /**
     * Items left after location-link filtering in the latest grid build; the row-completion check
     * in createMenuItems compares its size with the number of cells created so far.
     */
    private List<MenuItem> mMenuItems;

    /**
     * Display width in pixels, captured in onCreateView; createMenuItems uses it to cap the grid
     * width, so it must be set before the first build.
     */
    private float mScreenWidth;

    /**
     * Container that receives every grid row and the settings cell; it is also the anchor for
     * snackbars shown by this fragment.
     */
    private LinearLayout mParentViewGroup;

    /**
     * mMainStatusView wraps both status panels; showBackgroundDownloadStatus and showErrorStatus
     * each make one of mDownloadStatusView and mErrorStatusView visible and hide the other.
     */
    private LinearLayout mMainStatusView, mDownloadStatusView, mErrorStatusView;

    // Actions to perform on menu item grid events
    private OnGridFragmentEventListener mGridFragmentEventListener;

    // Download status view elements
    private TextView mDownloadStatusTextView, mDownloadFileNameTextView;

    // Error elements
    private LinearLayout mErrorHeaderView, mErrorContainer;
    /**
     * With more than one error, the header shows a count and the show/hide button collapses or
     * expands mErrorContainer; with a single error the header is hidden.
     */
    private TextView mErrorHeaderMessage, mErrorHeaderShowHideButton;

    /**
     * Inflates the layout, applies the theme background and header logo, binds the status views,
     * then builds the grid; the build must come after the container and screen width are captured
     * below, because createMenuItems reads both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid, container, false);

        // Update page layout with theme background
        int backgroundResourceId = getActivity().getResources().getIdentifier("background", "drawable", getActivity().getPackageName());
        // getIdentifier returns 0 when the app bundles no drawable named "background", and in that
        // case the plain brand colour fills the page instead.
        if (backgroundResourceId != 0) {
            v.setBackgroundResource(backgroundResourceId);
        } else {
            v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.brandColor));
        }

        // Update header image if available
        ImageView headerView = (ImageView) v.findViewById(R.id.header);
        int headerResourceId = getResources().getIdentifier("company_logo_grid_menu", "drawable", getActivity().getPackageName());
        // The header is shown only when a bundled logo exists, because that bundled logo doubles
        // as the placeholder while a downloaded logo loads.
        if (headerResourceId != 0) {

            // Determine company logo image to show with priority on downloaded logo over bundled logo
            String companyLogoImageUrl = null;
            EntityData entityData = DataManager.getInstance().getEntityData();
            if (entityData != null) {
                companyLogoImageUrl = entityData.realmGet$app_logo();
            }

            if (TextUtils.isEmpty(companyLogoImageUrl)) {
                headerView.setImageResource(headerResourceId);
            } else {
                // Picasso loads the URL asynchronously and shows the bundled logo until the
                // downloaded image arrives.
                Picasso.get().load(companyLogoImageUrl).placeholder(headerResourceId).into(headerView);
            }

            // A full-width logo has its padding cleared; otherwise its width is capped at the same
            // grid_max_width that limits the grid itself.
            if (getResources().getBoolean(R.bool.grid_company_logo_full_width)) {
                headerView.setPaddingRelative(0, 0, 0, 0);
            } else {
                headerView.setMaxWidth((int) getResources().getDimension(R.dimen.grid_max_width));
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        mParentViewGroup = (LinearLayout) v.findViewById(R.id.container);
        mMainStatusView = (LinearLayout) v.findViewById(R.id.main_status);

        View leadingSeparatorView = v.findViewById(R.id.leading_separator);
        leadingSeparatorView.setVisibility(View.VISIBLE);

        // Initialize download status views
        mDownloadStatusView = (LinearLayout) v.findViewById(R.id.download_status);
        mDownloadStatusTextView = (TextView) v.findViewById(R.id.tv_download_status);
        mDownloadFileNameTextView = (TextView) v.findViewById(R.id.tv_download_file_name);

        // Initialize error views
        mErrorStatusView = (LinearLayout) v.findViewById(R.id.error_status);
        mErrorHeaderView = (LinearLayout) v.findViewById(R.id.error_header);
        mErrorHeaderMessage = (TextView) v.findViewById(R.id.tv_error_header_message);
        mErrorHeaderShowHideButton = (TextView) v.findViewById(R.id.btn_show_hide_view);
        // The button only matters once showErrorStatus has made the header visible for multiple
        // errors; it expands or collapses the error list.
        mErrorHeaderShowHideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleErrors();
            }

        });
        mErrorContainer = (LinearLayout) v.findViewById(R.id.error_container);

        View trailingSeparatorView = v.findViewById(R.id.trailing_separator);
        trailingSeparatorView.setVisibility(View.GONE);

        // The null check covers layouts without a footer view; when present the footer is always
        // hidden on this screen.
        mFooterView = (ImageView) v.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;

        // Builds the grid now; it returns early without adding any rows if entity data or its menu
        // is not loaded yet.
        createMenuItems();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.fragment_grid_title), null);

        // An empty title goes to the activity; configureActionBar hides the action bar on this
        // screen anyway.
        mTitle = "";
        getActivity().setTitle(mTitle);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the error panel on every resume from the current stored error and push token
        // state, replacing any download progress that was showing.
        showErrorStatus();
    }

    /**
     * Binds the host activity as the event listener; the host must implement
     * OnGridFragmentEventListener or attaching throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Ensure activity implements grid fragment events interface
        attachToActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the reference to the host activity taken in attachToActivity.
        mGridFragmentEventListener = null;
    }

    /**
     * Attaches fragment to activity, ensuring it implements the required contract for interface
     */
    private void attachToActivity() {
        // A host that does not implement the interface fails here with a ClassCastException naming
        // the activity, rather than later on the first tap.
        try {
            mGridFragmentEventListener = (OnGridFragmentEventListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnGridFragmentEventListener");
        }
    }

    @Override
    protected void configureActionBar() {
        // The grid is shown without an action bar; the cast requires the host to be an
        // AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mParentViewGroup, message);
    }

    @Override
    protected void loadCurrentData() {
        // After the base class loads its data, resolves the menu's footer module by id;
        // mFooterModule is left unchanged when there is no entity data, no menu, or an empty
        // footer id.
        super.loadCurrentData();

        EntityData entityData = DataManager.getInstance().getEntityData();
        if (entityData != null) {
            Menu menu = entityData.realmGet$menu();

            if ((menu != null) && !TextUtils.isEmpty(menu.realmGet$footer_module_id())) {
                mFooterModule = DataManager.getInstance().getModule(menu.realmGet$footer_module_id());
            }
        }
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // createMenuItems calls getActivity and getResources, which need the fragment attached, so
        // updates that arrive while detached are ignored.
        if (isAdded()) {
            createMenuItems();
        }
    }

    @Override
    protected void handleFormQueueStatusUpdate(String statusString) {
        // The status text is not read; any form queue status change rebuilds the whole grid, again
        // only while attached.
        if (isAdded()) {
            createMenuItems();
        }
    }

    /**
     * Populate grid with cells
     */
    private void createMenuItems() {
        // The return comes before any views are removed, so a previously built grid stays on
        // screen when entity data or its menu is missing.
        EntityData entityData = DataManager.getInstance().getEntityData();
        if (entityData == null || entityData.realmGet$menu() == null) {
            return;
        }

        // Kept in a field because the row-completion check inside the loop below compares against
        // its size.
        mMenuItems = getFilteredMenuItems();

        // Determine button appearance
        final boolean showGridRoundButtons = (DataManager.getInstance().getEntityData().realmGet$menu().getButtonsMode() == Menu.ButtonsMode.ROUNDED);
        final boolean showGridImageButtons = (DataManager.getInstance().getEntityData().realmGet$menu().getButtonsMode() == Menu.ButtonsMode.IMAGE);
        // Image mode shares the round sizing, but below it never produces full-width rows and
        // keeps the last row open for the settings cell.
        final boolean showAsRoundButtons = (showGridRoundButtons || showGridImageButtons);

        // Set up layout for creating grid item views
        final int maxWidth = Math.min((int) getResources().getDimension(R.dimen.grid_max_width), (int) (mScreenWidth - getResources().getDimension(R.dimen.grid_padding) * 2));
        // maxWidth is the smaller of grid_max_width and the screen width less padding on both
        // sides; with a 1080 px screen, 32 px padding and a 720 px maximum it is min(720, 1016) =
        // 720, and full-width items use the same width.
        final int maxWideWidth = maxWidth;

        // Three columns share the width left after two gaps: with maxWidth 720 and 24 px spacing
        // each column is (720 − 48) / 3 = 224 px.
        final int columnWidth = (int) ((maxWidth - 2 * getResources().getDimension(R.dimen.grid_spacing)) / 3);
        // Square cells are as tall as they are wide; round cells are one icon diameter plus a
        // title line tall.
        final int columnHeight = (showAsRoundButtons ? ((int) getResources().getDimension(R.dimen.grid_round_icon_diameter) + (int) getResources().getDimension(R.dimen.grid_title_height)) : columnWidth);

        // circleMargin centres the round icon within a column: a 224 px column and a 160 px
        // diameter give (224 − 160) / 2 = 32 px on each side; it is 0 for square buttons.
        int circleMargin = (showAsRoundButtons ? (columnWidth - (int) getResources().getDimension(R.dimen.grid_round_icon_diameter)) / 2 : 0);

        int wideMargin = (showAsRoundButtons ? (int) getResources().getDimension(R.dimen.grid_round_icon_diameter) : 0);
        // Full-width rows are one icon diameter tall in round mode, or use the dedicated wide item
        // height for square buttons.
        @DimenRes int wideHeightResourceId = (showAsRoundButtons ? R.dimen.grid_round_icon_diameter : R.dimen.grid_square_wide_item_height);
        final int wideHeight = (int) getResources().getDimension(wideHeightResourceId);

        // Create click event listener
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only BaseGridItem views receive this listener, so the cast holds; the settings
                // cell uses settingsOnClickListener instead.
                BaseGridItem gridItem = (BaseGridItem) v;

                MenuItem menuItem = gridItem.getMenuItem();

                // Taps on a cell without a menu item, or with an unknown type, do nothing.
                if ((menuItem == null) || (menuItem.getType() == MenuItem.Type.UNKNOWN)) {
                    return;
                }

                // System shortcuts go straight to the host; module items must first pass
                // location-link validation.
                if (menuItem.isSystemShortcut()) {
                    Timber.d("Selected: " + menuItem.realmGet$typeRaw());
                    mGridFragmentEventListener.onSystemShortcutSelected(menuItem);
                } else {
                    Timber.d("Selected: " + gridItem.getMenuItem().realmGet$name());

                    // Perform location validations if available
                    String databaseName = menuItem.realmGet$database_name();
                    String moduleId = menuItem.realmGet$module_id();

                    // Clear module badge
                    if (moduleId != null) {
                        // The badge is marked cleared at tap time, before validation, so it stays
                        // cleared even if the location check then locks the module.
                        SodaSharedPreferences.getInstance().addStringToSet(SodaApp.get(), "pref_cleared_badge_module_ids", moduleId);
                    }

                    // Only onSuccess forwards the item to the host; onLocked shows the lock
                    // message and the item is not opened.
                    LocationLinkManager.getInstance().validateLocationLinks(getActivity(), databaseName, moduleId, null,
                            new LocationLinkManager.OnLocationValidationListener() {

                                @Override
                                public void onSuccess() {
                                    mGridFragmentEventListener.onMenuItemSelected(menuItem);
                                }

                                @Override
                                public void onLocked(String message) {
                                    showLocationLockedMessage(message);
                                }

                            });
                }
            }

        };

        // Used only by the generated settings cell, which has no menu item of its own.
        View.OnClickListener settingsOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Timber.d("Selected: " + getString(R.string.settings_title));

                mGridFragmentEventListener.onSettingsSelected();
            }

        };

        // Clearing first lets rebuilds replace the grid; without it each data update would append
        // another full copy of the rows.
        mParentViewGroup.removeAllViews();

        // currentRowView is the open three-column row being filled and is null whenever no row is
        // open; numItemsInCurrentRow counts its cells, not its spacers.
        LinearLayout currentRowView = null;
        int numItemsInCurrentRow = 0;
        // numItemsCreated counts every cell placed, embedded and full-width ones included, and
        // drives the last-row check.
        int numItemsCreated = 0;
        // Set when any placed item contains the settings entry, which suppresses the generated
        // settings cell after the loop.
        boolean containsSettingsItem = false;

        for (MenuItem menuItem : mMenuItems) {
            // Skip unknown menu items
            if (menuItem.getType() == MenuItem.Type.UNKNOWN) {
                Timber.w("Ignoring unknown menu item type: " + menuItem.realmGet$typeRaw());
                continue;
            }

            // Get embed settings
            Module menuItemModuleInfo = menuItem.getModuleData();
            // Defaults describe an ordinary grid cell: not embedded, no height cap and responsive
            // to touch.
            boolean isEmbedded = false;
            int embedHeight = 0;
            String embedCode = null;
            boolean isInteractive = true;
            // Only web widget modules can be embedded, and only the fields of their first record
            // are read.
            if ((menuItemModuleInfo != null) && (menuItemModuleInfo.getType() == Module.Type.WEB_WIDGET)) {
                List<ModuleRecord> moduleRecords = menuItemModuleInfo.realmGet$records();
                if ((moduleRecords != null) && (moduleRecords.size() > 0)) {
                    // Use first record
                    ModuleRecord moduleRecord = moduleRecords.get(0);

                    isEmbedded = StringUtils.booleanValue(moduleRecord.getFieldValue("embed_grid"));

                    // Determine max height to display embedded code within (dp)
                    if (!TextUtils.isEmpty(moduleRecord.getFieldValue("max_height_grid"))) {
                        try {
                            // max_height_grid is given in dp and converted to pixels, rounding up:
                            // 150 dp at density 2.625 gives 393.75, stored as 394. If parsing
                            // throws, embedHeight stays 0 and the widget wraps its content.
                            embedHeight = Integer.parseInt(moduleRecord.getFieldValue("max_height_grid"));

                            // Convert from density-independent pixels to pixels
                            double maxHeightInPixels = embedHeight * getActivity().getResources().getDisplayMetrics().density;

                            // Round height up
                            embedHeight = (int) Math.ceil(maxHeightInPixels);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Determine if item is interactive (responds to touches)
                    if (!TextUtils.isEmpty(moduleRecord.getFieldValue("interactive_grid"))) {
                        // When interactive_grid is absent the item stays interactive; only an
                        // explicit value can turn touch handling off.
                        isInteractive = StringUtils.booleanValue(moduleRecord.getFieldValue("interactive_grid"));
                    }

                    embedCode = moduleRecord.getFieldValue("embed_code");
                }
            }

            // An embed flag without embed code falls through to the ordinary cell branches below.
            if (isEmbedded && !TextUtils.isEmpty(embedCode)) {
                // Add the current row first, if partially filled
                if ((numItemsInCurrentRow > 0) && (currentRowView != null)) {
                    // Flushing the partly filled row before the widget keeps items in menu order;
                    // the widget then takes a row of its own.
                    mParentViewGroup.addView(currentRowView);

                    currentRowView = null;
                    numItemsInCurrentRow = 0;
                }

                LinearLayout embedRowView = new LinearLayout(getActivity());
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                embedRowView.setLayoutParams(rowLayoutParams);

                int pixelsBetweenCells = (int) getResources().getDimension(R.dimen.grid_spacing);
                // Only bottom padding is set, giving the widget the same gap below it as an
                // ordinary row.
                embedRowView.setPaddingRelative(0, 0, 0, pixelsBetweenCells);

                WebWidgetItem embedItem = new WebWidgetItem(getActivity());
                // A positive converted height fixes the widget's height; 0 lets it wrap its
                // content.
                embedItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (embedHeight > 0) ? embedHeight : ViewGroup.LayoutParams.WRAP_CONTENT));

                // Load menu item data
                embedItem.setMenuItem(menuItem);

                final WebWidgetItem finalEmbedItem = embedItem;

                embedItem.setWebChromeClient(new WebWidgetItemChromeClient());
                embedItem.setWebViewClient(new WebWidgetItemClient());
                // Non-interactive widgets get no touch listener, so touches reach only the web
                // content.
                if (isInteractive) {
                    embedItem.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            boolean consumeTouch = false;

                            // Only ACTION_UP is consumed and opens the item; other actions return
                            // false so the web content still receives them.
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    Timber.d("Selected: " + finalEmbedItem.getMenuItem().realmGet$name());
                                    mGridFragmentEventListener.onMenuItemSelected(finalEmbedItem.getMenuItem());

                                    consumeTouch = true;
                                    break;
                            }

                            return consumeTouch;
                        }

                    });
                }

                // Load embed code
                if (!TextUtils.isEmpty(embedCode)) {
                    // The embed code is rendered as an HTML string, with no base URL supplied.
                    embedItem.loadDataWithBaseURL(null, embedCode, "text/html", "utf-8", "");
                }

                // Add new grid item to layout
                embedRowView.addView(embedItem);

                // Add row to list
                mParentViewGroup.addView(embedRowView);

                // Embedded widgets count toward numItemsCreated even though they never join a
                // three-column row.
                numItemsCreated++;
            } else if (menuItem.realmGet$column_width().equalsIgnoreCase("full") && !showGridImageButtons) {
                // Add the current row first, if partially filled
                if ((numItemsInCurrentRow > 0) && (currentRowView != null)) {
                    // The same flush keeps a partly filled row above the wide item; in image mode
                    // items whose column_width is "full" stay in the three-column branch instead.
                    mParentViewGroup.addView(currentRowView);

                    currentRowView = null;
                    numItemsInCurrentRow = 0;
                }

                LinearLayout wideRowView = new LinearLayout(getActivity());
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                wideRowView.setLayoutParams(rowLayoutParams);

                // Round wide buttons get extra bottom padding on top of the normal spacing; square
                // wide buttons get the spacing alone.
                int pixelsBelowWideButton = (int) getResources().getDimension(R.dimen.grid_spacing) +
                        ((showAsRoundButtons) ? (int) getResources().getDimension(R.dimen.grid_round_wide_bottom_padding) : 0);
                wideRowView.setPaddingRelative(0, 0, 0, pixelsBelowWideButton);

                // Create new grid item
                final BaseGridItem gridItem;

                if (showAsRoundButtons) {
                    gridItem = new WideRoundGridItem(getActivity(), menuItem, circleMargin);
                } else {
                    // circleMargin is 0 in square mode, so the square wide item receives no side
                    // inset.
                    gridItem = new WideSquareGridItem(getActivity(), menuItem, circleMargin);
                }

                // Wide items span the full grid width at the wide height computed above.
                gridItem.setLayoutParams(new LinearLayout.LayoutParams(maxWideWidth, wideHeight));

                gridItem.setOnClickListener(onClickListener);

                // A wide item that holds the settings entry prevents the extra settings cell from
                // being added at the end.
                if (menuItem.containsSettingsMenuItem()) {
                    containsSettingsItem = true;
                }

                // Add new grid item to layout
                wideRowView.addView(gridItem);

                // Add row to list
                mParentViewGroup.addView(wideRowView);

                numItemsCreated++;
            } else {
                // Initialize a new row if needed
                if (currentRowView == null) {
                    // A new row is maxWidth wide and centred, so three columns and two spacers
                    // fill it, up to integer rounding.
                    currentRowView = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    currentRowView.setLayoutParams(rowLayoutParams);

                    int pixelsBelowRow = (int) getResources().getDimension(R.dimen.grid_spacing);
                    currentRowView.setPaddingRelative(0, 0, 0, pixelsBelowRow);
                }

                // Insert spacing within row between cells
                if (numItemsInCurrentRow > 0) {
                    // A spacer goes before every cell except the first in a row, giving two gaps
                    // in a full row.
                    Space spacerView = new Space(getActivity());
                    LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.grid_spacing), ViewGroup.LayoutParams.WRAP_CONTENT);
                    spacerView.setLayoutParams(spacerLayoutParams);

                    currentRowView.addView(spacerView);
                }

                final BaseGridItem gridItem;
                if (showAsRoundButtons) {
                    // In image mode the round cell is built with its image flag set.
                    gridItem = new RoundGridItem(getActivity(), menuItem, showGridImageButtons);
                } else {
                    gridItem = new SquareGridItem(getActivity(), menuItem);
                }

                // Round cells wrap their height; square cells use columnHeight, which equals
                // columnWidth.
                gridItem.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, (showAsRoundButtons) ? ViewGroup.LayoutParams.WRAP_CONTENT : columnHeight));

                gridItem.setOnClickListener(onClickListener);

                if (menuItem.containsSettingsMenuItem()) {
                    containsSettingsItem = true;
                }

                // Add new grid item to layout
                currentRowView.addView(gridItem);

                // The row closes after its third cell, or outside image mode when this cell brings
                // the count up to the size of mMenuItems; five plain items give rows of three and
                // two. In image mode the last row stays open so the settings cell can join it.
                numItemsInCurrentRow++;
                numItemsCreated++;

                // Complete the row if this is the last cell, or if the row is full (with 3 cells)
                if ((numItemsInCurrentRow == 3) || ((numItemsCreated == mMenuItems.size()) && !showGridImageButtons)) {
                    // Add row to list
                    mParentViewGroup.addView(currentRowView);

                    // Resetting lets the next regular item open a fresh row.
                    currentRowView = null;
                    numItemsInCurrentRow = 0;
                }
            }
        }

        // Add a partially filled last row that was not completed within the loop
        if (!showGridImageButtons && (currentRowView != null)) {
            // Outside image mode this adds a partial row the in-loop check did not close; in image
            // mode the row is added further below, after the settings cell.
            mParentViewGroup.addView(currentRowView);
        }

        // Add a final cell for settings
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // An open row here holds at most two cells, because a row reaching three was closed in the
        // loop, so the settings cell always fits.
        if (showGridImageButtons) {
            if (!containsSettingsItem) {
                // Initialize a new row if needed
                if (currentRowView == null) {
                    // With no open row, the settings cell starts a new one with the same width,
                    // centring and bottom spacing as rows built in the loop.
                    currentRowView = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    currentRowView.setLayoutParams(rowLayoutParams);

                    int pixelsBelowRow = (int) getResources().getDimension(R.dimen.grid_spacing);
                    currentRowView.setPaddingRelative(0, 0, 0, pixelsBelowRow);
                }

                // Insert spacing within row between cells
                if (numItemsInCurrentRow > 0) {
                    Space spacerView = new Space(getActivity());
                    LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.grid_spacing), ViewGroup.LayoutParams.WRAP_CONTENT);
                    spacerView.setLayoutParams(spacerLayoutParams);

                    currentRowView.addView(spacerView);
                }

                // The settings cell reuses the round item layout, sized like a regular column.
                ViewGroup settingsCellView = (ViewGroup) inflater.inflate(R.layout.view_grid_item_round, null);
                settingsCellView.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, columnHeight));

                ImageView iconImageView = (ImageView) settingsCellView.findViewById(R.id.icon);

                // Update icon image
                iconImageView.setImageResource(R.drawable.ic_settings_black_36dp);
                // SRC_ATOP tints only the icon's opaque pixels with the image-mode settings icon
                // colour.
                iconImageView.setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.gridImageSettingsIconColor),
                        PorterDuff.Mode.SRC_ATOP);
                iconImageView.setPaddingRelative(0, 0, 0, 0);

                TextView titleTextView = (TextView) settingsCellView.findViewById(R.id.tv_title);

                // Update title text
                titleTextView.setText(getString(R.string.settings_title));
                titleTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gridCircleLabelColor));

                settingsCellView.setOnClickListener(settingsOnClickListener);

                currentRowView.addView(settingsCellView);
            }

            // Add row to list (regardless of settings cell, to ensure it gets added)
            if (currentRowView != null) {
                // In image mode the row is added here whether or not a settings cell was placed,
                // since neither the loop nor the post-loop step added it.
                mParentViewGroup.addView(currentRowView);
            }
        } else if (!containsSettingsItem) {
            // Outside image mode the settings entry is a full-width cell added straight to the
            // container, without a row wrapper, sized maxWidth by wideHeight.
            RelativeLayout settingsCellView = (RelativeLayout) inflater.inflate(R.layout.view_grid_item_wide, null);

            ImageView iconImageView = (ImageView) settingsCellView.findViewById(R.id.icon);

            // Update icon image
            iconImageView.setImageResource(R.drawable.ic_settings_black_36dp);
            iconImageView.setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.brandColor),
                    PorterDuff.Mode.SRC_ATOP);

            TextView titleTextView = (TextView) settingsCellView.findViewById(R.id.tv_title);

            // Update title text
            titleTextView.setText(getString(R.string.settings_title));

            settingsCellView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, wideHeight));

            LinearLayout itemContainerView = (LinearLayout) settingsCellView.findViewById(R.id.container);

            // Update margins
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemContainerView.getLayoutParams();
            // The inner container is inset by circleMargin on each side, 0 for square buttons; its
            // background is white, rounded by half the icon diameter in round mode or by the
            // square radius otherwise, with a brand-coloured border only when borders are enabled.
            layoutParams.setMargins(circleMargin, 0, circleMargin, 0);

            // Update background
            ViewUtils.setBackground(itemContainerView,
                    ContextCompat.getColor(getActivity(), android.R.color.white),
                    (showAsRoundButtons ? (getResources().getDimension(R.dimen.grid_round_icon_diameter) / 2) : getResources().getDimension(R.dimen.grid_square_item_background_radius)),
                    ((getResources().getBoolean(R.bool.grid_show_button_borders)) ? (int) getResources().getDimension(R.dimen.grid_border_width) : 0),
                    ContextCompat.getColor(getActivity(), R.color.brandColor));

            settingsCellView.setOnClickListener(settingsOnClickListener);

            mParentViewGroup.addView(settingsCellView);
        }

        // Equal top and bottom padding frames the grid with the same spacing used between rows.
        int topBottomPadding = (int) getResources().getDimension(R.dimen.grid_spacing);
        mParentViewGroup.setPaddingRelative(0, topBottomPadding, 0, topBottomPadding);
    }

    /**
     * Display status related to background downloads
     *
     * @param currentFileName  name of current file
     */
    public void showBackgroundDownloadStatus(int downloadsCompletedCount, int downloadsRemainingCount, int pendingCount, String currentFileName) {
        // Shows the download panel and hides the error panel; the next showErrorStatus call,
        // including the one in onResume, switches back.
        mMainStatusView.setVisibility(View.VISIBLE);
        mDownloadStatusView.setVisibility(View.VISIBLE);
        mErrorStatusView.setVisibility(View.GONE);

        // Determine current download index and total downloads to display
        int totalDownloads = downloadsCompletedCount + downloadsRemainingCount + pendingCount;
        // The total sums all three counts, and the index is remaining plus pending plus one,
        // capped at the total: 2 completed, 3 remaining and 1 pending give 5 of 6, while 0
        // completed and 4 remaining give 5, capped to 4 of 4.
        int currentDownloadIndex = downloadsRemainingCount + pendingCount + 1;
        if (currentDownloadIndex > totalDownloads) {
            currentDownloadIndex = totalDownloads;
        }

        mDownloadStatusTextView.setText(getString(R.string.download_status, currentDownloadIndex, totalDownloads));

        mDownloadFileNameTextView.setText(currentFileName);
    }

    /**
     * Display status related to all current issues
     */
    public void showErrorStatus() {
        // Shows the error panel in place of download progress; the whole status area is hidden
        // again at the end when no errors are found.
        mMainStatusView.setVisibility(View.VISIBLE);
        mDownloadStatusView.setVisibility(View.GONE);
        mErrorStatusView.setVisibility(View.VISIBLE);

        // Load data for each error
        List<String> errorMessages = new ArrayList<String>();
        // The two lists stay index-aligned because every error adds its message and its title
        // together.
        List<String> errorTitles = new ArrayList<String>();

        // Check for and display download error
        String downloadErrorMessage = SodaSharedPreferences.getInstance().get(getActivity(), "pref_download_error_message", "");
        // An empty stored message, which is also the default, means there is no download error to
        // show.
        if (!TextUtils.isEmpty(downloadErrorMessage)) {
            errorMessages.add(downloadErrorMessage);
            errorTitles.add(getString(R.string.alert_file_download_failed_title));
        }

        // Check for and display invalid push token error
        if (!PushTokenManager.getInstance().isRegisteredPushTokenValid()) {
            errorMessages.add(getString(R.string.error_push_token_message));
            errorTitles.add(getString(R.string.error_push_token_error_title));
        }

        // Remove any existing error views
        mErrorContainer.removeAllViews();

        // Separators are added only when there is more than one error, one before each error view.
        boolean containsMultipleErrors = (errorMessages.size() > 1);

        for (int i = 0; i < errorMessages.size(); i++) {
            if (containsMultipleErrors) {
                SeparatorField separatorView = new SeparatorField(getActivity());
                mErrorContainer.addView(separatorView);
            }

            // Each error gets its own inflated view holding its title and message.
            View errorView = View.inflate(getActivity(), R.layout.view_app_error, null);

            TextView errorTitleTextView = (TextView) errorView.findViewById(R.id.tv_error_title);
            errorTitleTextView.setText(errorTitles.get(i));

            TextView errorMessageTextView = (TextView) errorView.findViewById(R.id.tv_error_message);
            errorMessageTextView.setText(errorMessages.get(i));

            mErrorContainer.addView(errorView);
        }

        // Several errors start collapsed behind a header that counts them, with the button
        // offering to show them; one error is shown directly without a header; none hides the
        // status area.
        if (errorMessages.size() > 1) {
            mErrorHeaderView.setVisibility(View.VISIBLE);
            mErrorHeaderMessage.setText(getString(R.string.app_error_header_message, errorMessages.size()));
            mErrorHeaderShowHideButton.setText(R.string.app_error_show_label);
            mErrorContainer.setVisibility(View.GONE);
        } else if (errorMessages.size() == 1) {
            mErrorHeaderView.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.VISIBLE);
        } else {
            mMainStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the error list between shown and hidden and sets the button to the label for the
     * opposite action.
     */
    public void toggleErrors() {
        if (mErrorContainer.getVisibility() == View.VISIBLE) {
            mErrorHeaderShowHideButton.setText(R.string.app_error_show_label);
            mErrorContainer.setVisibility(View.GONE);
        } else {
            mErrorHeaderShowHideButton.setText(R.string.app_error_hide_label);
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retrieve all menu items from current entity data
     * @return list of menu items
     */
    private List<MenuItem> getMenuItems() {
        // Returns null when entity data or its menu is absent; getFilteredMenuItems turns that
        // into an empty list.
        List<MenuItem> menuItems = null;

        EntityData entityData = DataManager.getInstance().getEntityData();
        if (entityData != null) {
            Menu menu = entityData.realmGet$menu();
            if (menu != null) {
                menuItems = menu.realmGet$compiled_menu();
            }
        }

        return menuItems;
    }

    /**
     * Retrieve menu items not hidden by location links
     * @return list of menu items
     */
    private List<MenuItem> getFilteredMenuItems() {
        // Always returns a list, empty when there are no items, in menu order; only items whose
        // current access type is HIDDEN are dropped, and module items that remain are validated
        // again when tapped.
        List<MenuItem> menuItems = getMenuItems();
        List<MenuItem> accessibleMenuItems = new ArrayList<>();

        Timber.i("LOCATION LINKS: Filtering Grid by location links");
        if (menuItems != null) {
            for (MenuItem menuItem : menuItems) {
                String databaseName = menuItem.realmGet$database_name();
                String moduleId = menuItem.realmGet$module_id();

                // Ignore if location links prohibit accessing current module
                LocationLinkModuleLink.AccessType accessType = LocationLinkManager.getInstance().getCurrentAccessType(databaseName,
                        moduleId, null);
                if (accessType == LocationLinkModuleLink.AccessType.HIDDEN) {
                    continue;
                }

                accessibleMenuItems.add(menuItem);
            }
        }

        return accessibleMenuItems;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Adds no behaviour of its own; progress changes pass straight to the default chrome client.
     */
    private class WebWidgetItemChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    private class WebWidgetItemClient extends WebViewClient {

        /**
         * Any load error the widget reports shows a snackbar over the grid; this overload is
         * called only on API 23 and above.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            displaySnackbar(mParentViewGroup, getActivity().getString(R.string.error_web_widget_load_failed));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Let the WebView load the URL itself
            return false;
        }

    }

}
