/*
 * Keeps two exact wake-up alarms aimed at ChangeNotificationBroadcastReceiver: a query alarm that
 * checks for changes and a notify alarm that shows the summary. Each scheduler reads the
 * change-summary preference, which defaults to daily, and picks the next fire time. Daily runs put
 * the query in 06:00–06:57:59 before the 07:00 notification. Weekly runs put the query in
 * 08:00–08:57:59 on Sunday before the 09:00 notification. For "none" or an unknown value nothing
 * is scheduled. scheduleQueryAndNotification either resets both alarms or only adds those that are
 * missing.
 */
package com.zenrera.soda.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenrera.soda.services.ChangeNotificationBroadcastReceiver;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import timber.log.Timber;

public class ChangeNotificationManager
{
	private static ChangeNotificationManager ourInstance = new ChangeNotificationManager();

	public static ChangeNotificationManager getInstance()
	{
		return ourInstance;
	}

	public static final String CHANGE_SUMMARY_NOTIFICATION_OPTION_DAILY = "daily";
	public static final String CHANGE_SUMMARY_NOTIFICATION_OPTION_WEEKLY = "weekly";
	public static final String CHANGE_SUMMARY_NOTIFICATION_OPTION_NONE = "none";

	/**
	 * Both Intents target the same receiver, so these request codes are what keep the two
	 * PendingIntents apart and what isAlarmScheduled checks.
	 */
	private static final int CHANGE_SUMMARY_NOTIFY_ALARM_ID = 200200;
	private static final int CHANGE_SUMMARY_QUERY_ALARM_ID = 100100;

	private ChangeNotificationManager()
	{

	}

	/**
	 * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when none
	 * matches. A non-null result means one with this code still exists, and that is taken to mean
	 * the alarm is set. Extras are ignored when matching.
	 */
	private boolean isAlarmScheduled( int alarmId )
	{
		Intent queryAlarmIntent = new Intent( SodaApp.get(), ChangeNotificationBroadcastReceiver.class );
		PendingIntent checkPendingIntent = PendingIntent.getBroadcast( SodaApp.get(), alarmId, queryAlarmIntent, PendingIntent.FLAG_NO_CREATE );
		return checkPendingIntent != null;
	}

	/**
	 * With true, both alarms are set again; AlarmManager replaces an alarm that has an equal
	 * PendingIntent, so the alarms move rather than double. With false, only alarms whose
	 * PendingIntent is missing are set.
	 */
	public void scheduleQueryAndNotification( boolean cancelExistingAlarmAndReschedule )
	{
		if( cancelExistingAlarmAndReschedule )
		{
			scheduleQueryForChanges();
			scheduleNotification();
		}
		else
		{
			boolean isQueryAlarmScheduled = isAlarmScheduled( CHANGE_SUMMARY_QUERY_ALARM_ID );
			boolean isNotifyAlarmScheduled = isAlarmScheduled( CHANGE_SUMMARY_NOTIFY_ALARM_ID );

			if( !isQueryAlarmScheduled )
				scheduleQueryForChanges();

			if( !isNotifyAlarmScheduled )
				scheduleNotification();
		}
	}

	public void scheduleNotification()
	{
		String alarmOption = SodaSharedPreferences.getInstance().get( SodaApp.get(), "pref_change_summary_notification", CHANGE_SUMMARY_NOTIFICATION_OPTION_DAILY );

		Calendar calendar = Calendar.getInstance();
		long nowTime = calendar.getTimeInMillis(); // current time in millis

		// Stays -1 for "none" or unknown options, so the check below schedules nothing.
		long triggerAt = -1;

		switch( alarmOption )
		{
			case CHANGE_SUMMARY_NOTIFICATION_OPTION_WEEKLY:
			{
				// if it's past, set to next week
				calendar.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY ); // Sunday 9AM this week (or next week if it's past)
				calendar.set( Calendar.HOUR_OF_DAY, 9 );
				calendar.set( Calendar.MINUTE, 0 );
				calendar.set( Calendar.SECOND, 0 );
				if( calendar.getTimeInMillis() - nowTime < 2000 ) // has absolute time has already passed.
				{
					// Example: on Sunday at 10:00 the 09:00 target is already behind, so seven
					// days are added and the result is next Sunday at 09:00.
					calendar.add( Calendar.DAY_OF_MONTH, 7 );
					calendar.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
					calendar.set( Calendar.HOUR_OF_DAY, 9 );
					calendar.set( Calendar.MINUTE, 0 );
					calendar.set( Calendar.SECOND, 0 );
				}

				Timber.d( "scheduleNotification Test " + DateUtils.sDateTimeFormat.getDateTimeInstance().format( calendar.getTime() ) );

				triggerAt = calendar.getTimeInMillis();

				triggerAt -= nowTime;
				break;
			}

			case CHANGE_SUMMARY_NOTIFICATION_OPTION_NONE:
			default:
			{
				break;
			}

			case CHANGE_SUMMARY_NOTIFICATION_OPTION_DAILY:
			{
				calendar.set( Calendar.HOUR_OF_DAY, 7 );
				calendar.set( Calendar.MINUTE, 0 );
				calendar.set( Calendar.SECOND, 0 );
				if( calendar.getTimeInMillis() - nowTime < 2000 ) // has absolute time has already passed.
				{
					// A target less than 2 seconds ahead counts as passed, so at 07:00:01 the
					// alarm moves to 07:00 tomorrow.
					calendar.add( Calendar.DAY_OF_MONTH, 1 );
					calendar.set( Calendar.HOUR_OF_DAY, 7 );
					calendar.set( Calendar.MINUTE, 0 );
					calendar.set( Calendar.SECOND, 0 );
				}

				Timber.d( "scheduleNotification Test " + DateUtils.sDateTimeFormat.getDateTimeInstance().format( calendar.getTime() ) );

				triggerAt = calendar.getTimeInMillis();

				triggerAt -= nowTime;
				break;
			}
		}

