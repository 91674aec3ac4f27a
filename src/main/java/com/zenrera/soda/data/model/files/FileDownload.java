/*
 * Realm-persisted record of one downloadable file, keyed by id, that tracks its remote URL, local
 * path, download state, dates and any error. The state field holds one of the
 * FILE_DOWNLOAD_STATE_* codes. deleteFile removes the local copy and resets the record to not
 * downloaded. The helper methods work out extension, MIME type, existence and size from filePath
 * alone, never from the stored fileExtension or fileName fields. equals compares only the ids,
 * which are the primary key.
 */
package com.zenrera.soda.data.model.files;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zenrera_soda_data_model_files_FileDownloadRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.util.Date;

public class FileDownload
        extends RealmObject
        implements com_zenrera_soda_data_model_files_FileDownloadRealmProxyInterface {
    /**
     * State codes are stored as plain ints. A new object starts at 0 (UNDEFINED) by Java default,
     * and deleteFile always sets 1 (NOT_DOWNLOADED).
     */
    public static final int FILE_DOWNLOAD_STATE_DOWNLOADED = 2;
    public static final int FILE_DOWNLOAD_STATE_DOWNLOADING = 3;
    public static final int FILE_DOWNLOAD_STATE_ERROR = 6;
    public static final int FILE_DOWNLOAD_STATE_NOT_DOWNLOADED = 1;
    public static final int FILE_DOWNLOAD_STATE_PENDING_OFFLINE = 5;
    public static final int FILE_DOWNLOAD_STATE_PENDING_WIFI = 4;
    public static final int FILE_DOWNLOAD_STATE_UNDEFINED = 0;
    public int cacheTime;
    public Date downloadDate;
    public String downloadError;
    public String fileExtension;
    public String fileName;
    public String filePath;
    public String fileUrl;
    /**
     * Realm keeps primary key values unique within the table, and equals treats the id alone as
     * the record's identity.
     */
    @PrimaryKey
    public String id;
    public boolean isContent;
    public Date lastUseDate;
    public String moduleName;
    public boolean required;
    public int state;

    public FileDownload() {
        // Managed proxies need their Realm context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Looks up the MIME type for the lower-cased extension taken from filePath. MimeTypeMap
     * returns null for extensions it does not know.
     */
    public String getFileMimeType() {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension());
    }

    /** Lower-cased extension of the local file, or "" if there is none. */
    public String getFileExtension() {
        // A null or empty path means there is no extension.
        if (TextUtils.isEmpty(realmGet$filePath())) {
            return "";
        }
        // For "/data/a/report.PDF" the last dot is at index 14, so the extension starts at 15 and
        // the result is "pdf".
        int lastIndexOf = realmGet$filePath().lastIndexOf(".");
        int extensionStart = lastIndexOf + 1;
        // A path with no dot, or one that ends in a dot such as "notes.", gives "" rather than an
        // empty substring taken past the dot.
        if (lastIndexOf == -1 || extensionStart == realmGet$filePath().length()) {
            return "";
        }
        return realmGet$filePath().substring(extensionStart).toLowerCase();
    }

    /**
     * Returns false when no path is recorded; otherwise it checks whether the file is on disk
     * right now, so a recorded path alone does not prove the download is still there.
     */
    public boolean doesFileExist(Context context) {
        if (realmGet$filePath() == null) {
            return false;
        }
        return new File(realmGet$filePath()).exists();
    }

    /**
     * Returns the size in bytes. It is 0 when no path is recorded, and, as File.length behaves,
     * also when the file is missing.
     */
    public long getFileSize() {
        if (realmGet$filePath() == null) {
            return 0;
        }
        return new File(realmGet$filePath()).length();
    }

    /**
     * Clears both dates and the path and sets NOT_DOWNLOADED whether or not a file was present or
     * the delete succeeded. On a managed object, the caller must be inside a Realm write
     * transaction for these setters.
     */
    public void deleteFile() {
        if (realmGet$filePath() != null) {
            new File(realmGet$filePath()).delete();
        }
        realmSet$downloadDate(null);
        realmSet$lastUseDate(null);
        realmSet$filePath(null);
        realmSet$state(FILE_DOWNLOAD_STATE_NOT_DOWNLOADED);
    }

    @Override
    public boolean equals(Object obj) {
        // Two records are equal when their ids match, whatever their other fields hold. The
        // instanceof test already rejects null. The other object's id must be non-null, because
        // equals is called on it.
        if (obj == null || !(obj instanceof FileDownload)) {
            return false;
        }
        return  ((FileDownload) obj).realmGet$id().equals(realmGet$id());
    }

    @Override
    public int realmGet$cacheTime() {
        return this.cacheTime;
    }

    @Override
    public Date realmGet$downloadDate() {
        return this.downloadDate;
    }

    @Override
    public String realmGet$downloadError() {
        return this.downloadError;
    }

    @Override
    public String realmGet$fileExtension() {
        return this.fileExtension;
    }

    @Override
    public String realmGet$fileName() {
        return this.fileName;
    }

    @Override
    public String realmGet$filePath() {
        return this.filePath;
    }

    @Override
    public String realmGet$fileUrl() {
        return this.fileUrl;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$isContent() {
        return this.isContent;
    }

    @Override
    public Date realmGet$lastUseDate() {
        return this.lastUseDate;
    }

    @Override
    public String realmGet$moduleName() {
        return this.moduleName;
    }

    @Override
    public boolean realmGet$required() {
        return this.required;
    }

    @Override
    public int realmGet$state() {
        return this.state;
    }

    @Override
    public void realmSet$cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    @Override
    public void realmSet$downloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    @Override
    public void realmSet$downloadError(String downloadError) {
        this.downloadError = downloadError;
    }

    @Override
    public void realmSet$fileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$fileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isContent(boolean isContent) {
        this.isContent = isContent;
    }

    @Override
    public void realmSet$lastUseDate(Date lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    @Override
    public void realmSet$moduleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void realmSet$required(boolean required) {
        this.required = required;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }
}
