/*
 * Launches external apps for email, dialling, SMS, web links, Twitter sharing, Google Maps and
 * opening downloaded files. Each sender builds an intent and hands it to internalSendIntent, which
 * starts it from the application context. An ActivityNotFoundException is turned into a
 * SodaException carrying a localized message for the user. createFileIntent can also be called
 * alone to get the file-viewing intent without starting it.
 */
package com.zenrera.soda.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.views.SodaApp;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class IntentUtils {

    /**
     * The address is appended unencoded to a mailto URI; SENDTO with mailto limits the choice to
     * apps that handle email.
     */
    public static void sendEmailIntent(String emailAddress) throws SodaException {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        try {
            intent.setData(Uri.parse("mailto:" + emailAddress));
            internalSendIntent(intent);
        } catch (ActivityNotFoundException anfe) {
            Timber.w("Application not found to handle intent! " + intent.toString());
            throw new SodaException(SodaApp.get().getString(R.string.alert_no_email_app_message), anfe);
        }
    }

    /**
     * ACTION_DIAL only fills the dialer with the number, so no call permission is needed and the
     * user still places the call.
     */
    public static void sendPhoneIntent(String phoneNumber) throws SodaException {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        try {
            intent.setData(Uri.parse("tel:" + phoneNumber));
            internalSendIntent(intent);
        } catch (ActivityNotFoundException anfe) {
            Timber.w("Application not found to handle intent! " + intent.toString());
            throw new SodaException(SodaApp.get().getString(R.string.alert_no_phone_app_message), anfe);
        }
    }

    /**
     * smsto with SENDTO opens a messaging app addressed to the number with an empty body.
     */
    public static void sendSmsIntent(String phoneNumber) throws SodaException {
        Intent intent2 = new Intent(Intent.ACTION_SENDTO);
        try {
            intent2.setData(Uri.parse("smsto:" + phoneNumber));
            internalSendIntent(intent2);
        } catch (ActivityNotFoundException anfe) {
            Timber.w("Application not found to handle intent! " + intent2.toString());
            throw new SodaException(SodaApp.get().getString(R.string.alert_no_sms_app_message), anfe);
        }
    }

    /**
     * The URL is parsed as given; a string without a scheme still goes out as ACTION_VIEW and may
     * find no handler, which surfaces as the browser message.
     */
    public static void sendURLIntent(String url) throws SodaException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            internalSendIntent(intent);
        } catch (ActivityNotFoundException anfe) {
            Timber.w("Application not found to handle intent! " + intent.toString());
            throw new SodaException(SodaApp.get().getString(R.string.alert_no_browser_message), anfe);
        }
    }

    /**
     * Prefers an installed Twitter app, found by querying ACTION_SEND handlers for text and taking
     * the first whose package starts with "com.twitter.android"; the intent is then made explicit
     * with that activity's class. Otherwise a web intent URL opens in a browser, and the two paths
     * report different missing-app messages.
     */
    public static void sendTwitterShareIntent(Context context, String message, String url) throws SodaException {
        StringBuilder builder = new StringBuilder();
        builder.append(message);

        // URL support in tweets
        if (!TextUtils.isEmpty(url)) {
            builder.append("\n");
            builder.append(url);
        }

        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        tweetIntent.setType("text/*");

        boolean found = false;
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (final ResolveInfo app : list) {
            if (app.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(app.activityInfo.packageName,
                        app.activityInfo.name);
                found = true;
                break;
            }
        }
        Intent intent;
        if (found) {
            intent = tweetIntent;
            try {
                internalSendIntent(intent);
            } catch (ActivityNotFoundException anfe) {
                Timber.w("Application not found to handle intent! " + intent.toString());
                throw new SodaException(SodaApp.get().getString(R.string.alert_no_twitter_message), anfe);
            }
        } else {
            // URL support in tweets
            String twitterUrl = "https://twitter.com/intent/tweet?text=" + StringUtils.urlEncode(message);
            // In the web path message and URL are separate query parameters; the url parameter is
            // left off when the URL is empty or encodes to nothing.
            if (!TextUtils.isEmpty(url)) {
                String encodedUrl = StringUtils.urlEncode(url);
                if (!TextUtils.isEmpty(encodedUrl)) {
                    twitterUrl += "&url=" + encodedUrl;
                }
            }
            Uri uri = Uri.parse(twitterUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                internalSendIntent(intent);
            } catch (ActivityNotFoundException anfe) {
                Timber.w("Application not found to handle intent! " + intent.toString());
                throw new SodaException(SodaApp.get().getString(R.string.alert_no_browser_message), anfe);
            }
        }
    }

    /**
     * Coordinates of exactly 0,0 mean no position, so only the title is searched; otherwise, e.g.
     * 40.5, -3.25 and "Office" give "geo:0,0?q=40.5,-3.25(Office)", a pin at that point labelled
     * with the title.
     */
    public static void sendMapIntent(float latitude, float longitude, String title) throws SodaException {
        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri;
        if (latitude == 0 && longitude == 0) {
            gmmIntentUri = Uri.parse("geo:0,0?q="
                    + Uri.encode(title));
        } else {
            gmmIntentUri = Uri.parse("geo:0,0?q=" + latitude + "," +
                    longitude + "(" + Uri.encode(title) + ")");
        }

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // Attempt to start an activity that can handle the Intent
        try {
            // Set the map package to Google Maps.
            mapIntent.setPackage("com.google.android.apps.maps");
            // Restricting the intent to the Maps package means a device without it fails here even
            // if another app handles geo URIs.
            internalSendIntent(mapIntent);
        } catch (ActivityNotFoundException anfe) {
            Timber.w("Application not found to handle intent! " + mapIntent.toString());
            throw new SodaException(SodaApp.get().getString(R.string.alert_no_google_maps_message), anfe);
        }
    }

    /**
     * setFlags replaces all flags with these two; the read grant lets the receiving viewer open
     * the content URI, and internalSendIntent later adds NEW_TASK with addFlags, so both survive.
     * The MIME type from the download lets the system pick a matching viewer.
     */
    public static Intent createFileIntent(Context context, FileDownload fileDownload) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);


        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The file is exposed as a content URI under this authority rather than as a file URI.
        Uri uri = SodaFileProvider.getUriForFile(
                context,
                "org.unifor.app.fileprovider",
                new File(fileDownload.realmGet$filePath()));

        intent.setDataAndType(uri, fileDownload.getFileMimeType());
        Timber.d("FileDownload path = " + fileDownload.realmGet$filePath());

        return intent;
    }

    /**
     * A null context makes this return without doing anything; the error message names the file
     * extension so the user knows which kind of viewer is missing.
     */
    public static void sendFileIntent(Context context, FileDownload fileDownload) throws SodaException {
        if (context != null) {
            Intent intent = createFileIntent(context, fileDownload);

            try {
                internalSendIntent(intent);
            } catch (ActivityNotFoundException anfe) {
                Timber.w("Application not found to handle intent! " + intent.toString());
                throw new SodaException(SodaApp.get().getString(
                        R.string.alert_no_file_viewer_message,
                        fileDownload.getFileExtension()), anfe);
            }
        }
    }

    /**
     * Always starts from the application object, not the caller's context;
     * ActivityNotFoundException is not caught here and reaches each caller's handler.
     */
    private static void internalSendIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Must do for non-Activity contexts
        SodaApp.get().startActivity(intent);
    }
}
