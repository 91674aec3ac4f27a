/*
 * Shows a tappable text row whose stored value is edited through a platform picker chosen by the
 * module field's type: a date dialog, a time dialog, a date dialog followed by a time dialog, or a
 * list of time zone options. mValue holds the raw stored string in a DateUtils machine format, and
 * setValue converts it to a readable form only for the text the parent TextField shows. Each
 * picker writes its result back through setValue, which also notifies the data change listener.
 * getValue and hasChanged both work on the raw mValue, never on the shown text.
 */
package com.zenrera.soda.views.fields;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.OptionDataItem;
import com.zenrera.soda.utils.ColorUtils;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.GeneralUtils;

import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class PickerField extends TextField {

    /**
     * Raw stored value in the pattern the field type uses, such as the meeting request date
     * pattern for DATE or the UTC date-time pattern for DATETIME_TZ. In the DATETIME_TZ flow it
     * briefly holds the date-only string between the two dialogs.
     */
    private String mValue;
    /**
     * Maps each shown time zone option name to its stored value; it is rebuilt each time the
     * TIMEZONE list opens with options.
     */
    private Map<String, String> mTimeZoneMap;

    /**
     * Read on each click, so a call to setAllowPast affects only dialogs opened afterwards.
     */
    private boolean mAllowPast = true;

    public PickerField(final Context context, ModuleField moduleField, String value) {
        super(context);

        mModuleField = moduleField;
        mValue = value;
        setClickable(true);
        // The title comes from the field's value property, while the initial value goes through
        // setValue so the shown text is formatted for the type.
        setTitle(moduleField.realmGet$value());
        setValue(value);
        setIcon(ColorUtils.colorizeIcon(context, R.drawable.ic_expand, R.color.brandColor));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide keyboard
                try {
                    // getSystemService may return null, and the NullPointerException catch turns
                    // that into a log line instead of a crash.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                } catch (NullPointerException e){
                    Timber.d(e, "Could not close keyboard.");
                }

                switch (mModuleField.getType()) {
                    case DATE: {
                        // If mValue is empty or does not parse, the exception is swallowed and the
                        // dialog opens on today's date.
                        Calendar cal = Calendar.getInstance();
                        try {
                            cal.setTime(DateUtils.sMeetingRequestDateFormat.parse(mValue));
                        } catch (Exception ex) {}

                        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Starts from now, so only year, month and day are replaced.
                                // DatePicker months are zero-based like Calendar.MONTH, so month 0
                                // is January and passes straight through.
                                Calendar newCal = Calendar.getInstance();
                                newCal.set(Calendar.YEAR, year);
                                newCal.set(Calendar.MONTH, month);
                                newCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                mValue = DateUtils.sMeetingRequestDateFormat.format(newCal.getTime());
                                setValue(mValue);
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                        if (!mAllowPast) {
                            // Uses the current instant as the minimum, which disables days before
                            // today in the picker.
                            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                        }

                        datePickerDialog.show();
                        break;
                    }
                    case TIME: {
                        // If parsing fails, the dialog opens at the current hour and minute.
                        Calendar cal = Calendar.getInstance();
                        try {
                            cal.setTime(DateUtils.sMeetingRequestTimeFormat.parse(mValue));
                        } catch (Exception ex) {
                        }

                        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                                // Hour and minute come from the dialog and seconds are zeroed;
                                // only the time pattern is formatted and passed to setValue, which
                                // stores it in mValue.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal.set(Calendar.MINUTE, minutes);
                                cal.set(Calendar.SECOND, 0);
                                setValue(DateUtils.sMeetingRequestTimeFormat.format(cal.getTime()));
                            }
                        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();

                        break;
                    }
                    case DATETIME_TZ: {
                        // Both dialogs open on the current date and time, not on the stored value.
                        Calendar cal = Calendar.getInstance();

                        // Created first but shown only from onDateSet, so the user always picks
                        // the date and then the time.
                        final TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                                // mValue here is the date-only string that onDateSet just stored,
                                // so the chosen time is added to that date. If it does not parse,
                                // the stack trace is printed and the time lands on today's date.
                                String dateStr = mValue;

                                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                                Date date = null;
                                try {
                                    date = DateUtils.sMeetingRequestDateFormat.parse(dateStr);
                                    if (date != null) {
                                        cal.setTime(date);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                cal.set(Calendar.MINUTE, minutes);
                                cal.set(Calendar.SECOND, 0);

                                // The local date-time is converted with DateUtils and stored as
                                // the UTC date-time string, which setValue later turns back into
                                // local time for display.
                                date = DateUtils.convertLocalDateToUTC(cal.getTime());
                                String finalDate = DateUtils.sDateTimeTimezoneUTCFormat.format(date);
                                setValue(finalDate);

                            }
                        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));

                        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, month);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // Stores the date alone in mValue for the time listener to read,
                                // and setValue shows it through its date-only fallback branch. If
                                // the time dialog is cancelled, mValue stays this date-only
                                // string.
                                mValue = DateUtils.sMeetingRequestDateFormat.format(cal.getTime());
                                setValue(mValue);
                                timeDialog.show();
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                        if (!mAllowPast) {
                            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                        }

                        datePickerDialog.show();

                        break;
                    }
                    case TIMEZONE: {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                        builderSingle.setTitle("Select Timezone");
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
                        if (mModuleField.realmGet$options() != null) {
                            // Names serve as both adapter items and map keys. With duplicate names
                            // the adapter lists each one but the map keeps the last value, so
                            // either entry stores that value.
                            mTimeZoneMap = new HashMap<>();

                            for (OptionDataItem dataItem : (RealmList<OptionDataItem>) mModuleField.realmGet$options().realmGet$options()) {
                                arrayAdapter.add(dataItem.realmGet$name());
                                mTimeZoneMap.put(dataItem.realmGet$name(), dataItem.realmGet$value());
                            }
                        } else {
                            // Without options the list holds only the fallback option, and picking
                            // it stores that text as the value.
                            arrayAdapter.add(mModuleField.realmGet$fallbackOption());
                        }

                        builderSingle.setNegativeButton(context.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The mapped value in mTimeZoneMap is stored when options exist,
                                // otherwise the shown text.
                                String name = arrayAdapter.getItem(which);
                                mValue = (mModuleField.realmGet$options() != null && mTimeZoneMap != null && mTimeZoneMap.containsKey(name)) ? mTimeZoneMap.get(name) : name;
                                setValue(mValue);
                            }
                        });
                        builderSingle.show();
                        break;
                    }
                }
            }
        });
    }

    public void setAllowPast(boolean allowPast) {
        mAllowPast = allowPast;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public void setValue(String value) {
        // mValue is set before formatting, so the raw string is kept even when the shown text is
        // converted or the parse fails.
        mValue = value;

        // Empty or null input skips formatting and is shown as it is.
        if (!TextUtils.isEmpty(value)) {
            switch (mModuleField.getType()) {
                case DATE:
                    try {
                        // A date in the meeting request pattern is shown in sDateFormat; on a
                        // parse error the raw string is shown and the error logged.
                        Date d = DateUtils.sMeetingRequestDateFormat.parse(value);
                        value = DateUtils.sDateFormat.format(d);
                    } catch (Throwable e) {
                        Timber.e(e, "Invalid date format");
                    }
                    break;
                case TIME:
                    try {
                        Date d = DateUtils.sMeetingRequestTimeFormat.parse(value);
                        // Follows the device's 12 or 24 hour setting, so the same stored time can
                        // display differently on two devices.
                        value = DateFormat.is24HourFormat(mContext) ? DateUtils.sTimeFormat24.format(d) : DateUtils.sTimeFormat.format(d);
                    } catch (Throwable e) {
                        Timber.e(e, "Invalid time format");
                    }

                    break;
                case DATETIME_TZ:
                    try {
                        // First tries the UTC date-time pattern and shifts to local time.
                        // sDateTimeTimezoneFormat is a static formatter, so the zone set here also
                        // holds for its later uses.
                        Date date = DateUtils.sDateTimeTimezoneUTCFormat.parse(value);
                        Date localDate = DateUtils.convertUTCToLocalDate(date);
                        SimpleDateFormat dateFormat = DateUtils.sDateTimeTimezoneFormat;
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        value = dateFormat.format(localDate);
                    } catch (Throwable t) {
                        try {
                            // Fallback for a date-only string, as stored between the two
                            // DATETIME_TZ dialogs. If this also fails, the first error is logged
                            // and the raw string is shown.
                            Date d = DateUtils.sMeetingRequestDateFormat.parse(value);
                            value = DateUtils.sDateTimeTimezoneFormat.format(d);
                        } catch (Throwable e) {
                            Timber.e(t, "Invalid datetime format");
                        }
                    }
                    break;
                case TIMEZONE:
                    // Shown unformatted, so after a pick with options the text is the mapped
                    // value, not the option name.
                    break;
            }
        }

        super.setValue(value);

        // Runs on every setValue, including the one in the constructor and each picker result.
        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(PickerField.this);
        }
    }

    @Override
    public boolean hasChanged(String newValue) {
        // Compares with the raw mValue, so a change in display format does not count as a change.
        return !GeneralUtils.isStringEqual(newValue, getValue(), true, true);
    }
}
