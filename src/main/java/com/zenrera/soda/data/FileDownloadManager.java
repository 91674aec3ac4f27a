/*
 * Keeps a separate "downloads" Realm of FileDownload records in step with the pdf-list modules
 * stored in the default Realm, and runs a download queue that starts one file at a time.
 * processEntityData creates or refreshes one record per module record, purges content records that
 * are no longer listed, and passes the ids to fetch to downloadRequiredDownloads. That method
 * resets three id sets in shared preferences (pending, completed and failed) and calls
 * processDownloadList, which picks one pending id for processDownload. processDownload either
 * starts the intent service, broadcasts a cellular warning, or moves the whole pending set to
 * failed when offline. The service's reports through setDownloadComplete and setDownloadFailed
 * move the id to completed or failed and pull the next one, while connectivityChanged retries
 * records parked as waiting for wifi or for the network.
 */
package com.zenrera.soda.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.services.FileDownloadIntentService;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.SodaApp;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.Sort;
import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Singleton whose only instance is built when the class loads, so both Realm instances are opened
 * on the thread that first touches the class.
 */
public class FileDownloadManager {

    /**
     * Broadcast action asking whether to download over cellular; its two extras carry the record
     * id and the display name of the waiting file.
     */
    public static final String ACTION_DOWNLOAD_WIFI_WARNING = "action_download_wifi_warning";
    public static final String EXTRA_DOWNLOADING_FILE_ID = "extra_downloading_file_url";
    public static final String EXTRA_DOWNLOADING_FILE_NAME = "extra_downloading_file_name";

    /**
     * One status action serves two kinds of broadcast: counts taken from the three preference
     * sets, or a single interrupted flag with no counts.
     */
    public static final String ACTION_DOWNLOAD_STATUS = "action_download_status";
    public static final String EXTRA_PENDING_DOWNLOAD_COUNT = "extra_pending_download_count";
    public static final String EXTRA_COMPLETED_DOWNLOAD_COUNT = "extra_completed_download_count";
    public static final String EXTRA_FAILED_DOWNLOAD_COUNT = "extra_failed_download_count";
    public static final String EXTRA_DOWNLOAD_INTERRUPTED_NO_WIFI = "extra_download_interrupted_no_wifi";
    public static final String EXTRA_DOWNLOAD_INTERRUPTED_OFFLINE = "extra_download_interrupted_offline";
    /**
     * Set by handleCellularWarningResponse and reset to false by every downloadRequiredDownloads
     * call, so each new batch asks about cellular again.
     */
    private boolean mDownloadAllOverCellular;

    private static FileDownloadManager ourInstance = new FileDownloadManager();

    /**
     * Callers use this configuration to open their own short-lived instances of the downloads
     * Realm, and each such caller closes its instance before returning.
     */
    private RealmConfiguration mRealmDownloadsConfiguration;
    /**
     * Default Realm, read only to find pdf-list modules.
     */
    private Realm mRealm;
    /**
     * Long-lived downloads Realm used by processEntityData, purgeDownloads and the public query
     * and delete helpers.
     */
    private Realm mDownloadsRealm;
    /**
     * mIsWifi starts false and mIsOnline starts from the network state at construction;
     * connectivityChanged compares new readings against both.
     */
    private boolean mIsWifi;
    private boolean mIsOnline;

    public static FileDownloadManager getInstance() {
        return ourInstance;
    }

    /**
     * Opens the downloads Realm at schema version 2, limited to FileDownload through
     * FileDownloadModule, with RealmMigrations upgrading older files.
     */
    private FileDownloadManager() {
        mRealm = Realm.getDefaultInstance();
        mRealmDownloadsConfiguration = new RealmConfiguration.Builder()
                .name("downloads")
                .schemaVersion(2)
                .migration(new RealmMigrations())
                .modules(new FileDownloadModule())
                .build();

        mDownloadsRealm = Realm.getInstance(mRealmDownloadsConfiguration);
        mIsOnline = NetworkUtils.isOnline(SodaApp.get().getApplicationContext());
    }

