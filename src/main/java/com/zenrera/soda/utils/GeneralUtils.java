/*
 * Static helpers shared by the app's screens, with no state kept between calls. They cover locale
 * and Play Store link checks, fragment replacement that names protected module entries on the back
 * stack, image downsampling and Base64 encoding under a size cap, byte-count and JSON formatting,
 * placeholder substitution from Realm records, HTML tag filtering for TextViews, null-aware
 * equality, and recursive file deletion. The image path runs encodeImageFile, which copies the
 * source with copy, shrinks the copy with compressImageFile (rotating JPEGs via exifToDegrees),
 * and encodes it through base64Encode. The HTML path runs stripDefaultHtmlTags into stripHtmlTags,
 * which first calls decodeHtmlEntities, and setAttributedText then renders the result.
 */
package com.zenrera.soda.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class GeneralUtils {

    /**
     * Only a country code of "US", in any letter case, selects miles; every other country,
     * including an empty one, gives false.
     */
    public static boolean useMiles(Context context) {
        final Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry().equalsIgnoreCase("US");
    }

    public static boolean isGooglePlayStoreLink(String link) {
        String packagePrefix = "https://play.google.com/store/apps/details?id=";
        String packagePrefixHttp = "http://play.google.com/store/apps/details?id=";
        String packagePrefixDeeplink = "market://details?id=";

        String[] prefixes = {packagePrefix, packagePrefixHttp, packagePrefixDeeplink};

        boolean isLink = false;
        for (String prefix : prefixes) {
            if (link.startsWith(prefix)) {
                isLink = true;
                break;
            }
        }

        return isLink;
    }

    public static String getPackageNameFromUrl(String link) {
        String[] values = link.split("=");
        return values[1].split("&")[0];
    }

    /**
     *
     * @param fm fragment manager instance
     * @param containerViewId fragment container id
     * @param newFragment new fragment to be replaced
     * @param transactionTag optional transaction tag that identifies the give fragment
     *                       transaction.
     * @param addToBackStack <code>true</code> if current transaction should be added to back stack
     * @param backStackName optional custom back stack state name
     */
    public static void replaceFragment(FragmentManager fm, int containerViewId, Fragment newFragment,
                                       String transactionTag, boolean addToBackStack, String backStackName) {
        // For module protection by access code
        if (TextUtils.isEmpty(backStackName) && addToBackStack && newFragment instanceof BaseModuleFragment) {
            // The module is looked up so the back stack entry can get a name derived from its id;
            // this only runs when the caller gave no name, asked for the back stack and passed a
            // BaseModuleFragment, so a caller-supplied name always wins.
            String moduleId = ((BaseModuleFragment)newFragment).getModuleId();
            String moduleDbName = ((BaseModuleFragment)newFragment).getDatabaseName();
            Module module = DataManager.getInstance().getModule(moduleDbName, moduleId);
            if (AccessManager.isEnhancedAccessProtected(module)) {
                backStackName = AccessManager.getProtectedBackStackName(module.realmGet$id());

                Timber.d("backStackName = " + backStackName);
            }
        }

        // commit schedules the transaction rather than running it at once; setReorderingAllowed
        // only exists from API 26, hence the version check.
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(containerViewId, newFragment, transactionTag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }

        if (addToBackStack) {
            ft.addToBackStack(backStackName);
        }
        ft.commit();
    }

    /**
     * Walks every package the PackageManager returns and compares names exactly, so the cost grows
     * with the number of installed apps.
     */
    public static boolean doesPackageExist(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo package_i : packages) {
            if (package_i.packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * Compresses and replaces image file with lower quality one.
     *
     * @param file image file to compress in place
     * @param scale down sample size scale
     * @return true if file was compressed successfully
     */
    public static boolean compressImageFile(File file, int scale) throws Throwable {
        // Format is chosen by name suffix: names ending in "png" or "PNG" stay PNG, all others are
        // written as JPEG at quality 90 after EXIF rotation. The file is overwritten in place;
        // decode and EXIF errors propagate to the caller, while a failure closing the output only
        // turns the result to false.
        boolean success = false;
        Timber.d("compressImageFile: " + file.getName() + " (down sample size: " + scale + ")");
        OutputStream os = null;
        Bitmap.CompressFormat compressFormat;
        boolean shouldRotate = false;
        if (file.getName().endsWith("png") || file.getName().endsWith("PNG")) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
            shouldRotate = true;
        }

        try {
            // Configure down sampling
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize divides each dimension, so a 4000x3000 photo with scale 4 decodes to
            // about 1000x750, roughly a sixteenth of the pixels.
            options.inSampleSize = scale;

            final FileInputStream inputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // JPEG images may carry an EXIF rotation
            if (shouldRotate) {
                // EXIF is read from the file before it is overwritten below, because the decoded
                // bitmap carries no orientation and the compressed output written later has no
                // EXIF tag.
                ExifInterface exif = new ExifInterface(file.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                int rotate = exifToDegrees(orientation);

                Matrix matrix = new Matrix();

                if (orientation != 0) {
                    Timber.d("EXIF rotation: " + rotate);
                    matrix.preRotate(rotate);
                }

                // With no rotation the matrix is identity and the size is unchanged; with 90 or
                // 270 width and height swap, so the saved pixels are upright without needing EXIF.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
            os = new FileOutputStream(file.getAbsolutePath());
            bitmap.compress(compressFormat, 90, os);

            success = true;
        } finally {
            // Only the output stream needs closing here; the input stream was closed right after
            // decoding.
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable e) {
                    success = false;
                    Timber.d(e, "Failed to save compressed image");
                }
            }
        }
        return success;
    }

    /**
     * Returns the Base64 text of the file, or null when copying, compression or encoding fails.
     * Files within maxFileSize are encoded directly; larger ones are retried at ever coarser
     * sampling until the result fits.
     */
    public static String encodeImageFile(Context context, File file, int maxFileSize) {
        String encodedImage = null;

        Timber.d("Source file size: " + file.length() + " bytes");
        if (file.length() > maxFileSize) {
            boolean compressSuccess = false;
            int scale = 2;
            do {
                compressSuccess = false;
                // Each pass recopies the untouched source into the app's files directory, so every
                // attempt downsamples the original once instead of compounding earlier lossy
                // passes; the source itself is never modified.
                final File imageFile = new File(context.getFilesDir() + "/" + file.getName());
                try {
                    try {
                        copy(file, imageFile);
                    } catch (Throwable e) {
                        Timber.e("Failed to copy file: " + file.getName() + " to: " + imageFile.getName());
                        throw e;
                    }

                    compressSuccess = compressImageFile(imageFile, scale);
                } catch (Throwable e) {
                    Timber.e(e, "Failed to compress file");
                }
                Timber.d("Compressed file size: " + imageFile.length() + " bytes");
                // scale doubles per pass, 2, 4, 8 and so on; e.g. with maxFileSize 500000, a 3 MB
                // photo might shrink to 800 KB at scale 2 and then fall below the cap at scale 4,
                // ending the loop on the second pass.
                scale *= 2;
                // The loop ends on the first failure or the first copy that fits; a failed pass
                // leaves encodedImage null, and the temporary copy is deleted either way.
                if (!compressSuccess || imageFile.length() <= maxFileSize) {
                    try {
                        if (compressSuccess)
                            encodedImage = base64Encode(imageFile);
                    } catch (Throwable e) {
                        Timber.e(e, "Failed to encode image");
                    } finally {
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                    }
                    break;
                }
            } while (true);
        } else {
            try {
                encodedImage = base64Encode(file);
            } catch (Throwable e) {
                Timber.e(e, "Failed to encode image");
            }
        }
        return encodedImage;
    }

    /**
     * Copies in 1 KB chunks and overwrites any existing dst; the nested finally blocks close the
     * output before the input even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inputStream = new FileInputStream(src);
        try {
            FileOutputStream outputStream = new FileOutputStream(dst);
            try {
                final byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    private static String base64Encode(File file) throws Throwable {
        // Capacity estimates 4 output characters per 3 input bytes, e.g. 3000 bytes reserve 4000
        // characters; the builder still grows for the line breaks Base64.DEFAULT adds.
        final StringBuilder stringBuilder = new StringBuilder((int) file.length() / 3 * 4);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // 1536 bytes is a multiple of 3, so each full chunk encodes to exactly 2048 characters
            // with no "=" padding between chunks; only the last, shorter chunk may be padded.
            byte[] buffer = new byte[12 * 128];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                stringBuilder.append(Base64.encodeToString(buffer, 0, read, Base64.DEFAULT));
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Picks the largest unit power not above the value by logarithm, e.g. 1536 bytes with si false
     * gives exp 1, prefix "K" and 1536/1024 = 1.5, so "1.5 KB"; with si true it gives "1.5 kB".
     * Values below the unit come back as plain bytes, such as "999 B". String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1));
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Only a JSON object is reformatted; malformed text, an array or a primitive is logged and
     * yields an empty string rather than the input.
     */
    public static String toPrettyFormat(String jsonString) {
        String prettyFormatJson = "";
        try {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(jsonString).getAsJsonObject();
            prettyFormatJson = new GsonBuilder().setPrettyPrinting().create().toJson(json);
        } catch (Throwable e) {
            Timber.w(e.getLocalizedMessage() + " invalid JSON: " + jsonString);
        }
        return prettyFormatJson;
    }

    /**
     * Each placeholder is replaced in every occurrence; a missing id or a lookup that finds
     * nothing replaces it with an empty string. Null or empty text is returned as given.
     */
    public static String stringWithReplacements(Context context, String text,
                                                String frag,
                                                String moduleId, String recordId) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("<app_name>")) {
                String replacement = context.getString(R.string.app_name);
                text = text.replace("<app_name>", replacement);
            }

            if (text.contains("<module_name>")) {
                String replacement = "";
                if (!TextUtils.isEmpty(moduleId)) {
                    final Realm realm = Realm.getDefaultInstance();
                    final Module module = realm
                            .where(Module.class)
                            .equalTo("id", moduleId)
                            .findFirst();
                    // The name is read before realm.close, since a managed object can no longer be
                    // read once its Realm instance is closed.
                    if (module != null) {
                        replacement = module.realmGet$name();
                    }
                    realm.close();
                }
                text = text.replace("<module_name>", replacement);
            }

            if (text.contains("<record_name>")) {
                String replacement = "";
                if (!TextUtils.isEmpty(recordId)) {
                    final Realm realm = Realm.getDefaultInstance();
                    final ModuleRecord record = realm
                            .where(ModuleRecord.class)
                            .equalTo("_id", recordId)
                            .findFirst();
                    if (record != null) {
                        // Records are matched on "_id" while modules use "id", and the record's
                        // name comes from its "name" field value.
                        replacement = record.getFieldValue("name");
                    }
                    realm.close();
                }
                text = text.replace("<record_name>", replacement);
            }
        }
        return text;
    }

    /**
     * Newlines become <br> first because fromHtml collapses raw whitespace, so line breaks survive
     * as newline characters in the plain text; leading and trailing whitespace is then trimmed.
     */
    public static String stripHtml(String input) {
        String cleanedInput = input.replace("\n", "<br>");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(cleanedInput, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        } else {
            CharSequence charSequence = Html.fromHtml(cleanedInput);
            return charSequence.toString().trim();
        }
    }

    private static String decodeHtmlEntities(String input) {
        Pattern pattern = Pattern.compile("&[a-zA-Z][a-zA-Z0-9]+;");
        Matcher matcher = pattern.matcher(input);
        // Input is parsed as HTML only if it has a named entity such as "&amp;". Numeric entities
        // like "&#39;" do not match, so that input comes back unchanged.
        if (matcher.find()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CharSequence charSequence = Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
                return charSequence.toString();
            } else {
                CharSequence charSequence = Html.fromHtml(input);
                return charSequence.toString();
            }
        }
        return input;
    }

    /**
     * Keeps a, p and br tags, in any letter case, and removes every other tag.
     */
    public static String stripDefaultHtmlTags(String originalString, boolean keepWhitespace) {
        List<String> whitelistTags = new ArrayList<>();
        whitelistTags.add("a");
        whitelistTags.add("p");
        whitelistTags.add("br");

        return stripHtmlTags(originalString, whitelistTags, keepWhitespace);
    }

    /**
     * A null or empty whitelist removes every tag; otherwise whitelisted tags, opening or closing,
     * are kept. The lazy .+? ends each match at the first ">".
     */
    public static String stripHtmlTags(String originalString, List<String> whitelistTags, boolean keepWhitespace) {
        String formattedString = decodeHtmlEntities(originalString);

        String regex;
        if (whitelistTags == null || whitelistTags.isEmpty())
            regex = "<.+?>";
        else {
            // The whitelist becomes a negative lookahead: for a, p and br the pattern is
            // <(?i)(?!(a\b|p\b|br\b|/a\b|/p\b|/br\b)).+?>, so "<P>", "<br/>" and "<a href=...>"
            // stay while "<b>" and "<abbr>" go, the latter because "a" is followed by a word
            // character and \b fails.
            String orSeparated = TextUtils.join("\\b|", whitelistTags);
            String orSeparatedClose = TextUtils.join("\\b|/", whitelistTags);
            String regexNegativeLookAheadToCheckForWhitelistedTags = "(?!(" + orSeparated + "\\b|/" + orSeparatedClose + "\\b))";
            regex = "<(?i)" + regexNegativeLookAheadToCheckForWhitelistedTags + ".+?>";
        }


        formattedString = formattedString.replaceAll(regex, "");
        // Every br variant is normalised to "<br>" so the later patterns only need to match one
        // form.
        formattedString = formattedString.replaceAll("(?i)(<br />|<br>|<br/>)", "<br>");
        formattedString = formattedString.replace("\\xc2\\xa0", " ");

        if (keepWhitespace) {
            // \h is horizontal whitespace; runs at the start or end, or of two or more inside,
            // become one space, e.g. "a   b" becomes "a b".
            formattedString = formattedString.replaceAll("(^\\h+|\\h{2,}|\\h+$)", " ");
            // Each line break, together with the spaces around it, becomes one <br>.
            formattedString = formattedString.replaceAll("\\h*\\R\\h*", "<br>");
            formattedString = formattedString.replaceAll("(\\h*\\R\\h*){2,}", "<br><br>");
            // Breaks right after a closing paragraph are dropped, empty paragraphs are removed,
            // and three or more consecutive <br> collapse to two.
            formattedString = formattedString.replaceAll("</p>(<br>)+", "</p>");
            formattedString = formattedString.replaceAll("<p>\\s*</p>", "");
            formattedString = formattedString.replaceAll("(<br>){2,}", "<br><br>");
        } else {
            // Without whitespace handling every line break, with \r\n counted as one, becomes <br>
            // and spaces are kept as written.
            formattedString = formattedString.replaceAll("\\R", "<br>");
        }

        return formattedString;
    }

    /**
     * Filtering runs before rendering, so only a, p and br markup reaches fromHtml.
     */
    public static void stripDefaultHtmlTagsAndSetAttributedText(TextView textView, String htmlText, boolean keepWhitespace) {
        setAttributedText(textView, stripDefaultHtmlTags(htmlText, keepWhitespace));
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24+ matches the single-argument fromHtml used on older
     * versions; LinkMovementMethod makes rendered links respond to taps.
     */
    @SuppressWarnings("deprecation")
    public static void setAttributedText(TextView textView, String htmlText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(htmlText));
        }

        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * With equalIfBothAreNull false, two nulls compare unequal; one null is always unequal;
     * otherwise o1.equals decides.
     */
    public static boolean isEqual(Object o1, Object o2, boolean equalIfBothAreNull) {
        boolean result;
        if (equalIfBothAreNull && o1 == null && o2 == null) {
            result = true;
        } else if (o1 == null || o2 == null) {
            result = false;
        } else {
            result = o1.equals(o2);
        }
        return result;
    }

    /**
     * Empty strings count as null, so with the flag true "" equals null, and with it false two
     * empty strings are unequal; non-empty values compare exactly or ignoring case per matchCase.
     */
    public static boolean isStringEqual(String s1, String s2, boolean equalIfBothAreNull,
                                        boolean matchCase) {
        boolean result;
        if (equalIfBothAreNull && TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            result = true;
        } else if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
            result = false;
        } else {
            if (matchCase)
                result = s1.equals(s2);
            else
                result = s1.equalsIgnoreCase(s2);
        }
        return result;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; a failed
     * delete is not reported.
     */
    public static void deleteDirectoryRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteDirectoryRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Only the three rotate orientations map to angles; normal, undefined, flip and transpose
     * values give 0, so mirrored images are saved unmirrored.
     */
    private static int exifToDegrees(int exifOrientation) {
        int degree;
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){degree=90;}
        else if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_180){degree=180;}
        else if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_270){degree=270;}
        else{degree=0;}
        return degree;}

}
