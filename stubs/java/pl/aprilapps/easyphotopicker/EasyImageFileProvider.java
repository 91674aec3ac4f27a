// Stand-in for EasyImage's own FileProvider, through which the camera app writes the photo (manifest authority: <applicationId>.easyphotopicker.fileprovider).
package pl.aprilapps.easyphotopicker;

import androidx.core.content.FileProvider;

public class EasyImageFileProvider extends FileProvider {
}