    /**
     * Lets other code open the same downloads Realm with the same schema and migration.
     */
    public RealmConfiguration getRealmConfiguration() {
        return mRealmDownloadsConfiguration;
    }

    /**
     * Syncs records with the modules, then rebuilds the queue. downloadAll widens the queue only
     * to non-required files whose last attempt left a downloadError.
     */
    public void processEntityData(Context context, boolean downloadAll) {

        // Find all pdf list modules
        List<com.zenrera.soda.data.model.module.Module> pdflistModules = mRealm.where(com.zenrera.soda.data.model.module.Module.class)
                .equalTo("typeRaw", "pdflist")
                .findAll();


        // Records with an empty _id are skipped because the id becomes the FileDownload primary
        // key.
        List<ModuleRecord> pdfList = new ArrayList<>();
        for (com.zenrera.soda.data.model.module.Module module : pdflistModules) {
            for (ModuleRecord localRecord : module.realmGet$records()) {
                if (!TextUtils.isEmpty(localRecord.realmGet$_id())) {
                    pdfList.add(localRecord);
                }
            }
        }

        List<FileDownload> fileDownloads = new ArrayList<>();
        for (ModuleRecord moduleRecord : pdfList) {
            String downloadId = moduleRecord.realmGet$_id();
            String fileUrl = moduleRecord.getFieldValue("pdf_url");
            FileDownload fileDownload = mDownloadsRealm.where(FileDownload.class)
                    .equalTo("id", downloadId)
                    .findFirst();

            // New record: isContent true marks it as owned by this sync, so the purge step below
            // may later remove it.
            if (fileDownload == null) {
                mDownloadsRealm.beginTransaction();
                fileDownload = mDownloadsRealm.createObject(FileDownload.class, downloadId);
                fileDownload.realmSet$fileUrl(fileUrl);
                fileDownload.realmSet$fileName(moduleRecord.getFieldValue("name"));
                fileDownload.realmSet$isContent(true);
                fileDownload.realmSet$required(StringUtils.booleanValue(moduleRecord.getFieldValue("force_download")));
                fileDownload.realmSet$cacheTime(0);
                fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_NOT_DOWNLOADED);
                fileDownload.realmSet$fileExtension("pdf");
                mDownloadsRealm.commitTransaction();
            } else {

                // Existing record: one transaction covers the cache check, state resolution and
                // field refresh.
                mDownloadsRealm.beginTransaction();
                if (!TextUtils.isEmpty(fileDownload.realmGet$fileUrl())) {
                    // For example, a stored url ending a.pdf and a new url ending b.pdf deletes
                    // the cached file. An empty new url or a stored extension other than pdf
                    // deletes it as well. A record whose stored url is empty skips this check.
                    if (TextUtils.isEmpty(fileUrl) || !fileDownload.realmGet$fileUrl().equals(fileUrl) || !fileDownload.getFileExtension().equals("pdf")) {
                        // PDF url has changed so remove locally cached file
                        // File name or type change too
                        Timber.i("deleting file with extension : " + fileDownload.getFileExtension());
                        fileDownload.deleteFile();
                    }
                }
                // Only set the state of downloads that don't have one yet

                if (fileDownload.realmGet$state() == FileDownload.FILE_DOWNLOAD_STATE_UNDEFINED) {
                    if (fileDownload.doesFileExist(context)) {
                        fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADED);
                    } else {
                        fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_NOT_DOWNLOADED);
                    }
                }
                // The url, required flag and name are always overwritten with the module's current
                // values.
                fileDownload.realmSet$fileUrl(fileUrl);
                fileDownload.realmSet$required(StringUtils.booleanValue(moduleRecord.getFieldValue("force_download")));
                fileDownload.realmSet$fileName(moduleRecord.getFieldValue("name"));

