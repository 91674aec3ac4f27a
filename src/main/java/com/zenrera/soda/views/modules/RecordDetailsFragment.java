/*
 * Shows one module record as a scrolling list of typed rows. The fragment reads the record and
 * module type from its arguments, then builds an ordered list of DetailsItem objects: slide show,
 * header, social links, grouped fields interleaved with module links, and fixed buttons.
 * DetailsAdapter maps each item's type to a field view and binds it. The special-row builders put
 * the keys they render into mCustomHandledFieldKeys so the generic field pass skips them, so they
 * must run before createFieldItems. For schedule and event types, a calendar button inserts the
 * record into the device calendar, stores the new event id in shared preferences, and afterwards
 * switches to opening that event.
 */
package com.zenrera.soda.views.modules;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.legacy.app.FragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.addons.Form;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.module.AddOn;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleContactData;
import com.zenrera.soda.data.model.module.ModuleContactDataItem;
import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Audio;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Video;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.data.model.modulelinks.ModuleLink;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkButton;
import com.zenrera.soda.utils.ColorUtils;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.SodaException;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.AddOnsActivity;
import com.zenrera.soda.views.MediaPlayerFragment;
import com.zenrera.soda.views.fields.AudioField;
import com.zenrera.soda.views.fields.ButtonField;
import com.zenrera.soda.views.fields.ContactField;
import com.zenrera.soda.views.fields.HeaderField;
import com.zenrera.soda.views.fields.ModuleLinkField;
import com.zenrera.soda.views.fields.SectionHeaderField;
import com.zenrera.soda.views.fields.SeparatorField;
import com.zenrera.soda.views.fields.SlideShowField;
import com.zenrera.soda.views.fields.SocialField;
import com.zenrera.soda.views.fields.TextField;
import com.zenrera.soda.views.fields.VideoField;
import com.zenrera.soda.views.fields.WebViewField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * getModule(), mTitle, mFooterView, mFragmentEventListener, canDisplayDialog,
 * displaySnackbar(View, String) and handleModuleLink(ModuleLink) are not declared here, so they
 * come from BaseModuleFragment or its ancestors.
 */
public class RecordDetailsFragment extends BaseModuleFragment {

	/**
	 * Argument keys; newInstance writes these values and loadModuleData, calendarEventExists and
	 * addToNativeCalendar read them back.
	 */
	protected static final String ARG_MODULE_RECORD_ID = "arg_module_record_id";
	protected static final String ARG_MODULE_TYPE = "arg_module_type";
	private static final String ARG_SLIDE_SHOW_POSITION = "arg_slide_show_position";

	private ModuleRecord mModuleRecord;
	/**
	 * Handed to the adapter and to SocialField so views can show errors as a snackbar anchored to
	 * the details list.
	 */
	private ErrorDisplayHandler mErrorDisplayHandler;
	private Module.Type mModuleType;
	/**
	 * Read by createSlideShowItem and createHeaderItem, so it must be set before
	 * createDetailsItems runs.
	 */
	private boolean mHideHeaderImages;
	/**
	 * Keys of fields already rendered by a slide show, header, social or fixed-button row;
	 * createFieldItems skips any key found here. The list is recreated on each createDetailsItems
	 * pass that has fields and a record.
	 */
	private List<String> mCustomHandledFieldKeys;
	/**
	 * The same list instance is shared with the adapter, so changes made through
	 * updateCalendarButton show up after notifyDataSetChanged.
	 */
	private List<DetailsItem> mDetailsItems;

	private RecyclerView mRvDetails;

	/**
	 * Group number whose fields are all emitted before its module links; every other group
	 * interleaves fields and links rank by rank.
	 */
	private static final int HEADER_GROUP_ID = 1;
	/**
	 * Sentinel returned by getDefaultCalendarId when no visible calendar is found or the read
	 * permission is missing.
	 */
	private static final int INVALID_CALENDAR_ID = -1;
	/**
	 * Request code shared by every calendar permission request and checked again in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_REQUEST_CALENDAR = 1;
	/**
	 * Default for the stored event-id lookup, so a missing preference entry reads as no event.
	 */
	private static final long INVALID_EVENT_ID = -1;

	/**
	 * Prefix of the preference key holding a stored calendar event id. For WPEVENTS the rest is
	 * the url data item followed by post_id; for schedule lists it is the record id. Both writer
	 * and reader must build the same key.
	 */
	private final String EVENT_PREFIX = "calendar_event_";
	/**
	 * Created in onCreateView and fed every activity result, so the Facebook share dialog's
	 * callback receives its outcome.
	 */
	private CallbackManager mCallbackManager;

	/**
	 * The calendar row, kept so updateCalendarButton can retitle and rewire it in place. It stays
	 * null for types without a calendar button, and for TBA-timed records that have no stored
	 * event.
	 */
	private ButtonItem mCalendarButton;
	/**
	 * Calendar event id, set by calendarEventExists from preferences or by addToNativeCalendar
	 * after an insert, and read by showCalendarEvent.
	 */
	private long mEventId;

	public RecordDetailsFragment() {
	}