		// Here triggerAt is a delay from nowTime. Adding a fresh clock reading turns it back into
		// the wall-clock time that RTC_WAKEUP expects. Example at 06:30:00: the 07:00:00 target
		// gives a delay of 1,800,000 ms.
		if( triggerAt > 0)
		{
			triggerAt += System.currentTimeMillis();

			Timber.d( "CHANGE NOTIFICATION: scheduleNotification  scheduled for " + new Date( triggerAt ) );
			Intent startIntent = new Intent( SodaApp.get(), ChangeNotificationBroadcastReceiver.class );
			startIntent.putExtra( ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND, ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND_NOTIFY );
			// FLAG_UPDATE_CURRENT reuses any existing PendingIntent with this code and refreshes
			// its extras, so the notify command is carried.
			PendingIntent pi = PendingIntent.getBroadcast( SodaApp.get(), CHANGE_SUMMARY_NOTIFY_ALARM_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			AlarmManager am = (AlarmManager) SodaApp.get().getSystemService( Context.ALARM_SERVICE );
			// Fires once at the exact wall-clock time, waking the device if needed; this class
			// sets no repeat.
			am.setExact( AlarmManager.RTC_WAKEUP, triggerAt, pi );
		}
	}

	public void scheduleQueryForChanges()
	{
		String alarmOption = SodaSharedPreferences.getInstance().get( SodaApp.get(), "pref_change_summary_notification", CHANGE_SUMMARY_NOTIFICATION_OPTION_DAILY );

		Calendar calendar = Calendar.getInstance();
		long nowTime = calendar.getTimeInMillis(); // current time in millis

		long triggerAt = -1;
		Random rand = new Random();

		switch( alarmOption )
		{
			case CHANGE_SUMMARY_NOTIFICATION_OPTION_WEEKLY:
			{
				// if it's past, set to next week
				calendar.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY ); // Sunday 8AM this week (or next week if it's past)
				calendar.set( Calendar.HOUR_OF_DAY, 8 );
				// Minute 0–57 and second 0–59 are random, so the query lands between 08:00:00 and
				// 08:57:59, before the 09:00 notification.
				calendar.set( Calendar.MINUTE, rand.nextInt( 58 ) );
				calendar.set( Calendar.SECOND, rand.nextInt( 60 ) );
				if( calendar.getTimeInMillis() - nowTime < 2000 ) // has absolute time has already passed.
				{
					calendar.add( Calendar.DAY_OF_MONTH, 7 );
					calendar.set( Calendar.DAY_OF_WEEK, Calendar.SUNDAY );
					calendar.set( Calendar.HOUR_OF_DAY, 8 );
					// These are drawn again when rolling to next week, so the new time differs
					// from the rejected one.
					calendar.set( Calendar.MINUTE, rand.nextInt( 58 ) );
					calendar.set( Calendar.SECOND, rand.nextInt( 60 ) );
				}

				Timber.d( "scheduleQueryForChanges Test " + DateUtils.sDateTimeFormat.getDateTimeInstance().format( calendar.getTime() ) );

				triggerAt = calendar.getTimeInMillis();

				triggerAt -= nowTime;
				break;
			}

			case CHANGE_SUMMARY_NOTIFICATION_OPTION_NONE:
			default:
			{
				break;
			}

			case CHANGE_SUMMARY_NOTIFICATION_OPTION_DAILY:
			{
				calendar.set( Calendar.HOUR_OF_DAY, 6 );
				// Same spread for daily: 06:00:00 to 06:57:59, ahead of the 07:00 notification.
				calendar.set( Calendar.MINUTE, rand.nextInt( 58 ) );
				calendar.set( Calendar.SECOND, rand.nextInt( 60 ) );
				if( calendar.getTimeInMillis() - nowTime < 2000 ) // has absolute time has already passed.
				{
					calendar.add( Calendar.DAY_OF_MONTH, 1 );
					calendar.set( Calendar.HOUR_OF_DAY, 6 );
					calendar.set( Calendar.MINUTE, rand.nextInt( 58 ) );
					calendar.set( Calendar.SECOND, rand.nextInt( 60 ) );
				}

				Timber.d( "scheduleQueryForChanges Test " + DateUtils.sDateTimeFormat.getDateTimeInstance().format( calendar.getTime() ) );

				triggerAt = calendar.getTimeInMillis();

				triggerAt -= nowTime;
				break;
			}
		}

		if( triggerAt > 0)
		{
			triggerAt += System.currentTimeMillis();

			Timber.d( "CHANGE NOTIFICATION: scheduleQueryForChanges scheduled for " + new Date( triggerAt ) );
			Intent startIntent = new Intent( SodaApp.get(), ChangeNotificationBroadcastReceiver.class );
			startIntent.putExtra( ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND, ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND_QUERY );
			// This uses the same receiver as the notify alarm but a different request code and the
			// query command, so neither alarm replaces the other.
			PendingIntent pi = PendingIntent.getBroadcast( SodaApp.get(), CHANGE_SUMMARY_QUERY_ALARM_ID, startIntent, PendingIntent.FLAG_UPDATE_CURRENT );
			AlarmManager am = (AlarmManager) SodaApp.get().getSystemService( Context.ALARM_SERVICE );
			am.setExact( AlarmManager.RTC_WAKEUP, triggerAt, pi );
		}
	}
}