                mDownloadsRealm.copyToRealmOrUpdate(fileDownload);
                mDownloadsRealm.commitTransaction();
            }
            // fileDownloads feeds both the queue selection and the purge comparison below.
            fileDownloads.add(fileDownload);
        }

        // Only files missing on disk are queued. Required files are always queued. For example, a
        // non-required file with downloadError set is queued when downloadAll is true and skipped
        // when it is false. The set removes ids that appear in several modules.
        Set<String> downloadIds = new HashSet<>();
        for (FileDownload fileDownload : fileDownloads) {
            if (!fileDownload.doesFileExist(context)) {
                if (fileDownload.realmGet$required()) {
                    downloadIds.add(fileDownload.realmGet$id());
                } else if (downloadAll && !TextUtils.isEmpty(fileDownload.realmGet$downloadError())) {
                    downloadIds.add(fileDownload.realmGet$id());
                }
            }
        }

        // contains compares managed Realm objects, which match when they point at the same stored
        // row. Records with isContent false are never purged here.
        List<FileDownload> removeDownloads = new ArrayList<>();
        RealmResults<FileDownload> allDownloads = mDownloadsRealm.where(FileDownload.class)
                .findAll();
        for (FileDownload fileDownload : allDownloads) {
            if (fileDownload.realmGet$isContent() && !fileDownloads.contains(fileDownload)) {
                removeDownloads.add(fileDownload);
            }
        }
        Timber.d("Entity data processed");
        // Purging runs before queueing, and the queue replaces all three preference sets.
        purgeDownloads(removeDownloads);
        downloadRequiredDownloads(downloadIds);
    }

    /**
     * Requeues parked records after a connectivity gain: PENDING_WIFI only when on wifi,
     * PENDING_OFFLINE only when online. It opens its own Realm instance and closes it at the end.
     */
    private void processPendingDownloads() {
        Set<String> downloadIds = new HashSet<>();
        Realm downloadsRealm = Realm.getInstance(mRealmDownloadsConfiguration);
        if (mIsWifi) {
            RealmResults<FileDownload> fileDownloads = downloadsRealm.where(FileDownload.class)
                    .equalTo("state", FileDownload.FILE_DOWNLOAD_STATE_PENDING_WIFI)
                    .findAll();
            for (FileDownload fileDownload : fileDownloads) {
                downloadIds.add(fileDownload.realmGet$id());
            }
        }
        if (mIsOnline) {
            RealmResults<FileDownload> fileDownloads = downloadsRealm.where(FileDownload.class)
                    .equalTo("state", FileDownload.FILE_DOWNLOAD_STATE_PENDING_OFFLINE)
                    .findAll();
            for (FileDownload fileDownload : fileDownloads) {
                downloadIds.add(fileDownload.realmGet$id());
            }
        }
        // An empty result starts nothing, so the current preference sets and counts stay as they
        // are.
        if (downloadIds.size() > 0) {
            downloadRequiredDownloads(downloadIds);
        }

        downloadsRealm.close();
    }

    /**
     * Deletes the file at filePath when one is recorded and present, then removes the record in
     * its own transaction on mDownloadsRealm, which owns these objects.
     */
    private void purgeDownloads(List<FileDownload> removeDownloads) {
        for (final FileDownload fileDownload : removeDownloads) {
            if (!TextUtils.isEmpty(fileDownload.realmGet$filePath())) {
                File file = new File(fileDownload.realmGet$filePath());
                if (file.exists()) {
                    file.delete();
                }
            }
            mDownloadsRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    fileDownload.deleteFromRealm();
                }
            });
        }
    }

    /**
     * Starts a fresh batch: completed and failed are emptied so the broadcast counts describe only
     * this batch. An empty set makes processDownloadList send a status with all counts at zero.
     */
    private void downloadRequiredDownloads(Set<String> downloadIds) {
        // Clear completed and failed
        // Write pending to prefs, process list
        SodaSharedPreferences.getInstance().put(SodaApp.get().getApplicationContext(), "pref_pending_downloads", downloadIds);
        SodaSharedPreferences.getInstance().put(SodaApp.get().getApplicationContext(), "pref_completed_downloads", new HashSet<String>());
        SodaSharedPreferences.getInstance().put(SodaApp.get().getApplicationContext(), "pref_failed_downloads", new HashSet<String>());
        mDownloadAllOverCellular = false;
        processDownloadList();
    }

    /**
     * Answers a wifi warning. true keeps the cellular choice for the rest of the batch and resumes
     * fileDownloadId directly. false parks required pending records as PENDING_WIFI, moves every
     * pending id to failed and broadcasts the no-wifi flag.
     */
    public void handleCellularWarningResponse(final Context context, final String fileDownloadId, boolean downloadAllOverCellular) {
        mDownloadAllOverCellular = downloadAllOverCellular;
        if (!downloadAllOverCellular) {

            // Mark required pending downloads as waiting for wifi
            Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());;
            // Non-required pending ids keep their state here but still go into the failed set
            // below.
            for (final String pendingDownloadId : pendingDownloads) {
                mDownloadsRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FileDownload fileDownload = realm.where(FileDownload.class)
                                .equalTo("id", pendingDownloadId)
                                .findFirst();
                        if (fileDownload.realmGet$required()) {
                            fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_PENDING_WIFI);
                            realm.copyToRealmOrUpdate(fileDownload);
                        }
                    }
                });
            }


            // Failed becomes the union of the old failed set and all pending ids. For example,
            // pending {a, b} and failed {c} give failed {a, b, c} and an empty pending set.
            Set<String> failedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_failed_downloads", new HashSet<String>());
            failedDownloads.addAll(pendingDownloads);

            SodaSharedPreferences.getInstance().put(context, "pref_pending_downloads", new HashSet<>());
            SodaSharedPreferences.getInstance().put(context, "pref_failed_downloads", failedDownloads);

            broadcastNoWifiStatusUpdate(SodaApp.get().getApplicationContext());

        } else {
            processDownload(context, fileDownloadId);
        }
    }

    /**
     * Ids leave the pending set only in setDownloadComplete, setDownloadFailed or the bulk moves,
     * so the same id is chosen again until it is reported.
     */
    private void processDownloadList() {
        Context context = SodaApp.get().getApplicationContext();
        Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());;
        if (pendingDownloads.size() > 0) {
            // The first id of a copy of a hash set, so the download order follows hash iteration
            // order and not insertion order.
            String nextDownloadId = new ArrayList<>(pendingDownloads).get(0);
            if (!TextUtils.isEmpty(nextDownloadId)) {
                processDownload(context, nextDownloadId);
            }
        } else {
            // Empty queue: final status with a null name, so no file name extra is added.
            broadcastStatusUpdate(context, null);
        }
    }

    /**
     * Handles one id with its own Realm instance. If the file is already on disk, it returns at
     * once without changing any preference set or sending a broadcast.
     */
    private void processDownload(final Context context, final String fileDownloadId) {
        final Realm downloadsRealm = Realm.getInstance(mRealmDownloadsConfiguration);
        FileDownload fileDownload = downloadsRealm.where(FileDownload.class)
                .equalTo("id", fileDownloadId)
                .findFirst();
        if (fileDownload.doesFileExist(context)) {
            downloadsRealm.close();
            return;
        }
        // Online on wifi, or online on cellular with the cellular choice set, launches the
        // download. Online on cellular without the choice only sends the warning. Offline parks
        // the queue.
        if (NetworkUtils.isOnline(context)) {
            boolean wifi = NetworkUtils.isWifi(context);
            boolean showWifiWarning = false;
            boolean launchDownload = true;
            if (!wifi) {
                if (!mDownloadAllOverCellular) {
                    launchDownload = false;
                    showWifiWarning = true;
                }
            }
            if (launchDownload) {
                Timber.d("FILE DOWNLOAD: Launching download for " + fileDownload.realmGet$fileUrl());
                // The state is set to DOWNLOADING before the service starts.
                downloadsRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FileDownload fileDownload = realm.where(FileDownload.class)
                                .equalTo("id", fileDownloadId)
                                .findFirst();
                        fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADING);
                        realm.copyToRealmOrUpdate(fileDownload);
                    }
                });
                // Only the id goes to the service, and the service later reports back through
                // setDownloadComplete or setDownloadFailed.
                FileDownloadIntentService.downloadFile(context, fileDownload.realmGet$id());
                broadcastStatusUpdate(context, fileDownload.realmGet$fileName());
            }
            if (showWifiWarning) {
                // The id sent here comes back as fileDownloadId in handleCellularWarningResponse.
                broadcastWifiWarning(context, fileDownload.realmGet$id(), fileDownload.realmGet$fileName());
            }
        } else {
            // Mark required pending downloads as no network
            Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());;
            for (final String pendingDownloadId : pendingDownloads) {
                downloadsRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FileDownload fileDownload = realm.where(FileDownload.class)
                                .equalTo("id", pendingDownloadId)
                                .findFirst();
                        if (fileDownload.realmGet$required()) {
                            fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_PENDING_OFFLINE);
                            realm.copyToRealmOrUpdate(fileDownload);
                        }
                    }
                });
            }


            Set<String> failedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_failed_downloads", new HashSet<String>());
            failedDownloads.addAll(pendingDownloads);

            SodaSharedPreferences.getInstance().put(context, "pref_pending_downloads", new HashSet<>());
            SodaSharedPreferences.getInstance().put(context, "pref_failed_downloads", failedDownloads);

            broadcastOfflineStatusUpdate(SodaApp.get().getApplicationContext());
        }

        downloadsRealm.close();
    }

    /**
     * Advances the queue only when the record exists, its file is on disk and its id is still
     * pending. Otherwise the id stays where it is and no next download starts.
     */
    public void setDownloadComplete(String fileDownloadId) {
        Realm downloadsRealm = Realm.getInstance(mRealmDownloadsConfiguration);
        FileDownload fileDownload = downloadsRealm.where(FileDownload.class)
                .equalTo("id", fileDownloadId)
                .findFirst();
        boolean changedPendingDownloads = false;
        Context context = SodaApp.get().getApplicationContext();
        if (fileDownload != null) {
            Timber.d("FILE DOWNLOAD: Download complete for " + fileDownload.realmGet$fileUrl());
            // The completion counts only if the file is actually present; otherwise the id stays
            // pending.
            if (fileDownload.doesFileExist(context)) {
                // Remove download from pending, add to completed
                Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());
                if (pendingDownloads.contains(fileDownload.realmGet$id())) {
                    changedPendingDownloads = true;
                    pendingDownloads.remove(fileDownload.realmGet$id());
                    SodaSharedPreferences.getInstance().put(context, "pref_pending_downloads", pendingDownloads);
                    Set<String> completedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_completed_downloads", new HashSet<String>());
                    completedDownloads.add(fileDownload.realmGet$id());
                    SodaSharedPreferences.getInstance().put(context, "pref_completed_downloads", completedDownloads);
                }
            }
        }
        // The Realm instance is closed before processDownloadList opens another instance for the
        // next id.
        downloadsRealm.close();
        if (changedPendingDownloads) {
            processDownloadList();
        }
    }

    /**
     * Moves the id from pending to failed whatever the disk holds, then checks connectivity before
     * continuing.
     */
    public void setDownloadFailed(String fileDownloadId) {
        Realm downloadsRealm = Realm.getInstance(mRealmDownloadsConfiguration);
        FileDownload fileDownload = downloadsRealm.where(FileDownload.class)
                .equalTo("id", fileDownloadId)
                .findFirst();
        boolean changedPendingDownloads = false;
        Context context = SodaApp.get().getApplicationContext();;
        if (fileDownload != null) {
            Timber.d("FILE DOWNLOAD: Download failed for " + fileDownload.realmGet$fileUrl());

            // Remove download from pending, add to failed
            Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());
            if (pendingDownloads.contains(fileDownload.realmGet$id())) {
                changedPendingDownloads = true;
                pendingDownloads.remove(fileDownload.realmGet$id());
                SodaSharedPreferences.getInstance().put(context, "pref_pending_downloads", pendingDownloads);
                Set<String> failedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_failed_downloads", new HashSet<String>());
                failedDownloads.add(fileDownload.realmGet$id());
                SodaSharedPreferences.getInstance().put(context, "pref_failed_downloads", failedDownloads);
            }
        }

        // Unlike the offline branch of processDownload, every remaining pending record is set to
        // PENDING_OFFLINE here, whether or not it is required.
        if (!NetworkUtils.isOnline(SodaApp.get().getApplicationContext())) {
            // Mark all pending downloads as no network
            Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());;
            for (final String pendingDownloadId : pendingDownloads) {
                downloadsRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FileDownload fileDownload = realm.where(FileDownload.class)
                                .equalTo("id", pendingDownloadId)
                                .findFirst();
                        fileDownload.realmSet$state(FileDownload.FILE_DOWNLOAD_STATE_PENDING_OFFLINE);
                        realm.copyToRealmOrUpdate(fileDownload);
                    }
                });
            }


            Set<String> failedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_failed_downloads", new HashSet<String>());
            failedDownloads.addAll(pendingDownloads);

            SodaSharedPreferences.getInstance().put(context, "pref_pending_downloads", new HashSet<>());
            SodaSharedPreferences.getInstance().put(context, "pref_failed_downloads", failedDownloads);
            broadcastOfflineStatusUpdate(SodaApp.get().getApplicationContext());
        }
        downloadsRealm.close();

        // If the offline branch emptied the pending set, this call only sends the final status
        // with counts.
        if (changedPendingDownloads) {
            processDownloadList();
        }
    }
    /**
     * Retries only on a rising edge: offline to online, or non-wifi to wifi. For example, online
     * true and wifi false before, then online true and wifi true, requeues PENDING_WIFI records.
     * Both flags are stored first because processPendingDownloads reads them.
     */
    public void connectivityChanged() {
        boolean isOnline = NetworkUtils.isOnline(SodaApp.get().getApplicationContext());
        boolean isWifi = NetworkUtils.isWifi(SodaApp.get().getApplicationContext());

        if ((isOnline && !mIsOnline) || (isWifi && !mIsWifi)) {
            // Went from offline -> online or went from non-wifi to wifi
            mIsOnline = isOnline;
            mIsWifi = isWifi;
            processPendingDownloads();
        } else {
            mIsOnline = isOnline;
            mIsWifi = isWifi;
        }
    }

    /**
     * Limits the downloads Realm schema to FileDownload, keeping it apart from the default Realm's
     * classes.
     */
    @RealmModule(classes = { FileDownload.class })
    public class FileDownloadModule {

    }
    /**
     * Upgrades to schema version 2. Version 0 gains both state and fileExtension in one step, and
     * version 1 gains only fileExtension.
     */
    public class RealmMigrations implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

            RealmSchema schema = realm.getSchema();

            if (oldVersion == 0) {
                RealmObjectSchema fileDownloadSchema = schema.get("FileDownload");
                fileDownloadSchema.addField("state", int.class);
                fileDownloadSchema.addField("fileExtension", String.class);
            } else if (oldVersion == 1) {
                RealmObjectSchema fileDownloadSchema = schema.get("FileDownload");
                fileDownloadSchema.addField("fileExtension", String.class);
            }
        }
    }

    /**
     * Queries the long-lived instance and returns null when no record has this id.
     */
    public FileDownload getFileDownLoad(String id) {
        return mDownloadsRealm.where(FileDownload.class).equalTo("id", id)
                .findFirst();
    }

    /**
     * sortField must name a FileDownload field; results are live Realm results in ascending order.
     */
    public List<FileDownload> getSortedFileDownLoads(String sortField) {
        return mDownloadsRealm.where(FileDownload.class)
                .sort(sortField, Sort.ASCENDING)
                .findAll();
    }

    /**
     * Stamps lastUseDate with the current time inside a transaction on a short-lived instance.
     */
    public void updateFileDownloadLastUsed(final String id) {
        Realm downloadsRealm = Realm.getInstance(mRealmDownloadsConfiguration);
        downloadsRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                FileDownload fileDownload = realm.where(FileDownload.class)
                        .equalTo("id", id)
                        .findFirst();
                fileDownload.realmSet$lastUseDate(new Date());
                realm.copyToRealmOrUpdate(fileDownload);
            }
        });
        downloadsRealm.close();
    }

    /**
     * True only when the record exists and its file is on disk; an unknown id gives false.
     */
    public boolean isFileDownloaded(Context context, String fileDownloadId) {
        FileDownload fileDownload = getFileDownLoad(fileDownloadId);
        if (fileDownload != null) {
            return fileDownload.doesFileExist(context);
        }
        return false;
    }

    /**
     * Calls deleteFile on every record with required false, inside one write transaction on
     * mDownloadsRealm.
     */
    public void deleteAllNonRequiredFiles() {
        mDownloadsRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<FileDownload> fileDownloads = mDownloadsRealm.where(FileDownload.class)
                        .equalTo("required", false)
                        .findAll();
                for (FileDownload fileDownload : fileDownloads) {
                    fileDownload.deleteFile();
                }
            }
        });
    }

    /**
     * The object must belong to mDownloadsRealm, because a Realm write transaction can only change
     * that Realm's own managed objects.
     */
    public void deleteFile(final FileDownload fileDownload) {

        mDownloadsRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                fileDownload.deleteFile();
            }
        });
    }

    private void broadcastWifiWarning(Context context, String id, String name) {
        Intent intent = new Intent(ACTION_DOWNLOAD_WIFI_WARNING);
        intent.putExtra(EXTRA_DOWNLOADING_FILE_ID, id);
        intent.putExtra(EXTRA_DOWNLOADING_FILE_NAME, name);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Counts are the current sizes of the three preference sets; for example, pending {a, b},
     * completed {c} and an empty failed set give 2, 1 and 0. The name extra is added only when it
     * is non-empty.
     */
    private void broadcastStatusUpdate(Context context, String name) {
        Set<String> pendingDownloads = SodaSharedPreferences.getInstance().get(context, "pref_pending_downloads", new HashSet<String>());
        Set<String> completedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_completed_downloads", new HashSet<String>());
        Set<String> failedDownloads = SodaSharedPreferences.getInstance().get(context, "pref_failed_downloads", new HashSet<String>());

        Intent intent = new Intent(ACTION_DOWNLOAD_STATUS);
        intent.putExtra(EXTRA_PENDING_DOWNLOAD_COUNT, pendingDownloads.size());
        intent.putExtra(EXTRA_COMPLETED_DOWNLOAD_COUNT, completedDownloads.size());
        intent.putExtra(EXTRA_FAILED_DOWNLOAD_COUNT, failedDownloads.size());
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra(EXTRA_DOWNLOADING_FILE_NAME, name);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A flag-only status with no counts; receivers tell it apart from the counts broadcast by its
     * extras.
     */
    private void broadcastNoWifiStatusUpdate(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_STATUS);
        intent.putExtra(EXTRA_DOWNLOAD_INTERRUPTED_NO_WIFI, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same shape as the no-wifi broadcast, flagged as offline instead.
     */
    private void broadcastOfflineStatusUpdate(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_STATUS);
        intent.putExtra(EXTRA_DOWNLOAD_INTERRUPTED_OFFLINE, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
