/*
 * Builds a read-only header for a record's detail screen, picking a layout from the module type
 * given at construction and filling it from the record's named field values. The constructor
 * inflates one layout and binds only the views it holds, leaving the rest null; configure branches
 * on the same stored type, so each filler touches only views that were bound. List-style types
 * show a photo, a name and a joined title/company line. Contact lists show a letter avatar that a
 * downloaded photo can replace. Other types show an event title, a date phrase and, when time
 * zones differ, a device-local time row.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.utils.ViewUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class HeaderField extends BaseField {

    private TextView mTitleView;
    private TextView mDateView;
    private TextView mNameView;
    private TextView mPositionView;
    private TextView mCompanyView;
    private TextView mTitleCompanyView;
    private ImageView mPhotoView;
    private LinearLayout mTimesView;
    /**
     * Chooses both the layout inflated and the configure branch taken; it is assigned before
     * initializeViews runs so the branches there can read it.
     */
    private Module.Type mModuleType;

    public HeaderField(Context context, Module.Type moduleType) {
        super(context);
        mModuleType = moduleType;
        initializeViews(context);
    }

    /**
     * Inflates into this view itself, then binds views by id; each branch binds a different
     * subset, e.g. the schedule layout binds only title, date and times, leaving photo and name
     * null.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mModuleType == Module.Type.OUTPUT_LIST || mModuleType == Module.Type.PLAINLIST) {
            inflater.inflate(R.layout.view_output_list_details_header, this);
            mPhotoView = (ImageView) this.findViewById(R.id.iv_photo);
            mNameView = (TextView) this.findViewById(R.id.tv_name);
            mTitleCompanyView = (TextView) this.findViewById(R.id.tv_title_company);
        } else if (mModuleType == Module.Type.LOCATIONS) {
            inflater.inflate(R.layout.view_locations_details_header, this);
            mPhotoView = (ImageView) this.findViewById(R.id.iv_photo);
            mNameView = (TextView) this.findViewById(R.id.tv_name);
            mTitleCompanyView = (TextView) this.findViewById(R.id.tv_title_company);
        } else if (mModuleType == Module.Type.CAMPAIGNS) {
            inflater.inflate(R.layout.view_campaigns_header, this);
            mPhotoView = (ImageView) this.findViewById(R.id.iv_photo);
            mNameView = (TextView) this.findViewById(R.id.tv_name);
            mTitleCompanyView = (TextView) this.findViewById(R.id.tv_title_company);
        } else if (mModuleType == Module.Type.CONTACTLIST) {
            inflater.inflate(R.layout.item_contact_list, this);
            // Adds 20 raw pixels (not dp) above and below the existing padding, only for the
            // contact layout.
            setPaddingRelative(getPaddingStart(), getPaddingTop() + 20, getPaddingEnd(), getPaddingBottom() + 20);
            mPhotoView = (ImageView) this.findViewById(R.id.iv_contact_photo);
            mNameView = (TextView) this.findViewById(R.id.tv_contact_name);
            mPositionView = (TextView) this.findViewById(R.id.tv_contact_position);
            mCompanyView = (TextView) this.findViewById(R.id.tv_contact_company);
        } else if (mModuleType == Module.Type.SCHEDULELIST || mModuleType == Module.Type.SCHEDULELIST_SYNC || mModuleType == Module.Type.WPEVENTS) {
            inflater.inflate(R.layout.view_schedule_details_header, this);
            mTitleView = (TextView) this.findViewById(R.id.tv_title);
            mDateView = (TextView) this.findViewById(R.id.tv_date);
            mTimesView = (LinearLayout) this.findViewById(R.id.times);
        }
    }

    /**
     * Call after construction; the four list-style types share one filler, contact lists have
     * their own, and every other type goes to the event filler. disablePhoto matters only in the
     * list-style branch.
     */
    public void configure(ModuleRecord record, boolean disablePhoto) {
        if (mModuleType == Module.Type.OUTPUT_LIST || mModuleType == Module.Type.PLAINLIST || mModuleType == Module.Type.LOCATIONS || mModuleType == Module.Type.CAMPAIGNS) {
            configureOutListHeader(record, disablePhoto);
        } else if (mModuleType == Module.Type.CONTACTLIST) {
            configureContactHeader(record);
        } else {
            configureEventHeader(record);
        }
    }

    private void configureOutListHeader(ModuleRecord record, boolean disablePhoto) {
        String photo = record.getFieldValue("photo");
        String name = record.getFieldValue("name");
        String photosJson = record.getFieldValue("photos");
        String company = record.getFieldValue("company");
        // Campaign headers blank the title, so only the company can appear in the title/company
        // line.
        String title = mModuleType == Module.Type.CAMPAIGNS ? "" : record.getFieldValue("title");

        Gson gson = new Gson();
        SlideShow slideShow = null;
        // Malformed photos JSON is logged and leaves slideShow null, so the single photo can still
        // be shown.
        if (!TextUtils.isEmpty(photosJson)) {
            try {
                slideShow = gson.fromJson(photosJson, SlideShow.class);
            } catch (Throwable e) {
                Timber.w(e.getLocalizedMessage() + " - Photos field contains invalid JSON: " + photosJson);
            }
        }

        // A valid slideshow in the photos field suppresses the single photo, even when a photo
        // value exists.
        boolean disableMultiphoto = slideShow != null && slideShow.isValid();         //Do NOT use gallery photo!

        // The photo shows only with no valid slideshow, a non-empty photo value and photos not
        // disabled by the caller; otherwise the view is hidden.
        if (!disableMultiphoto && !TextUtils.isEmpty(photo) && !disablePhoto) {
            mPhotoView.setVisibility(VISIBLE);
            // A valid URL is loaded asynchronously by Picasso with no callback, so a failed
            // download leaves the view visible.
            if (URLUtil.isValidUrl(photo)) {
                Picasso.get().load(photo).into(mPhotoView, null);
            } else {
                // Not a URL, so the photo is treated as Base64-encoded image data
                try {
                    byte[] byteArray = Base64.decode(photo, Base64.DEFAULT);
                    Bitmap bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    mPhotoView.setImageBitmap(bm);
                } catch (Throwable e) {
                    Timber.e(e);
                    mPhotoView.setVisibility(GONE);
                }
            }
        } else {
            mPhotoView.setVisibility(GONE);
        }
        mNameView.setText(name);
        if (TextUtils.isEmpty(name)) {
            mNameView.setVisibility(View.GONE);
        } else {
            mNameView.setVisibility(View.VISIBLE);
        }

        // Only non-empty parts are collected so the separator appears only between two values,
        // e.g. title "Lead" and company "Ops" give "Lead - Ops", while a lone company gives just
        // "Ops".
        List<CharSequence> titles = new ArrayList<>();
        if (!TextUtils.isEmpty(title)) {
            titles.add(title);
        }
        if (!TextUtils.isEmpty(company)) {
            titles.add(company);
        }

        String fullTitle = "";
        if (titles.size() > 0) {
            fullTitle = TextUtils.join(" - ", titles);
        }
        mTitleCompanyView.setText(fullTitle);

        // Hidden when empty so a blank line takes no space.
        if (TextUtils.isEmpty(fullTitle)) {
            mTitleCompanyView.setVisibility(View.GONE);
        } else {
            mTitleCompanyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the record's title field as the position line.
     */
    private void configureContactHeader(ModuleRecord record) {
        String name = record.getFieldValue("name");
        String company = record.getFieldValue("company");
        String position = record.getFieldValue("title");

        mNameView.setText(name);
        mCompanyView.setText(company);
        mPositionView.setText(position);

        // The letter drawable is set first so the avatar is filled before, or instead of, any
        // downloaded photo.
        ViewUtils.setRoundedLetterDrawable(name, mPhotoView);

        // Visibility is read back from the views after setText, so a null or empty field hides its
        // row.
        mNameView.setVisibility(TextUtils.isEmpty(mNameView.getText()) ? GONE : VISIBLE);
        mCompanyView.setVisibility(TextUtils.isEmpty(mCompanyView.getText()) ? GONE : VISIBLE);
        mPositionView.setVisibility(TextUtils.isEmpty(mPositionView.getText()) ? GONE : VISIBLE);

        String photo = record.getFieldValue("photo");
        if (!TextUtils.isEmpty(photo)) {
            // On success the loaded image is re-rendered rounded; running out of memory there, or
            // a failed load, falls back to the letter drawable for the same name.
            Picasso.get().load(photo).into(mPhotoView, new Callback() {

                @Override
                public void onSuccess() {
                    try {
                        ViewUtils.setRoundedImage(mPhotoView);
                    } catch (OutOfMemoryError e) {
                        ViewUtils.setRoundedLetterDrawable(name, mPhotoView);
                    }
                }

                @Override
                public void onError(Exception e) {
                    ViewUtils.setRoundedLetterDrawable(name, mPhotoView);
                }
            });
        }
    }

    /**
     * Shows the title and a date phrase in the event's own zones, and may add one extra row with
     * the time in the device's zone.
     */
    private void configureEventHeader(ModuleRecord record) {
        String title = record.getFieldValue("title");
        mTitleView.setText(title);

        boolean isAllDay = StringUtils.booleanValue(record.getFieldValue("allday"));
        boolean isTimeTBA = StringUtils.booleanValue(record.getFieldValue("time_tba"));
        String tzAbbr = record.getFieldValue("timezone");
        String startDateTZAbbr = record.getFieldValue("startdate_tz_abbr");
        // Each per-date abbreviation falls back to the general timezone value when empty, e.g. a
        // missing startdate_tz_abbr with timezone "EST" uses "EST".
        if (TextUtils.isEmpty(startDateTZAbbr)) {
            startDateTZAbbr = tzAbbr;
        }
        String endDateTZAbbr = record.getFieldValue("enddate_tz_abbr");
        if (TextUtils.isEmpty(endDateTZAbbr)) {
            endDateTZAbbr = tzAbbr;
        }

        Date startDate = DateUtils.parseDate(DateUtils.sDateTimeFormat, record.getFieldValue("startdate"));
        Date endDate = DateUtils.parseDate(DateUtils.sDateTimeFormat, record.getFieldValue("enddate"));

        String datePhrase = formatDateTime(startDate, endDate, startDateTZAbbr, endDateTZAbbr, isAllDay, isTimeTBA);
        mDateView.setText(datePhrase);

        // Show the event time in the device's time zone when it differs from the event's
        if (!isAllDay && !isTimeTBA && !DateUtils.isDeviceInTimeZone(tzAbbr)) {
            // Cleared each time so repeated configure calls do not stack extra rows.
            mTimesView.removeAllViews();
            // The local time is derived from the separate UTC fields, not from the event-zone
            // dates parsed above.
            Date startDateUTC = DateUtils.parseDate(DateUtils.sDateTimeFormat, record.getFieldValue("startdateutc"));
            Date endDateUTC = DateUtils.parseDate(DateUtils.sDateTimeFormat, record.getFieldValue("enddateutc"));
            if (startDateUTC != null) {
                Date startDateLocal = DateUtils.convertUTCToLocalDate(startDateUTC);
                TimeZone tz = TimeZone.getDefault();
                String localTZAbbr = null;
                if (startDateLocal != null) {
                    // The short name depends on daylight time at that instant, so start and end
                    // abbreviations are computed separately and can differ across a
                    // daylight-saving change.
                    localTZAbbr = tz.getDisplayName(tz.inDaylightTime(startDateLocal), TimeZone.SHORT);
                }
                // Even after the device zone check, the row is added only when the local
                // abbreviation differs from the start abbreviation already shown.
                if (!localTZAbbr.equalsIgnoreCase(startDateTZAbbr)) {
                    Date endDateLocal = DateUtils.convertUTCToLocalDate(endDateUTC);
                    String endDateLocalTZAbbr = null;
                    if (endDateLocal != null) {
                        endDateLocalTZAbbr = tz.getDisplayName(tz.inDaylightTime(endDateLocal), TimeZone.SHORT);
                    }
                    TextField textField = new TextField(mContext, true);
                    textField.setTitle(mContext.getString(R.string.your_time_title));
                    // Both flags are passed as false because all-day and TBA events never reach
                    // this branch.
                    String timeStr = formatDateTime(startDateLocal, endDateLocal, localTZAbbr, endDateLocalTZAbbr, false, false);
                    textField.setValue(timeStr);
                    mTimesView.addView(textField);
                }
            }
        }
    }

    /**
     * Builds a multi-line phrase and returns null when startDate is null; a null endDate counts as
     * same day. Example: a same-day timed event with an end gives the date on one line, then
     * "start - end" followed once by the start abbreviation.
     */
    private String formatDateTime(Date startDate, Date endDate, String startDateTZAbbr, String endDateTZAbbr, boolean isAllDay, boolean isTimeTBA) {
        // The 24-hour or 12-hour formats are chosen from the device setting on every call.
        SimpleDateFormat timeFormat = DateFormat.is24HourFormat(mContext) ? DateUtils.sTimeFormat24 : DateUtils.sTimeFormat;
        SimpleDateFormat dateFormat = DateFormat.is24HourFormat(mContext) ? DateUtils.sEventHeaderTimeDateFormat24 : DateUtils.sEventHeaderTimeDateFormat;
        String startDateTZStr = TextUtils.isEmpty(startDateTZAbbr) ? "" : " " + startDateTZAbbr;
        String endDateTZStr = TextUtils.isEmpty(endDateTZAbbr) ? "" : " " + endDateTZAbbr;
        String resultStr = null;
        boolean sameDay = (endDate == null) || (DateUtils.isSameDay(startDate, endDate));
        if (startDate != null) {
            if (!sameDay) {
                // Multi-day all-day and TBA events print both dates on separate lines, then the
                // label.
                if (isAllDay) {
                    resultStr = DateUtils.sEventHeaderDateFormat.format(startDate) + "\n" + DateUtils.sEventHeaderDateFormat.format(endDate) + "\n" + mContext.getString(R.string.schedule_event_all_day);
                } else if (isTimeTBA) {
                    resultStr = DateUtils.sEventHeaderDateFormat.format(startDate) + "\n" + DateUtils.sEventHeaderDateFormat.format(endDate) + "\n" + mContext.getString(R.string.schedule_event_time_tba);
                } else {
                    // Multi-day timed events print each date-time on its own line, each with its
                    // own zone abbreviation.
                    resultStr = dateFormat.format(startDate) + startDateTZStr + "\n" + dateFormat.format(endDate) + endDateTZStr;
                }
            } else {
                if (isAllDay) {
                    resultStr = DateUtils.sEventHeaderDateFormat.format(startDate) + "\n" + mContext.getString(R.string.schedule_event_all_day);
                } else if (isTimeTBA) {
                    resultStr = DateUtils.sEventHeaderDateFormat.format(startDate) + "\n" + mContext.getString(R.string.schedule_event_time_tba);
                } else if (endDate != null) {
                    // A same-day range shares one date line and shows only the start abbreviation,
                    // even if the end's differs.
                    resultStr = DateUtils.sEventHeaderDateFormat.format(startDate) + "\n" + timeFormat.format(startDate) + " - " + timeFormat.format(endDate) + startDateTZStr;
                } else {
                    resultStr = DateUtils.sEventHeaderDateFormat.format(startDate) + "\n" + timeFormat.format(startDate) + startDateTZStr;
                }
            }
        }
        return resultStr;
    }

    /**
     * Headers hold no editable value: getValue returns null, setValue ignores its input and
     * hasChanged always reports false.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean hasChanged(String value) {
        return false;
    }
}