	/**
	 * The literal keys "arg_database_name", "arg_module_id" and "arg_use_temp_modules" are read
	 * again elsewhere in this class by the same strings, so they must stay in sync.
	 */
	public static RecordDetailsFragment newInstance(String databaseName, String fragmentId, String moduleRecordId, Module.Type moduleType, boolean useTempModules) {
		RecordDetailsFragment fragment = new RecordDetailsFragment();
		Bundle args = new Bundle();
		args.putString("arg_database_name", databaseName);
		args.putString("arg_module_id", fragmentId);
		args.putBoolean("arg_use_temp_modules", useTempModules);
		args.putString(ARG_MODULE_RECORD_ID, moduleRecordId);
		args.putSerializable(ARG_MODULE_TYPE, moduleType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading here, before onCreateView, means mModuleType and mModuleRecord are ready when
		// createDetailsItems builds the rows.
		loadModuleData();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_details_view, container, false);
		// Reset on every view creation; only an existing hide_details_header_images setting can
		// turn header images off.
		mHideHeaderImages = false;

		if (getModule() != null) {
			ModuleSetting hideHeaderImages = getModule().getSettingWithKey("hide_details_header_images");
			if (hideHeaderImages != null) mHideHeaderImages = hideHeaderImages.getBooleanValue();
		}

		// Runs after mHideHeaderImages is settled because the slide show and header builders read
		// it.
		createDetailsItems();

		mErrorDisplayHandler = new ErrorDisplayHandler();

		mRvDetails = v.findViewById(R.id.rv_details);
		mRvDetails.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The adapter gets the item list and error handler by reference; onDataUpdated replaces it
		// with a new adapter rather than mutating this one.
		RecyclerView.Adapter adapter = new DetailsAdapter(getActivity(), mModuleType, mModuleRecord, mDetailsItems, mErrorDisplayHandler);
		mRvDetails.setAdapter(adapter);

		mFooterView = v.findViewById(R.id.footer);
		if (mFooterView != null) {
			mFooterView.setVisibility(View.GONE);
		}

		mCallbackManager = CallbackManager.Factory.create();

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding only while attached keeps share callbacks from running against a detached
		// fragment.
		if (isAdded()) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Picks the record store from the temp-modules flag, then derives the activity title. A
	 * details_title_override setting, when present, wins even if empty: an empty override gives an
	 * empty title, not the record's title. Only when the setting is absent does the title come
	 * from mModuleRecord.getTitle(mModuleType). With a null record the title is left untouched.
	 */
	private void loadModuleData() {
		Bundle args = getArguments();
		if (args != null) {
			mModuleType = (Module.Type) args.get(ARG_MODULE_TYPE);
			String moduleRecordId = args.getString(ARG_MODULE_RECORD_ID);
			if (args.getBoolean("arg_use_temp_modules", false)) {
				mModuleRecord = DataManager.getInstance().getTempModuleRecord(moduleRecordId);
			} else {
				mModuleRecord = DataManager.getInstance().getModuleRecord(moduleRecordId);
			}

			if (mModuleRecord != null) {
				mTitle = "";
				ModuleSetting titleOverrideSetting = null;
				if (getModule() != null) {
					titleOverrideSetting = getModule().getSettingWithKey("details_title_override");
				}
				if (titleOverrideSetting != null) {
					String titleOverride = titleOverrideSetting.getStringValue();
					if (!TextUtils.isEmpty(titleOverride)) {
						mTitle = titleOverride;
					}
				} else {
					mTitle = mModuleRecord.getTitle(mModuleType);
				}

				getActivity().setTitle(mTitle);

				Timber.d("Loading details for module record id: " + mModuleRecord.realmGet$_id() + " module type: " + mModuleType.toString());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The calendar state is re-checked on every resume for the three event types, since the
		// event may have been removed in the calendar app meanwhile.
		if (mModuleRecord != null) {
			// The record may have been deleted before a data update notification was received
			if (!mModuleRecord.isValid()) {
				onDataUpdated();
			} else {
				if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC || mModuleType == Module.Type.WPEVENTS) {
					updateCalendarButton(calendarEventExists());
				}
			}
		}
	}

	@Override
	protected void onDataUpdated() {
		super.onDataUpdated();
		// Reloads the record, recreates every item (including a new mCalendarButton), and installs
		// a new adapter over the new list. It does nothing when the fragment is detached.
		if (isAdded()) {
			loadModuleData();
			createDetailsItems();
			RecyclerView.Adapter adapter = new DetailsAdapter(getActivity(), mModuleType, mModuleRecord, mDetailsItems, mErrorDisplayHandler);
			mRvDetails.setAdapter(adapter);
		}
	}

	@Override
	public void displaySnackbar(String message) {
		displaySnackbar(mRvDetails, message);
	}

	/**
	 * Without a Facebook app id the dialog lists only Twitter at index 0. The click handler
	 * repeats the app-id test so index 0 maps to Facebook only when that option was shown;
	 * otherwise every pick, including index 1, goes to Twitter.
	 */
	private void handleShare() {
		if (canDisplayDialog(getActivity())) {
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setTitle(getString(R.string.share_selector_title));
			CharSequence[] options;
			if (!TextUtils.isEmpty(getString(R.string.facebook_app_id))) {
				options = new CharSequence[2];
				options[0] = getString(R.string.facebook);
				options[1] = getString(R.string.twitter);
			} else {
				options = new CharSequence[1];
				options[0] = getString(R.string.twitter);
			}
			adb.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0 && !TextUtils.isEmpty(getString(R.string.facebook_app_id))) {
						handleFacebookShare();
					} else {
						handleTwitterShare();
					}
				}
			});
			adb.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.show();
		}
	}

	/**
	 * Builds an Open Graph object of type place with title, description, map url and, when
	 * getShareImage yields one, a static map image. It wraps the object in an og.shares action
	 * whose preview property points back at it, and shows the dialog in automatic mode. The
	 * callback only logs success, cancel or error.
	 */
	private void handleFacebookShare() {
		Timber.d("Sharing event on Facebook");
		String imgUrl = getShareImage();
		ShareOpenGraphObject object;
		if (!TextUtils.isEmpty(imgUrl)) {
			object = new ShareOpenGraphObject.Builder()
					.putString("og:type", "place")
					.putString("og:title", getShareTitle())
					.putString("og:description", getShareDescription())
					.putString("og:url", getShareUrl())
					.putString("og:image", imgUrl)
					.build();
		} else {
			object = new ShareOpenGraphObject.Builder()
					.putString("og:type", "place")
					.putString("og:title", getShareTitle())
					.putString("og:description", getShareDescription())
					.putString("og:url", getShareUrl())
					.build();
		}

		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
				.setActionType("og.shares")
				.putObject("og:object", object)
				.build();

		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setPreviewPropertyName("og:object")
				.setAction(action)
				.build();

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Timber.d("Facebook share callback: onSuccess");
			}

			@Override
			public void onCancel() {
				Timber.w("Facebook share callback: onCancel");
			}

			@Override
			public void onError(FacebookException e) {
				Timber.e(e, "Facebook share callback: onError");
			}
		});
		shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
	}

	/**
	 * Sends the title and description joined by a newline, plus the map url. A SodaException from
	 * the intent helper is shown through the error handler instead of propagating.
	 */
	private void handleTwitterShare() {
		try {
			IntentUtils.sendTwitterShareIntent(getActivity(), getShareTitle() + '\n' + getShareDescription(), getShareUrl());
		} catch (SodaException e) {
			if (mErrorDisplayHandler != null) {
				mErrorDisplayHandler.displayError(e.getMessage());
			}
		}
	}

	private String getShareTitle() {
		// CAMPAIGNS records keep their display name in the "name" field; every other type uses
		// "title".
		return getString(R.string.attending, mModuleType == Module.Type.CAMPAIGNS? mModuleRecord.getFieldValue("name") : mModuleRecord.getFieldValue("title"));
	}

	/**
	 * Starts with an optional website line, then two spaces, a newline and the published-by line
	 * naming the app and a url built from the package name. With no website the result begins with
	 * the two spaces and newline.
	 */
	private String getShareDescription() {
		String website = mModuleRecord.getFieldValue("website");
		String descriptionStr = !TextUtils.isEmpty(website) ? getString(R.string.website, website) : "";
		String appUrl = getString(R.string.app_url, getActivity().getPackageName());
		descriptionStr += "  \n" + getString(R.string.published_by, getString(R.string.app_name), appUrl);
		return descriptionStr;
	}

	/**
	 * Prefers coordinates: latitude "45.5" and longitude "-73.6" give the maps search base
	 * followed by "45.5,-73.6". Otherwise the url-encoded address is used, and null comes back
	 * when both are empty. Unlike getShareImage, "0" coordinates are accepted here.
	 */
	private String getShareUrl() {
		String lat = mModuleRecord.getFieldValue("latitude");
		String lng = mModuleRecord.getFieldValue("longitude");
		String encodedAddress = StringUtils.urlEncode(mModuleRecord.getFieldValue("address"));

		String googleMapsBaseUrl = "https://www.google.ca/maps/search/";

		String shareUrl = null;
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			shareUrl = googleMapsBaseUrl + lat + "," + lng;
		} else if (!TextUtils.isEmpty(encodedAddress)) {
			shareUrl = googleMapsBaseUrl + encodedAddress;
		}
		return shareUrl;
	}

	/**
	 * Builds a 600x400 static map at zoom 12 with a red marker labelled by the encoded title.
	 * Coordinates are used only when both are non-empty and neither equals "0"; otherwise the map
	 * centres on the encoded address. A null result makes handleFacebookShare leave out og:image.
	 */
	private String getShareImage() {
		String lat = mModuleRecord.getFieldValue("latitude");
		String lng = mModuleRecord.getFieldValue("longitude");
		String encodedTitle = mModuleType == Module.Type.CAMPAIGNS? StringUtils.urlEncode(mModuleRecord.getFieldValue("name")) : StringUtils.urlEncode(mModuleRecord.getFieldValue("title"));
		String encodedAddress = StringUtils.urlEncode(mModuleRecord.getFieldValue("address"));

		String googleMapsBaseUrl = "https://maps.googleapis.com/maps/api/staticmap?";

		String imgUrl = null;
		if (!TextUtils.isEmpty(lat) && !lat.equals("0") && !TextUtils.isEmpty(lng) && !lng.equals("0")) {
			imgUrl = googleMapsBaseUrl + "center=" + lat + "," + lng +"&markers=color:red%7Clabel:"+ encodedTitle + "%7C" + lat + "," + lng + "&zoom=12&size=600x400";
		} else if (!TextUtils.isEmpty(encodedAddress)) {
			imgUrl = googleMapsBaseUrl + "center=" + encodedAddress +"&markers=color:red%7Clabel:"+ encodedTitle + "%7C&zoom=12&size=600x400";
		}
		return imgUrl;
	}

	/**
	 * Requests whichever of the write and read calendar permissions are missing, and returns
	 * without adding. onRequestPermissionsResult then calls back in. With both granted, it inserts
	 * an event into the default calendar, records the new event id under the type's preference
	 * key, and flips the button to show the event. Every outcome is reported to the user through
	 * an alert.
	 */
	private void addToNativeCalendar() {

		boolean hasWritePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
		boolean hasReadPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;

		if (!hasWritePermission && !hasReadPermission) {
			FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSION_REQUEST_CALENDAR);
		} else if (!hasWritePermission) {
			FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, PERMISSION_REQUEST_CALENDAR);
		} else if (!hasReadPermission) {
			FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, PERMISSION_REQUEST_CALENDAR);
		} else {
			long calId = getDefaultCalendarId();
			if (calId == INVALID_CALENDAR_ID) {
				Timber.d("Could not find a valid calendar to add the event to");
				mFragmentEventListener.onDisplayAlert(getString(R.string.error_add_to_calendar));
			} else {
				Timber.d("Adding event to calendar ...");
				ContentResolver cr = getActivity().getContentResolver();
				ContentValues values = new ContentValues();
				String description;
				// Schedule types prefer description_raw with default HTML tags stripped, falling
				// back to the plain description when the raw one is empty.
				if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC) {
					String descriptionRaw = mModuleRecord.getFieldValue("description_raw");
					description = !TextUtils.isEmpty(descriptionRaw) ? GeneralUtils.stripDefaultHtmlTags(descriptionRaw, false) : mModuleRecord.getFieldValue("description");
				} else {
					description = mModuleRecord.getFieldValue("description");
				}
				values.put(CalendarContract.Events.DESCRIPTION, description);
				values.put(CalendarContract.Events.TITLE, mModuleRecord.getFieldValue("title"));
				values.put(CalendarContract.Events.EVENT_LOCATION, mModuleRecord.getFieldValue("address"));
				// The event is stamped with the device's current default time zone, matching the
				// local times computed below.
				values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
				values.put(CalendarContract.Events.CALENDAR_ID, calId);
				// Both times are epoch milliseconds; either becomes -1 when its date string fails
				// to parse.
				values.put(CalendarContract.Events.DTSTART, getLocalStartTime());
				values.put(CalendarContract.Events.DTEND, getLocalEndTime());
				values.put(CalendarContract.Events.ALL_DAY, StringUtils.booleanValue(mModuleRecord.getFieldValue("allday")) ? 1 : 0);
				// A null uri means the provider rejected the insert, so no id is stored and the
				// button is left unchanged.
				Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
				if (uri == null) {
					mFragmentEventListener.onDisplayAlert(getString(R.string.error_add_to_calendar));
				} else {
					// The inserted row's uri ends with the new event id.
					mEventId = Long.parseLong(uri.getLastPathSegment());

					// Save event ID for retrieval later
					String moduleRecordId = getArguments().getString(ARG_MODULE_RECORD_ID);
					// The WPEVENTS key uses the record's url and post_id data items rather than
					// the record id; calendarEventExists builds the same key.
					if (mModuleType == Module.Type.WPEVENTS) {
						ModuleData data = mModuleRecord.realmGet$data();
						String url = data.getDataItem("url").realmGet$value();
						String postId = data.getDataItem("post_id").realmGet$value();
						SodaSharedPreferences.getInstance().put(getActivity(), EVENT_PREFIX + url + postId, mEventId);
					} else if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC) {
						SodaSharedPreferences.getInstance().put(getActivity(), EVENT_PREFIX + moduleRecordId, mEventId);
					}
					updateCalendarButton(true);
					mFragmentEventListener.onDisplayAlert(getString(R.string.add_to_calendar_success));
				}
			}
		}
	}

	/**
	 * Relies on mEventId having been set by calendarEventExists or addToNativeCalendar; the row
	 * uri is the events content uri with that id appended.
	 */
	private void showCalendarEvent() {
		Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEventId);
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		startActivity(intent);
	}

	/**
	 * Loads the stored id for WPEVENTS or schedule types; any other type leaves mEventId
	 * unchanged. No stored id gives false. Without READ_CALENDAR permission a stored id is taken
	 * as proof. Otherwise the events table is queried for that id with DELETED not equal to 1, and
	 * the result is true only if a row matches. A null cursor gives false.
	 */
	private boolean calendarEventExists() {
		String moduleRecordId = getArguments().getString(ARG_MODULE_RECORD_ID);
		if (mModuleType == Module.Type.WPEVENTS) {
			ModuleData data = mModuleRecord.realmGet$data();
			String url = data.getDataItem("url").realmGet$value();
			String postId = data.getDataItem("post_id").realmGet$value();
			mEventId = SodaSharedPreferences.getInstance().get(getActivity(), EVENT_PREFIX + url + postId, INVALID_EVENT_ID);
		} else if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC) {
			mEventId = SodaSharedPreferences.getInstance().get(getActivity(), EVENT_PREFIX + moduleRecordId, INVALID_EVENT_ID);
		}

		if (mEventId != INVALID_EVENT_ID) {
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				Timber.w("Event exists but we don't have calendar access to verify... assuming it is still there");
				return true;
			}

			ContentResolver cr = getActivity().getContentResolver();
			String[] projection = new String[] { CalendarContract.Events._ID };
			String selection = "(" + CalendarContract.Events._ID + " = ?) AND (" + CalendarContract.Events.DELETED + " != 1)";
			Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, projection, selection, new String[] {Long.toString(mEventId)}, null);
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				if (count > 0) {
					return true;
				}
			} else {
				Timber.w("Failed to determined if the calendar event exists");
			}
		}

		return false;
	}

	/**
	 * Returns INVALID_CALENDAR_ID without read permission. It first asks for visible primary
	 * calendars, then for any visible calendar, and takes the _ID of the first row; the cursor is
	 * closed on every path.
	 */
	private long getDefaultCalendarId() {
		long calId = INVALID_CALENDAR_ID;

		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return calId;
		}
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + "=1", null, null);

		// Fall back to any visible calendar when there is no primary one
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) cursor.close();
			cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, CalendarContract.Calendars.VISIBLE + " = 1", null, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			final int ID_COLUMN_INDEX = cursor.getColumnIndex(CalendarContract.Calendars._ID);
			cursor.getColumnIndex(CalendarContract.Calendars.IS_PRIMARY);
			calId = cursor.getLong(ID_COLUMN_INDEX);

			Timber.d("Default Calendar Id: " + calId);
		}
		if (cursor != null) cursor.close();
		return calId;
	}

	/**
	 * Parses startdateutc with DateUtils.sDateTimeFormat, shifts it from UTC to local time, and
	 * returns epoch milliseconds, or -1 on a ParseException.
	 */
	private long getLocalStartTime() {
		try {
			return DateUtils.convertUTCToLocalDate(DateUtils.sDateTimeFormat.parse(mModuleRecord.getFieldValue("startdateutc"))).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1L;
	}

	private long getLocalEndTime() {
		// An empty end date reuses the start time, giving a zero-length event; an unparseable end
		// date gives -1.
		String endDateStr = mModuleRecord.getFieldValue("enddateutc");
		if (!TextUtils.isEmpty(endDateStr)) {
			try {
				return DateUtils.convertUTCToLocalDate(DateUtils.sDateTimeFormat.parse(endDateStr)).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return -1L;
			}
		} else {
			return getLocalStartTime();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. After a grant, the existence check prevents a
		// duplicate insert, and addToNativeCalendar may request the other permission if it is
		// still missing.
		if (isAdded()) {
			if (requestCode == PERMISSION_REQUEST_CALENDAR) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Timber.d("Calendar Perm granted");
					if (!calendarEventExists()) {
						addToNativeCalendar();
					}
				} else {
					Timber.e("Calendar Perm denied");
					mFragmentEventListener.onDisplayAlert(getString(R.string.add_to_calendar_permission_denied_msg));
				}
			}
		}
	}

	/**
	 * No-op when there is no calendar row. An existing event switches the row to opening it. A
	 * missing event switches it to adding one, unless the time is TBA, in which case the row keeps
	 * its current title and action. The whole adapter is then redrawn.
	 */
	private void updateCalendarButton(boolean exists) {
		if (mCalendarButton != null) {
			boolean timeTba = StringUtils.booleanValue(mModuleRecord.getFieldValue("time_tba"));
			if (exists) {
				mCalendarButton.setTitle(getString(R.string.show_event_in_calendar_label));
				mCalendarButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCalendarEvent();
					}
				});
			} else if (!timeTba) {
				mCalendarButton.setTitle(getString(R.string.add_to_calendar));
				mCalendarButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addToNativeCalendar();
					}
				});
			}
			((DetailsAdapter) mRvDetails.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Requires getModule() to return a module. The builders run in a fixed order so every special
	 * row claims its keys before createFieldItems filters on mCustomHandledFieldKeys. Contact
	 * items are not added directly; createFieldItems places them where the "contacts" field falls.
	 * With no fields or no record the list stays empty and an alert is shown.
	 */
	private void createDetailsItems() {
		List<ModuleField> moduleFields = getModule().realmGet$fields();

		mDetailsItems = new ArrayList<>();
		if (!moduleFields.isEmpty() && mModuleRecord != null) {
			mCustomHandledFieldKeys = new ArrayList<>();

			SlideShowItem slideShowItem = createSlideShowItem();
			HeaderItem headerItem = createHeaderItem();
			List<DetailsItem> socialItems = createSocialItem(moduleFields);
			List<DetailsItem> contactItems = createContactItems();
			List<DetailsItem> fixedButtonItems = createFixedButtonItems(moduleFields);
			List<DetailsItem> fieldItems = createFieldItems(moduleFields, contactItems);

			// Final order is slide show, header, social block, field and link groups, then fixed
			// buttons; any builder may return null or empty and is then skipped.
			if (slideShowItem != null) {
				mDetailsItems.add(slideShowItem);
			}
			if (headerItem != null) {
				mDetailsItems.add(headerItem);
			}

			if (socialItems != null && socialItems.size() > 0) {
				mDetailsItems.addAll(socialItems);
			}

			if (fieldItems != null && fieldItems.size() > 0) {
				mDetailsItems.addAll(fieldItems);
			}
			if (fixedButtonItems != null && fixedButtonItems.size() > 0) {
				mDetailsItems.addAll(fixedButtonItems);
			}

		} else {
			mFragmentEventListener.onDisplayAlert(getString(R.string.error_module_data_missing));
		}
	}

	/**
	 * "photos" is claimed on every call, so photos never show as a plain text field even when no
	 * slide show is made. A slide show row appears only for OUTPUT_LIST, PLAINLIST and CAMPAIGNS,
	 * when header images are not hidden, and when the photos JSON parses into a valid SlideShow.
	 * Invalid JSON is logged and yields no row.
	 */
	private SlideShowItem createSlideShowItem() {
		SlideShowItem slideShowItem = null;
		mCustomHandledFieldKeys.add("photos");
		if (!mHideHeaderImages) {
			if (mModuleType == Module.Type.OUTPUT_LIST || mModuleType == Module.Type.PLAINLIST || mModuleType == Module.Type.CAMPAIGNS) {
				// Don't create the slide show if there's no data
				String photosJson = mModuleRecord.getFieldValue("photos");
				SlideShow slideShow = null;
				try {
					slideShow = new Gson().fromJson(photosJson, SlideShow.class);
				} catch (Throwable e) {
					Timber.w(e.getLocalizedMessage() + " - Photos field contains invalid JSON:" + photosJson);
				}
				if (slideShow != null && slideShow.isValid()) {
					slideShowItem = new SlideShowItem(mModuleRecord);
				}
			}
		}

		return slideShowItem;
	}

	/**
	 * Chooses the keys the header view renders for each type and claims them. Schedule and event
	 * types add title, startdate and enddate. Types with no keys get no header row, so their name,
	 * title or photo fields remain plain fields.
	 */
	private HeaderItem createHeaderItem() {

		List<String> headerFieldKeys = new ArrayList<>();
		if (mModuleType == Module.Type.CONTACTLIST || mModuleType == Module.Type.OUTPUT_LIST || mModuleType == Module.Type.PLAINLIST || mModuleType == Module.Type.LOCATIONS) {
			headerFieldKeys.add("name");
			headerFieldKeys.add("company");
			headerFieldKeys.add("title");
			headerFieldKeys.add("photo");
		} else if (mModuleType == Module.Type.CAMPAIGNS) {
			headerFieldKeys.add("name");
			headerFieldKeys.add("company");
			headerFieldKeys.add("photo");
		}

		if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC || mModuleType == Module.Type.WPEVENTS) {
			headerFieldKeys.add("title");
			headerFieldKeys.add("startdate");
			headerFieldKeys.add("enddate");
		}

		HeaderItem headerItem = null;
		if (headerFieldKeys.size() > 0) {
			mCustomHandledFieldKeys.addAll(headerFieldKeys);
			headerItem = new HeaderItem(mModuleRecord, mHideHeaderImages);
		}

		return headerItem;
	}

	/**
	 * Collects non-setup fields with a non-empty value whose type is one of the five social types.
	 * Only those keys are claimed, so an empty social field is neither shown nor claimed. The
	 * fields are sorted by rank and returned as a separator followed by one SocialItem holding
	 * them all, or null when none qualify.
	 */
	private List<DetailsItem> createSocialItem(List<ModuleField> moduleFields) {
		Comparator<ModuleField> comparator = new Comparator<ModuleField>() {
			@Override
			public int compare(ModuleField o1, ModuleField o2) {
				return Integer.compare(o1.realmGet$rank(), o2.realmGet$rank());
			}
		};

		List<ModuleField> socialFields = new ArrayList<>();
		List<String> socialFieldKeys = new ArrayList<>();
		for (ModuleField moduleField : moduleFields) {
			if (!moduleField.realmGet$onlysetup()) {
				if (mModuleRecord.realmGet$data().hasDataItem(moduleField.realmGet$key())) {
					String fieldValue = mModuleRecord.realmGet$data().getDataItem(moduleField.realmGet$key()).realmGet$value();
					if (!TextUtils.isEmpty(fieldValue)) {
						if (moduleField.getType() == ModuleField.Type.SOCIAL_FACEBOOK ||
								moduleField.getType() == ModuleField.Type.SOCIAL_INSTAGRAM ||
								moduleField.getType() == ModuleField.Type.SOCIAL_LINKEDIN ||
								moduleField.getType() == ModuleField.Type.SOCIAL_TWITTER ||
								moduleField.getType() == ModuleField.Type.SOCIAL_YOUTUBE) {
							socialFieldKeys.add(moduleField.realmGet$key());
							socialFields.add(moduleField);
						}
					}
				}
			}
		}

		List<DetailsItem> socialItems = null;
		if (socialFields.size() > 0) {
			mCustomHandledFieldKeys.addAll(socialFieldKeys);

			Collections.sort(socialFields, comparator);

			socialItems = new ArrayList<>();
			socialItems.add(new SeparatorItem());
			socialItems.add(new SocialItem(socialFields, mModuleRecord));
		}

		return socialItems;
	}

	/**
	 * Resolves each contact id against the module named by the record's contact data, dropping ids
	 * with no matching record. It returns a section header followed by one ContactItem per found
	 * contact, or null when there is no contact data, the contacts module is missing, or no id
	 * resolves.
	 */
	private List<DetailsItem> createContactItems() {
		ModuleContactData contactsData = mModuleRecord.realmGet$data_contacts();
		List<DetailsItem> contactItems = null;

		if (contactsData != null) {
			String databaseName = getArguments().getString("arg_database_name");
			String contactsModuleId = contactsData.realmGet$contacts_moduleid();
			Module contactsModule = DataManager.getInstance().getModule(databaseName, contactsModuleId);

			if (contactsModule != null) {
				ArrayList<ModuleRecord> contacts = new ArrayList<>();
				for (ModuleContactDataItem contactDataItem : contactsData.realmGet$contacts_contacts()) {
					ModuleRecord contact = contactsModule.getRecordWithId(contactDataItem.realmGet$contact_id());
					if (contact != null) {
						contacts.add(contact);
					}
				}
				if (contacts.size() > 0) {
					contactItems = new ArrayList<>();
					contactItems.add(new SectionHeaderItem(getString(R.string.location_contacts)));
					for (ModuleRecord contact : contacts) {
						ContactItem contactItem = new ContactItem(contact, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The clicked contact is read from the view's tag, and its module
								// id is taken from that record, not from this fragment's
								// arguments.
								ModuleRecord contact = (ModuleRecord) v.getTag();
								mFragmentEventListener.onShowRecord(contact.getFieldValue("name"), getArguments().getString("arg_database_name"), contact.realmGet$module_id(), contact.realmGet$_id(), Module.Type.CONTACTLIST, false);
							}
						});
						contactItems.add(contactItem);
					}
				}
			}
		}
		return contactItems;
	}

	/**
	 * Starts with a separator, then adds the calendar row for schedule and event types and a share
	 * button when supports_checkin is true. The supports_checkin key is claimed even when false,
	 * so it never shows as text. Returning null when only the separator is present avoids a lone
	 * trailing separator.
	 */
	private List<DetailsItem> createFixedButtonItems(List<ModuleField> moduleFields) {
		List<DetailsItem> fixedButtonItems = new ArrayList<>();
		fixedButtonItems.add(new SeparatorItem());

		if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC || mModuleType == Module.Type.WPEVENTS) {
			boolean timeTba = StringUtils.booleanValue(mModuleRecord.getFieldValue("time_tba"));
			if (calendarEventExists()) {
				mCalendarButton = new ButtonItem(getString(R.string.show_event_in_calendar_label), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCalendarEvent();
					}
				});
				fixedButtonItems.add(mCalendarButton);
			} else if (!timeTba) {
				Timber.d("Calendar Event Doesn't Exist");
				mCalendarButton = new ButtonItem(getString(R.string.add_to_calendar), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addToNativeCalendar();
					}
				});
				fixedButtonItems.add(mCalendarButton);
			}
		}

		if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC || mModuleType == Module.Type.WPEVENTS) {
			for (ModuleField moduleField : moduleFields) {
				String key = moduleField.realmGet$key();
				if (key.equalsIgnoreCase("supports_checkin")) {
					mCustomHandledFieldKeys.add(moduleField.realmGet$key());
					if (StringUtils.booleanValue(mModuleRecord.getFieldValue(moduleField.realmGet$key()))) {
						fixedButtonItems.add(new ButtonItem(getString(R.string.share_button_label), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handleShare();
							}
						}));
					}
				}
			}
		}

		return fixedButtonItems.size() > 1 ? fixedButtonItems : null;
	}

	/**
	 * Filters, sorts and groups the record's fields, merges them with visible module links by
	 * group number, and flattens everything into rows with a separator after each group. Contact
	 * items are spliced in at the "contacts" field's position.
	 */
	private List<DetailsItem> createFieldItems(List<ModuleField> moduleFields, List<DetailsItem> contactItems) {
		List<DetailsItem> items = new ArrayList<>();

		List<ModuleField> moduleFieldsFiltered = new ArrayList<>();

		boolean hasMarkdownDescription = (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC) && !TextUtils.isEmpty(mModuleRecord.getFieldValue("description_raw"));

		for (ModuleField moduleField : moduleFields) {
			// The raw description is always kept when it replaces the plain description
			if (!(hasMarkdownDescription && moduleField.realmGet$key().equalsIgnoreCase("description_raw"))) {
				if (hasMarkdownDescription && moduleField.realmGet$key().equalsIgnoreCase("description")) continue;
				if (moduleField.realmGet$onlysetup()) continue;
				if (moduleField.realmGet$key() == null) continue;
				if (moduleField.realmGet$key().equalsIgnoreCase("allday")) continue;
				if (moduleField.realmGet$key().equalsIgnoreCase("time_tba")) continue;
			}

			String fieldValue = null;
			if (mModuleRecord.realmGet$data().hasDataItem(moduleField.realmGet$key())) {
				fieldValue = mModuleRecord.realmGet$data().getDataItem(moduleField.realmGet$key()).realmGet$value();
			}
			// Empty values are skipped, except the "contacts" key, which carries no value of its
			// own but marks where contact rows go.
			if (TextUtils.isEmpty(fieldValue) && !moduleField.realmGet$key().equalsIgnoreCase("contacts")) {
				continue;
			}

			if (!mCustomHandledFieldKeys.contains(moduleField.realmGet$key())) {
				if (moduleField.getType() != ModuleField.Type.UNKNOWN) {
					moduleFieldsFiltered.add(moduleField);
				} else {
					Timber.w("Ignoring UNKNOWN field type (" +  moduleField.getTypeRaw() + ") for Key: " + moduleField.realmGet$key());
				}
			}
		}

		// Sorting by rank before grouping keeps each group's list in rank order, since fields are
		// appended in iteration order.
		Collections.sort(moduleFieldsFiltered, new Comparator<ModuleField>() {
			@Override
			public int compare(ModuleField o1, ModuleField o2) {
				return Integer.compare(o1.realmGet$rank(), o2.realmGet$rank());
			}
		});

		Map<Integer, List<ModuleField>> fieldMap = new HashMap<>();

		for (ModuleField moduleField : moduleFieldsFiltered) {
			Integer group = moduleField.realmGet$group();
			if (fieldMap.containsKey(group)) {
				fieldMap.get(group).add(moduleField);
			} else {
				List<ModuleField> groupedModules = new ArrayList<>();
				groupedModules.add(moduleField);
				fieldMap.put(moduleField.realmGet$group(), groupedModules);
			}
		}

		// Create a map of the module links
		String databaseName = getArguments().getString("arg_database_name");
		String moduleId = getArguments().getString("arg_module_id");
		boolean usingTempModules = getArguments().getBoolean("arg_use_temp_modules", false);
		String moduleRecordId = getArguments().getString(ARG_MODULE_RECORD_ID);
		List<ModuleLink> moduleLinks = null;
		Map<Integer, List<ModuleLink>> moduleLinkMap  = new HashMap<>();
		// Module links are fetched only for non-temp modules; temp records show fields only.
		if (!usingTempModules) {
			moduleLinks = DataManager.getInstance().getModuleLinks(databaseName, moduleId, moduleRecordId);
			// Filter out the hidden links
			List<ModuleLink> visibleModuleLinks = new ArrayList<>();
			for (ModuleLink link : moduleLinks) {
				// A link is dropped when it has no target module or its target's current access
				// type is HIDDEN.
				if (link.realmGet$to_module() != null && LocationLinkManager.getInstance().getCurrentAccessType(link.realmGet$to_module().realmGet$database_name(), link.realmGet$to_module().realmGet$module_id(), link.realmGet$to_module().realmGet$record_id()) != LocationLinkModuleLink.AccessType.HIDDEN) {
					visibleModuleLinks.add(link);
				}
			}
			moduleLinks = visibleModuleLinks;
			for (ModuleLink moduleLink : moduleLinks) {
				// Links without a button have no group or rank and are never displayed.
				if (moduleLink.realmGet$button() != null) {
					Integer group = moduleLink.realmGet$button().realmGet$group();
					List<ModuleLink> groupedModuleLinks = new ArrayList<>();
					if (moduleLinkMap.containsKey(group)) {
						groupedModuleLinks = moduleLinkMap.get(group);
					}
					groupedModuleLinks.add(moduleLink);
					moduleLinkMap.put(group, groupedModuleLinks);
				}
			}
		}

		// Now group the field items and module items
		Set<Integer> fieldKeys = fieldMap.keySet();
		Set<Integer> moduleLinkKeys = moduleLinkMap.keySet();
		Set<Integer> groupKeys = new HashSet<>();
		groupKeys.addAll(fieldKeys);
		groupKeys.addAll(moduleLinkKeys);

		List<Integer> sortedGroupKeys = new ArrayList<>(groupKeys);
		Collections.sort(sortedGroupKeys);

		for (Integer key : sortedGroupKeys) {
			List<ModuleField> fieldGroup = fieldMap.get(key);
			List<ModuleLink> linkGroup = moduleLinkMap.get(key);
			// Ranks are walked from 0 to the highest field or link rank, so negative ranks produce
			// no rows.
			int maxRank = 0;

			// Use the same rank for the fields and the links at the same rank ...
			Map<Integer, List<ModuleField>> rankMap = new HashMap<>();
			if (fieldGroup != null && fieldGroup.size() > 0) {
				for (ModuleField moduleField : fieldGroup) {
					Integer rank = moduleField.realmGet$rank();
					List<ModuleField> rankedModuleFields = new ArrayList<>();
					if (rankMap.containsKey(rank)) {
						rankedModuleFields = rankMap.get(rank);
					}
					rankedModuleFields.add(moduleField);
					rankMap.put(rank, rankedModuleFields);
					if (rank > maxRank) {
						maxRank = rank;
					}
				}
			}

			Map<Integer, List<ModuleLink>> linkRankMap = new HashMap<>();
			if (linkGroup != null && linkGroup.size() > 0) {
				for (ModuleLink moduleLink : linkGroup) {
					// A link is placed by its button's after_rank, sharing the rank slots used by
					// fields.
					Integer rank = moduleLink.realmGet$button().realmGet$after_rank();
					List<ModuleLink> rankedModuleLinks = new ArrayList<>();
					if (linkRankMap.containsKey(rank)) {
						rankedModuleLinks = linkRankMap.get(rank);
					}
					rankedModuleLinks.add(moduleLink);
					linkRankMap.put(rank, rankedModuleLinks);
					if (rank > maxRank) {
						maxRank = rank;
					}
				}
			}

			// For the main section, first group all the field items and then all the module links were we use the separate ranks to help with ordering.
			if (key == HEADER_GROUP_ID) {
				for (int i = 0; i < maxRank + 1; i++) {
					items.addAll(getModuleFieldItems(rankMap.get(i), contactItems));
				}
				for (int i = 0; i < maxRank + 1; i++) {
					items.addAll(getModuleLinkFieldItems(linkRankMap.get(i)));
				}
			} else {
				// For groups, we have that ability to group on rank for the fields and links at the same rank
				for (int i = 0; i < maxRank + 1; i++) {
					items.addAll(getModuleFieldItems(rankMap.get(i), contactItems));
					items.addAll(getModuleLinkFieldItems(linkRankMap.get(i)));
				}
			}

			items.add(new SeparatorItem());
		}

		return items;
	}

	/**
	 * Dispatches on key before type. The audio and video keys expand into media rows only for
	 * OUTPUT_LIST, PLAINLIST and CAMPAIGNS, and produce nothing for other types. HTML fields
	 * become web rows, and the "contacts" key inserts the prebuilt contact rows. A MEETING_REQUEST
	 * field becomes a button only when the auth response enables meeting_request, the entity
	 * add-ons have a form for the field's first add-on type, and the field value is true.
	 * Everything else is a basic text row; a null list yields no rows.
	 */
	private List<DetailsItem> getModuleFieldItems(List<ModuleField> moduleFields, List<DetailsItem> contactItems) {
		List<DetailsItem> items = new ArrayList<>();
		if (moduleFields != null) {
			for (ModuleField moduleField : moduleFields) {
				if (moduleField.realmGet$key().equals("audio")) {
					if (mModuleType == Module.Type.OUTPUT_LIST || mModuleType == Module.Type.PLAINLIST || mModuleType == Module.Type.CAMPAIGNS) {
						items.addAll(createAudioItems());
					}
				} else if (moduleField.realmGet$key().equals("video")) {
					if (mModuleType == Module.Type.OUTPUT_LIST || mModuleType == Module.Type.PLAINLIST || mModuleType == Module.Type.CAMPAIGNS) {
						items.addAll(createVideoItems());
					}
				} else if (moduleField.getType() == ModuleField.Type.HTML) {
					WebFieldItem webFieldItem = new WebFieldItem(moduleField);
					items.add(webFieldItem);
				} else if (moduleField.realmGet$key().equals("contacts")) {
					if (contactItems != null) {
						items.addAll(contactItems);
					}
				} else if (moduleField.getType() == ModuleField.Type.MEETING_REQUEST) {
					AuthenticateResponse authResponse = DataManager.getInstance().getAuthenticateResponse();
					AddOn moduleAddon = null;
					if (moduleField.realmGet$add_ons() != null && moduleField.realmGet$add_ons().size() > 0) {
						moduleAddon = moduleField.realmGet$add_ons().first();
					}
					AddOns entityAddOns = DataManager.getInstance().getEntityData().realmGet$add_ons();
					Form addOnForm = null;
					if (moduleAddon != null && entityAddOns != null) {
						addOnForm = entityAddOns.getForm(moduleAddon.realmGet$type());
					}
					String fieldValue = mModuleRecord.getFieldValue(moduleField.realmGet$key());
					if (authResponse != null && authResponse.isModuleEnabled("meeting_request") && addOnForm != null) {
						final String moduleAddOnType = moduleAddon.realmGet$type();
						if (StringUtils.booleanValue(fieldValue)) {
							ButtonItem buttonItem = new ButtonItem(moduleField.realmGet$value(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String databaseName = getArguments().getString("arg_database_name");
									String fragmentId = getArguments().getString("arg_module_id");
									String recordId = mModuleRecord.realmGet$_id();
									String recordModuleId = mModuleRecord.realmGet$module_id();
									Intent intent = AddOnsActivity.createMeetingRequestIntent(getActivity(), databaseName, fragmentId, moduleAddOnType, recordId, recordModuleId);
									startActivity(intent);
								}
							});
							items.add(buttonItem);
						}
					}
				} else {

					BasicFieldItem fieldItem = new BasicFieldItem(moduleField);
					items.add(fieldItem);
				}
			}
		}

		return items;
	}

	/**
	 * The first pass buckets combinable links by button name. The second pass emits a row at the
	 * first link of each name and removes the name, so later links with that name add nothing.
	 * Example: combinable A and B both named "Menu" plus a plain link C give one combined "Menu"
	 * button, styled like A, then C. A single combinable link still gets an ordinary link row.
	 */
	private List<DetailsItem> getModuleLinkFieldItems(List<ModuleLink> moduleLinks) {
		List<DetailsItem> items = new ArrayList<>();
		if (moduleLinks != null) {
			// This is logic which determines if links to combining buttons should be displayed
			Map<String, ArrayList<ModuleLink>> combinedModuleNameMap = new ArrayMap<>();
			for (ModuleLink moduleLink : moduleLinks) {
				String buttonName = moduleLink.realmGet$button().realmGet$name();
				ArrayList<ModuleLink> linkList = combinedModuleNameMap.get(buttonName);
				if (isCombinedModuleLink(moduleLink)) {
					if (linkList == null) {
						linkList = new ArrayList<>();
					}
					linkList.add(moduleLink);
					combinedModuleNameMap.put(buttonName, linkList);
				}
			}

			for (ModuleLink moduleLink : moduleLinks) {
				String buttonName = moduleLink.realmGet$button().realmGet$name();
				if (isCombinedModuleLink(moduleLink)) {
					ArrayList<ModuleLink> linkList = combinedModuleNameMap.get(buttonName);
					if (linkList != null) {
						if (linkList.size() > 1) {
							// Multiple links share one button that lets the user pick a link from a dialog
							items.add(new CombinedButtonItem(buttonName, moduleLink.realmGet$button().getStyle(), linkList));
						} else {
							items.add(new ModuleLinkItem(moduleLink, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									handleModuleLink(v);
									Timber.i("MODULE LINKS: Module Link Pressed");
								}
							}));
						}
						combinedModuleNameMap.remove(buttonName);
					}
				} else {
					items.add(new ModuleLinkItem(moduleLink, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleModuleLink(v);
							Timber.i("MODULE LINKS: Module Link Pressed");
						}
					}));
				}
			}
		}
		return items;
	}

	/**
	 * A link counts as combinable only if its button has the combine flag and both a name and a
	 * combine-menu label; the label becomes the link's entry in the picker dialog.
	 */
	private boolean isCombinedModuleLink(ModuleLink moduleLink) {
		String buttonName = moduleLink.realmGet$button().realmGet$name();
		String buttonCombinedLabel = moduleLink.realmGet$button().realmGet$combine_menu_label();
		return moduleLink.realmGet$button().realmGet$combine() && buttonName != null && buttonCombinedLabel != null;
	}

	/**
	 * Views other than ModuleLinkField are ignored; the link carried by the view is passed to the
	 * inherited handler.
	 */
	protected void handleModuleLink(View v) {
		if (v instanceof ModuleLinkField) {
			ModuleLink moduleLink = ((ModuleLinkField) v).getModuleLink();
			handleModuleLink(moduleLink);
		}
	}

	/**
	 * Parses the audio field as a JSON list. A section header precedes the first entry and a
	 * separator precedes each later one. Invalid JSON is logged and gives an empty list. Tapping
	 * an entry opens the media player with its title, media url and image url.
	 */
	private List<DetailsItem> createAudioItems() {
		List<DetailsItem> items = new ArrayList<>();
		String jsonData = mModuleRecord.getFieldValue("audio");
		List<Audio> audios = null;
		try {
			audios = new Gson().fromJson(jsonData, new TypeToken<List<Audio>>() {
			}.getType());
		} catch (Throwable e) {
			Timber.w(e.getLocalizedMessage() + " - Audio field contains invalid JSON");
		}

		if (audios != null && audios.size() > 0) {
			for (int i = 0; i < audios.size(); i++) {
				if (i == 0) {
					items.add(new SectionHeaderItem(getString(R.string.output_list_audio)));
				} else {
					items.add(new SeparatorItem());
				}
				AudioItem audioItem = new AudioItem(audios.get(i), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AudioField audioField = (AudioField) v;
						Audio audio = audioField.getAudio();

						mFragmentEventListener.onNewFragment(MediaPlayerFragment.newInstance(audio.title, audio.media_url, audio.image_url), null, true);
					}
				});
				items.add(audioItem);
			}
		}
		return items;
	}

	/**
	 * Same layout as the audio rows, built from the video field's JSON list; the media player is
	 * opened without an image url.
	 */
	private List<DetailsItem> createVideoItems() {
		List<DetailsItem> items = new ArrayList<>();
		String jsonData = mModuleRecord.getFieldValue("video");
		List<Video> videos = null;
		try {
			videos = new Gson().fromJson(jsonData, new TypeToken<List<Video>>() {
			}.getType());
		} catch (Throwable e) {
			Timber.w(e.getLocalizedMessage() + " - Video field contains invalid JSON");
		}

		if (videos != null && videos.size() > 0) {
			for (int i = 0; i < videos.size(); i++) {
				if (i == 0) {
					items.add(new SectionHeaderItem(getString(R.string.output_list_video)));
				} else {
					items.add(new SeparatorItem());
				}
				VideoItem videoItem = new VideoItem(videos.get(i), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoField videoField = (VideoField) v;
						Video video = videoField.getVideo();

						mFragmentEventListener.onNewFragment(MediaPlayerFragment.newInstance(video.title, video.media_url, null), null, true);
					}
				});
				items.add(videoItem);
			}
		}
		return items;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	protected boolean showShortcutMenuItem() {
		return false;
	}

	/**
	 * Non-static, so each instance keeps a reference to this fragment; views call displayError to
	 * get a snackbar over the details list.
	 */
	public class ErrorDisplayHandler {
		// This class allows the views to have a reference back to the fragment
		public void displayError(String errorMsg) {
			displaySnackbar(errorMsg);
		}
	}

	/**
	 * Turns each DetailsItem into a view built in code, keyed by the item's type constant. Basic
	 * fields and any unlisted type become TextField views. Bound values are read from the record
	 * at bind time rather than copied into the items.
	 */
	public static class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.ViewHolder> {

		private Context mContext;
		private Module.Type mModuleType;
		private ModuleRecord mModuleRecord;
		private List<DetailsItem> mDetailsItems;
		private ErrorDisplayHandler mErrorDisplayHandler;
		private RecyclerView mRecyclerView;

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View view) {
				super(view);
			}
		}

		public DetailsAdapter(Context context, Module.Type moduleType, ModuleRecord moduleRecord, List<DetailsItem> detailsItems, ErrorDisplayHandler errorDisplayHandler) {
			mContext = context;
			mModuleType = moduleType;
			mModuleRecord = moduleRecord;
			mDetailsItems = detailsItems;
			mErrorDisplayHandler = errorDisplayHandler;
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			mRecyclerView = recyclerView; // Saving this reference is required for the web field to be able to scroll the recycler view
		}

		@Override
		public DetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
			View view = null;
			switch (itemType) {
				case DetailsItem.TYPE_HEADER: {
					view = new HeaderField(mContext, mModuleType);
					break;
				}
				case DetailsItem.TYPE_SEPARATOR: {
					view = new SeparatorField(mContext);
					break;
				}
				case DetailsItem.TYPE_SECTION_HEADER: {
					view = new SectionHeaderField(mContext);
					break;
				}
				case DetailsItem.TYPE_SOCIAL: {
					view = new SocialField(mContext, mErrorDisplayHandler);
					break;
				}
				case DetailsItem.TYPE_BUTTON: {
					view = new ButtonField(mContext);
					break;
				}
				case DetailsItem.TYPE_SLIDE_SHOW: {
					view = new SlideShowField(mContext);
					break;
				}
				case DetailsItem.TYPE_AUDIO: {
					view = new AudioField(mContext);
					break;
				}
					case DetailsItem.TYPE_VIDEO: {
					view = new VideoField(mContext);
					break;
					}
				case DetailsItem.TYPE_WEB_VIEW: {
					view = new WebViewField(mContext);
					break;
				}
				case DetailsItem.TYPE_CONTACT: {
					view = new ContactField(mContext);
					break;
				}
				case DetailsItem.TYPE_MODULE_LINK: {
					view = new ModuleLinkField(mContext);
					break;
				}
				case DetailsItem.TYPE_COMBINED_MODULE_LINKS_BUTTON: {
					view = new ButtonField(mContext);
					break;
				}
				case DetailsItem.TYPE_BASIC_FIELD:
				default: {
					view = new TextField(mContext, true);
				}
			}

			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(DetailsAdapter.ViewHolder viewHolder, int position) {

			DetailsItem detailsItem = mDetailsItems.get(position);
			switch (detailsItem.getType()) {
				case DetailsItem.TYPE_HEADER: {
					HeaderField headerField = (HeaderField) viewHolder.itemView;
					HeaderItem headerItem = (HeaderItem) detailsItem;
					headerField.configure(headerItem.getModuleRecord(), headerItem.hideImage());
					break;
				}
				// Separators carry no data, so binding does nothing.
				case DetailsItem.TYPE_SEPARATOR: {
					break;
				}
				case DetailsItem.TYPE_SECTION_HEADER: {
					SectionHeaderField headerField = (SectionHeaderField) viewHolder.itemView;
					SectionHeaderItem headerItem = (SectionHeaderItem) detailsItem;
					headerField.setTitle(headerItem.getTitle());
					break;
				}
				case DetailsItem.TYPE_SOCIAL: {
					SocialField socialField = (SocialField) viewHolder.itemView;
					SocialItem socialItem = (SocialItem) detailsItem;
					socialField.configure(socialItem.getSocialFields(), socialItem.getModuleRecord());
					break;
				}
				case DetailsItem.TYPE_BUTTON: {
					ButtonField buttonField = (ButtonField) viewHolder.itemView;
					ButtonItem buttonItem = (ButtonItem) detailsItem;
					buttonField.setText(buttonItem.getTitle());
					buttonField.setOnClickListener(buttonItem.getOnClickListener());
					break;
				}
				case DetailsItem.TYPE_COMBINED_MODULE_LINKS_BUTTON: {
					ButtonField buttonField = (ButtonField) viewHolder.itemView;
					CombinedButtonItem buttonItem = (CombinedButtonItem) detailsItem;
					buttonField.setText(buttonItem.getTitle());
					buttonField.setLinkMode(buttonItem.getButtonStyle() == ModuleLinkButton.Style.LINK);
					buttonField.setOnClickListener(buttonItem.getOnClickListener());
					break;
				}
				case DetailsItem.TYPE_SLIDE_SHOW: {
					SlideShowField slideShowField = (SlideShowField) viewHolder.itemView;
					SlideShowItem slideShowItem = (SlideShowItem) detailsItem;
					slideShowField.configure(slideShowItem.getModuleRecord());
					break;
				}
				case DetailsItem.TYPE_AUDIO: {
					AudioField audioField = (AudioField) viewHolder.itemView;
					AudioItem audioItem = (AudioItem) detailsItem;
					audioField.configure(audioItem.getAudio());
					audioField.setOnClickListener(audioItem.getOnClickListener());
					break;
				}
				case DetailsItem.TYPE_VIDEO: {
					VideoField videoField = (VideoField) viewHolder.itemView;
					VideoItem videoItem = (VideoItem) detailsItem;
					videoField.configure(videoItem.getVideo());
					videoField.setOnClickListener(videoItem.getOnClickListener());
					break;
				}
				case DetailsItem.TYPE_WEB_VIEW: {
					WebViewField webViewField = (WebViewField) viewHolder.itemView;
					WebFieldItem webItem = (WebFieldItem) detailsItem;
					// The HTML is read from the record by the field's key on every bind and loaded
					// with no base url; mRecyclerView is the list saved in
					// onAttachedToRecyclerView.
					String data = mModuleRecord.getFieldValue(webItem.getField().realmGet$key());
					webViewField.setParentViewIgnoreMultiTouch(mRecyclerView);
					webViewField.loadDataWithBaseURL(null, data, "text/html", "utf-8", "");
					break;
				}
				case DetailsItem.TYPE_CONTACT: {
					ContactField contactField = (ContactField) viewHolder.itemView;
					ContactItem contactItem = (ContactItem) detailsItem;
					contactField.configure(contactItem.getContactRecord());
					contactField.setOnClickListener(contactItem.getOnClickListener());
					break;
				}
				case DetailsItem.TYPE_MODULE_LINK: {
					ModuleLinkField moduleLinkField = (ModuleLinkField) viewHolder.itemView;
					ModuleLinkItem moduleLinkItem = (ModuleLinkItem) detailsItem;
					moduleLinkField.setModuleLink(moduleLinkItem.getModuleLink());
					moduleLinkField.setText(moduleLinkItem.getModuleLink().realmGet$button().realmGet$name());
					moduleLinkField.setLinkMode(moduleLinkItem.getModuleLink().realmGet$button().getStyle() == ModuleLinkButton.Style.LINK);
					moduleLinkField.setOnClickListener(moduleLinkItem.getOnClickListener());
					break;
				}
				case DetailsItem.TYPE_BASIC_FIELD: {
					BasicFieldItem fieldItem = (BasicFieldItem) detailsItem;
					TextField textField = (TextField) viewHolder.itemView;
					ModuleField moduleField = fieldItem.getField();
					// The value is captured once per bind and used by every click handler below.
					// The title comes from the field's value property, and description_raw for
					// schedule types is rendered through the HTML-stripping text setter.
					final String value = mModuleRecord.getFieldValue(moduleField.realmGet$key());

					textField.setTitle(moduleField.realmGet$value());

					if (moduleField.realmGet$key().equals("description_raw") && (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC)) {
						GeneralUtils.stripDefaultHtmlTagsAndSetAttributedText(textField.getValueView(), value, false);
					} else {
						textField.setValue(value);
					}
					textField.reset();
					View.OnClickListener clickLink = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								IntentUtils.sendURLIntent(value);
							} catch (SodaException e) {
								if (mErrorDisplayHandler != null) {
									mErrorDisplayHandler.displayError(e.getMessage());
								}
							}
						}
					};
					// LINK rows open the value as a url. An address TEXTAREA opens a map, while
					// other text areas get no action. PHONE and MOBILE rows get a call icon, plus
					// an SMS icon when the key is "mobile" or the type is MOBILE. EMAIL rows open
					// a mail intent. Intent failures go to the error handler.
					switch (moduleField.getType()) {
						case LINK: {
							textField.setOnClickListener(clickLink);
							textField.setIsLink();
							break;
						}
						case TEXTAREA: {
							if (moduleField.realmGet$key().equalsIgnoreCase("address")) {
								// Address line
								final String latStr = mModuleRecord.getFieldValue("latitude");
								final String lngStr = mModuleRecord.getFieldValue("longitude");

								// Coordinates default to 0 and are parsed in order. For latitude
								// "45.5" and longitude "x", the second parse throws after latitude
								// is set, leaving (45.5, 0); a bad latitude leaves both at 0.
								float lat = 0;
								float lng = 0;
								if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
									try {
										lat = Float.valueOf(latStr);
										lng = Float.valueOf(lngStr);
									} catch (NumberFormatException nfe) {
										Timber.e("Module Record " + mModuleRecord.realmGet$_id() +  " has invalid lat/long format");
									}
								}
								textField.setLatLong(lat, lng);

								textField.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										TextField textField = (TextField) v;
										try {
											IntentUtils.sendMapIntent((float) textField.getLatitude(), (float) textField.getLongitude(), value);
										} catch (SodaException e) {
											if (mErrorDisplayHandler != null) {
												mErrorDisplayHandler.displayError(e.getMessage());
											}
										}
									}
								});
								textField.setIsLink();
							}
							break;
						}
						case PHONE:
						case MOBILE: {
							if (moduleField.realmGet$key().equalsIgnoreCase("mobile") || moduleField.getType() == ModuleField.Type.MOBILE) {
								textField.setLeftIcon(ColorUtils.colorizeIcon(mContext, R.drawable.baseline_textsms_black_24, R.color.brandColor));
								textField.getLeftIconView().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											IntentUtils.sendSmsIntent(value);
										} catch (SodaException e) {
											if (mErrorDisplayHandler != null) {
												mErrorDisplayHandler.displayError(e.getMessage());
											}
										}
									}
								});
							}
							textField.setIcon(ColorUtils.colorizeIcon(mContext, R.drawable.baseline_phone_black_24, R.color.brandColor));
							textField.getIconView().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										IntentUtils.sendPhoneIntent(value);
									} catch (SodaException e) {
										if (mErrorDisplayHandler != null) {
											mErrorDisplayHandler.displayError(e.getMessage());
										}
									}
								}
							});
							break;
						}
						case EMAIL: {
							textField.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										IntentUtils.sendEmailIntent(value);
									} catch (SodaException e) {
										if (mErrorDisplayHandler != null) {
											mErrorDisplayHandler.displayError(e.getMessage());
										}
									}
								}
							});
							textField.setIsLink();
							break;
						}
						default:
							break;
					}
					break;
				}
				default: {
					TextField textField = (TextField) viewHolder.itemView;
					// Fallback for an unhandled item type; it shows the position and item class as
					// text.
					textField.setTitle("Position: " + position);
					textField.setValue("Type: " + String.valueOf(detailsItem.getClass()));
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			return mDetailsItems.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the item's own type constant ties the item list to onCreateViewHolder's
			// switch, so a view's class always matches the item bound into it.
			return mDetailsItems.get(position).getType();
		}
	}

	// Details Items
	private abstract class DetailsItem {
		/**
		 * Type constants double as adapter view types. A new type needs a case in both adapter
		 * switches; otherwise it becomes a TextField showing debug text.
		 */
		static final int TYPE_HEADER = 0;
		static final int TYPE_SECTION_HEADER = 1;
		static final int TYPE_SEPARATOR = 2;
		static final int TYPE_SOCIAL = 3;
		static final int TYPE_BASIC_FIELD = 4;
		static final int TYPE_CONTACT = 5;
		static final int TYPE_SLIDE_SHOW = 6;
		static final int TYPE_AUDIO = 7;
		static final int TYPE_VIDEO = 8;
		static final int TYPE_BUTTON = 9;
		static final int TYPE_WEB_VIEW = 10;
		static final int TYPE_MODULE_LINK = 11;
		static final int TYPE_COMBINED_MODULE_LINKS_BUTTON = 12;

		public abstract int getType();
	}

	private abstract class FieldItem extends DetailsItem {
		/**
		 * The adapter reads the value from the record through this field's key, so the item holds
		 * no value of its own.
		 */
		public ModuleField mField;

		public FieldItem(ModuleField field) {
			super();
			mField = field;
		}

		public ModuleField getField() {
			return mField;
		}
	}

	/**
	 * Header row; HeaderField decides which of the record's fields to show from the module type
	 * passed at creation.
	 */
	private class HeaderItem extends DetailsItem {
		private ModuleRecord mModuleRecord;
		private boolean mHideImage;

		public HeaderItem(ModuleRecord moduleRecord, boolean hideImage) {
			super();
			mModuleRecord = moduleRecord;
			mHideImage = hideImage;
		}

		public ModuleRecord getModuleRecord() {
			return mModuleRecord;
		}

		public boolean hideImage() {
			return mHideImage;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_HEADER;
		}
	}

	private class SectionHeaderItem extends DetailsItem {
		private String mTitle;

		public SectionHeaderItem(String title) {
			super();
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_SECTION_HEADER;
		}
	}

	private class SeparatorItem extends DetailsItem {
		@Override
		public int getType() {
			return DetailsItem.TYPE_SEPARATOR;
		}
	}

	/**
	 * One row for all social fields of the record, already sorted by rank in createSocialItem.
	 */
	private class SocialItem extends DetailsItem {
		private List<ModuleField> mSocialFields;
		private ModuleRecord mModuleRecord;

		public SocialItem(List<ModuleField> socialFields, ModuleRecord moduleRecord) {
			super();
			mSocialFields = socialFields;
			mModuleRecord = moduleRecord;
		}

		public List<ModuleField> getSocialFields() {
			return mSocialFields;
		}

		public ModuleRecord getModuleRecord() {
			return mModuleRecord;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_SOCIAL;
		}
	}

	private class BasicFieldItem extends FieldItem {

		public BasicFieldItem(ModuleField field) {
			super(field);
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_BASIC_FIELD;
		}
	}

	private class WebFieldItem extends FieldItem {

		public WebFieldItem(ModuleField field) {
			super(field);
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_WEB_VIEW;
		}
	}

	/**
	 * A linked contact record plus the click listener that opens its details as a CONTACTLIST
	 * record.
	 */
	private class ContactItem extends DetailsItem {
		private ModuleRecord mContactRecord;
		private View.OnClickListener mOnClickListener;

		public ContactItem(ModuleRecord contactRecord, View.OnClickListener onClickListener) {
			super();
			mContactRecord = contactRecord;
			mOnClickListener = onClickListener;
		}

		public ModuleRecord getContactRecord() {
			return mContactRecord;
		}

		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_CONTACT;
		}
	}

	private class SlideShowItem extends DetailsItem {
		private ModuleRecord mModuleRecord;

		public SlideShowItem(ModuleRecord moduleRecord) {
			super();
			mModuleRecord = moduleRecord;
		}

		public ModuleRecord getModuleRecord() {
			return mModuleRecord;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_SLIDE_SHOW;
		}
	}

	private class AudioItem extends DetailsItem {
		private Audio mAudio;
		private View.OnClickListener mOnClickListener;

		public AudioItem(Audio audio, View.OnClickListener onClickListener) {
			super();
			mAudio = audio;
			mOnClickListener = onClickListener;
		}

		public Audio getAudio() {
			return mAudio;
		}

		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_AUDIO;
		}
	}

	private class VideoItem extends DetailsItem {
		private Video mVideo;
		private View.OnClickListener mOnClickListener;

		public VideoItem(Video video, View.OnClickListener onClickListener) {
			super();
			mVideo = video;
			mOnClickListener = onClickListener;
		}

		public Video getVideo() {
			return mVideo;
		}

		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_VIDEO;
		}
	}

	/**
	 * Title and listener are mutable so updateCalendarButton can turn the same row between adding
	 * and showing a calendar event.
	 */
	private class ButtonItem extends DetailsItem {
		private String mTitle;
		private View.OnClickListener mOnClickListener;

		public ButtonItem(String title, View.OnClickListener onClickListener) {
			super();
			mTitle = title;
			mOnClickListener = onClickListener;
		}

		public void setTitle(String title) {
			mTitle = title;
		}
		public String getTitle() {
			return mTitle;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}
		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_BUTTON;
		}
	}

	/**
	 * A single module link row; the adapter takes its text and link-or-button style from the
	 * link's button.
	 */
	private class ModuleLinkItem extends DetailsItem {
		private ModuleLink mModuleLink;
		private View.OnClickListener mOnClickListener;

		public ModuleLinkItem(ModuleLink moduleLink, View.OnClickListener onClickListener) {
			super();
			mModuleLink = moduleLink;
			mOnClickListener = onClickListener;
		}

		public ModuleLink getModuleLink() {
			return mModuleLink;
		}
		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_MODULE_LINK;
		}
	}

	/**
	 * One button standing for several module links that share a button name; its title and style
	 * come from the first link of the group.
	 */
	private class CombinedButtonItem extends DetailsItem {
		private String mTitle;
		private ModuleLinkButton.Style mButtonStyle;
		private View.OnClickListener mOnClickListener;
		private List<ModuleLink> mCombinedModuleLinks;

		public CombinedButtonItem(String title, ModuleLinkButton.Style buttonStyle, List<ModuleLink> combinedModuleLinks) {
			super();
			mCombinedModuleLinks = combinedModuleLinks;
			mTitle = title;
			mButtonStyle = buttonStyle;

			mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A TreeMap keyed by combine-menu label lists the choices in natural string
					// order. If two links share a label, only the later one stays reachable.
					Map<String, ModuleLink> moduleLinkHashMap = new TreeMap<>();
					for (ModuleLink moduleLink : mCombinedModuleLinks) {
						moduleLinkHashMap.put(moduleLink.realmGet$button().realmGet$combine_menu_label(), moduleLink);
					}
					final List<String> linkNames = new ArrayList<>(moduleLinkHashMap.keySet());

					if (canDisplayDialog(getActivity())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.alert_campaigns_link_selection_title);
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
						arrayAdapter.clear();
						for (int i = 0; i < linkNames.size(); i++) {
							arrayAdapter.add(linkNames.get(i));
						}
						builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The tapped row index maps back to a label in the sorted list and
								// then to its link, which goes to the inherited handleModuleLink.
								ModuleLink moduleLink = moduleLinkHashMap.get(linkNames.get(which));
								handleModuleLink(moduleLink);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
					}
				}
			};


		}
		public String getTitle() {
			return mTitle;
		}
		public ModuleLinkButton.Style getButtonStyle() {
			return mButtonStyle;
		}

		public List<ModuleLink> getCombinedModuleLinks() {
			return mCombinedModuleLinks;
		}
		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}

		@Override
		public int getType() {
			return DetailsItem.TYPE_COMBINED_MODULE_LINKS_BUTTON;
		}
	}
}
