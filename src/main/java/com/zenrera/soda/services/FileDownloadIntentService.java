/*
 * Downloads one file per intent on IntentService's worker thread and tracks it in a Realm
 * FileDownload record found by id. The record moves to DOWNLOADING, then either to DOWNLOADED with
 * a file path and date, or to ERROR with a short error code. Notifications keyed by the record id
 * are shown at the start and at the end, and the success notification opens an app chooser for the
 * saved file. FileDownloadManager is then told whether the download completed or failed. Callers
 * start the work through downloadFile.
 */
package com.zenrera.soda.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenrera.soda.R;
import com.zenrera.soda.data.FileDownloadManager;
import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.NotificationUtils;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

public class FileDownloadIntentService extends IntentService {
    private static final String ACTION_DOWNLOAD_FILE = "com.zenrera.soda.services.action.DOWNLOAD_FILE";
    private static final String EXTRA_FILE_ID = "com.zenrera.soda.services.extra.FILE_ID";
    /**
     * One OkHttp client per service instance, built with OkHttp's default settings.
     */
    private final OkHttpClient client = new OkHttpClient();

    public FileDownloadIntentService() {
        super("FileDownloadIntentService");
    }

    /**
     * Entry point for callers. IntentService handles the queued intents one at a time, in order.
     */
    public static void downloadFile(Context context, String fileId) {
        Intent intent = new Intent(context, FileDownloadIntentService.class);
        intent.setAction(ACTION_DOWNLOAD_FILE);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_FILE.equals(action)) {
                final String fileId = intent.getStringExtra(EXTRA_FILE_ID);
                handleDownloadFile(fileId);
            }
        }
    }

    private void handleDownloadFile(final String fileId) {
        // Opened on the worker thread and closed in the finally block, so every read of download
        // or savedDownload must happen inside the try.
        Realm realm = Realm.getInstance(FileDownloadManager.getInstance().getRealmConfiguration());
        try {


            // Precondition: a FileDownload with this id must already exist, because the fields are
            // read right after with no null check.
            final FileDownload download = realm.where(FileDownload.class).equalTo("id", fileId).findFirst();

            Timber.d("FILE DOWNLOAD: Downloading " + download.realmGet$fileUrl());

            // set the initial notification
            NotificationUtils.sendFileDownloadNotification(download.realmGet$id(),
                    getString(R.string.app_name),
                    getString(R.string.notification_message_download_active, download.realmGet$fileName()),
                    null);

            // Each write queries the record again through the transaction's own Realm instance
            // rather than reusing download.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    FileDownload managedDownload = realm.where(FileDownload.class).equalTo("id", fileId).findFirst();
                    managedDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADING);
                    realm.copyToRealmOrUpdate(managedDownload);
                }
            });


            Request request = new Request.Builder()
                    .url(download.realmGet$fileUrl())
                    .build();

            Response response = null;
            // downloadError is the short value stored on the record, such as a timeout text, an
            // HTTP status or a file error text. errorMessage is shown in the notification, and
            // whether it is empty decides success or failure.
            String downloadError = null;
            String errorMessage = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                Timber.d(e, "FILE DOWNLOAD: File could not be downloaded. " + download.realmGet$fileUrl());
                // Only a timeout gets a specific downloadError. Other IO errors leave it null
                // while still setting errorMessage.
                if (e instanceof SocketTimeoutException) {
                    downloadError = getString(R.string.download_failure_timeout);
                }
                errorMessage = getString(R.string.error_downloading_file);
            }

            String extension = download.realmGet$fileExtension();

            if (TextUtils.isEmpty(extension)) {
                // Falls back to the URL, e.g. ".../docs/report.pdf" gives "pdf". If neither source
                // has an extension, the name ends in a bare dot, such as "42.".
                extension = MimeTypeMap.getFileExtensionFromUrl(download.realmGet$fileUrl());
            }
            // Named by the record id in internal storage, so downloading the same record again
            // writes to the same file.
            final String fileName = download.realmGet$id() + "." + extension;
            final File file = new File(getFilesDir(), fileName);

            if (response != null) {
                if (response.isSuccessful()) {
                    try {


                        if (!file.exists()) {
                            file.createNewFile();
                        }


                        // Okio.sink opens the file for writing from the start, so an earlier
                        // download's content is replaced. close() flushes the buffered bytes.
                        BufferedSink sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(response.body().source());
                        sink.close();


                    } catch (Exception e) {
                        Timber.d(e, "FILE DOWNLOAD: File could not be downloaded. " + download.realmGet$fileUrl());
                        errorMessage = getString(R.string.error_saving_file);
                        downloadError = getString(R.string.download_failure_file);
                    }
                } else {
                    Timber.d("FILE DOWNLOAD: File could not be downloaded. " + download.realmGet$fileUrl());
                    errorMessage = getString(R.string.error_downloading_file);

                    // For example, HTTP 404 stores "404" as the record's downloadError.
                    if (response.code() > 0) {
                        downloadError = String.valueOf(response.code());
                    }
                }
            } else {
                Timber.d("FILE DOWNLOAD: File could not be downloaded. " + download.realmGet$fileUrl());
                errorMessage = getString(R.string.error_downloading_file);
            }

            // Success only when no branch above set errorMessage.
            if (TextUtils.isEmpty(errorMessage)) {
                Timber.d("FILE DOWNLOAD: Updating Realm File Download (successful) for " + download.realmGet$fileUrl());
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FileDownload managedDownload = realm.where(FileDownload.class).equalTo("id", fileId).findFirst();
                        managedDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADED);
                        managedDownload.realmSet$filePath(file.getPath());
                        managedDownload.realmSet$downloadDate(new Date());
                        managedDownload.realmSet$downloadError(null);
                        realm.copyToRealmOrUpdate(managedDownload);
                    }
                });

                // Read again after the transaction so the intent sees the filePath just saved.
                FileDownload savedDownload = realm.where(FileDownload.class).equalTo("id", fileId).findFirst();

                Intent fileIntent = IntentUtils.createFileIntent(this, savedDownload);

                Intent chooserIntent = Intent.createChooser(fileIntent, "Choose an application");

                // The request code comes from the record id, so each record's success notification
                // keeps its own PendingIntent and extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, savedDownload.realmGet$id().hashCode(), chooserIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                NotificationUtils.sendFileDownloadNotification(savedDownload.realmGet$id(),
                        getString(R.string.notification_title_download_success),
                        getString(R.string.notification_message_download_success, savedDownload.realmGet$fileName()),
                        pendingIntent);

                FileDownloadManager.getInstance().setDownloadComplete(savedDownload.realmGet$id());
            } else {

                Timber.d("FILE DOWNLOAD: Updating Realm File Download (failed) for " + download.realmGet$fileUrl());
                // Copied into a final local so the anonymous transaction can capture it.
                final String finalDownloadError = downloadError;
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FileDownload managedDownload = realm.where(FileDownload.class).equalTo("id", fileId).findFirst();
                        managedDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_ERROR);
                        managedDownload.realmSet$downloadError(finalDownloadError);
                        realm.copyToRealmOrUpdate(managedDownload);
                    }
                });

                FileDownload savedDownload = realm.where(FileDownload.class).equalTo("id", fileId).findFirst();

                NotificationUtils.sendFileDownloadNotification(savedDownload.realmGet$id(),
                        getString(R.string.notification_title_download_fail),
                        errorMessage,
                        null);

                FileDownloadManager.getInstance().setDownloadFailed(savedDownload.realmGet$id());
            }
        } finally {
            // Runs on every path, including when an exception escapes.
            realm.close();
        }


    }


}
