/*
 * Declares a getter and a setter for each stored field of a file download record, and each
 * getter's return type matches its setter's parameter. Paths, names, URL, error text, id and
 * module name are Strings, the two timestamps are java.util.Date, and the remaining members are
 * primitives.
 */
package io.realm;

import java.util.Date;

/**
 * Accessor contract for FileDownload: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_files_FileDownloadRealmProxyInterface {
    /**
     * cacheTime and state are int, and isContent and required are boolean, so unlike the String
     * and Date members these can never hold null.
     */
    public int realmGet$cacheTime();

    public void realmSet$cacheTime(int value);

    public Date realmGet$downloadDate();

    public void realmSet$downloadDate(Date value);

    public String realmGet$downloadError();

    public void realmSet$downloadError(String value);

    public String realmGet$fileExtension();

    public void realmSet$fileExtension(String value);

    public String realmGet$fileName();

    public void realmSet$fileName(String value);

    public String realmGet$filePath();

    public void realmSet$filePath(String value);

    public String realmGet$fileUrl();

    public void realmSet$fileUrl(String value);

    public String realmGet$id();

    public void realmSet$id(String value);

    public boolean realmGet$isContent();

    public void realmSet$isContent(boolean value);

    public Date realmGet$lastUseDate();

    public void realmSet$lastUseDate(Date value);

    public String realmGet$moduleName();

    public void realmSet$moduleName(String value);

    public boolean realmGet$required();

    public void realmSet$required(boolean value);

    public int realmGet$state();

    public void realmSet$state(int value);
}
