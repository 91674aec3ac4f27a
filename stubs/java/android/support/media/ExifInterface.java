// Stand-in for the support library's android.support.media.ExifInterface (com.android.support:exifinterface, not served), with the members Picasso calls; hands on to androidx's ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final androidx.exifinterface.media.ExifInterface mExif;

    public ExifInterface(String filename) throws IOException {
        mExif = new androidx.exifinterface.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return mExif.getAttributeInt(tag, defaultValue);
    }
}
