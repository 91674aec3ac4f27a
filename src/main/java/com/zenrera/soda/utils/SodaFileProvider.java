package com.zenrera.soda.utils;

import androidx.core.content.FileProvider;

/**
 * The app's own FileProvider (authority "org.unifor.app.fileprovider", declared in the manifest
 * with the paths of res/xml/file_provider_paths). IntentUtils.createFileIntent uses it to hand a
 * downloaded file under getFilesDir() to an outside viewer as a content:// URI with a read grant.
 * It is a subclass of its own so its manifest entry cannot clash with a library's FileProvider
 * entry; FileProvider does all the work.
 */
public class SodaFileProvider extends FileProvider {
}
