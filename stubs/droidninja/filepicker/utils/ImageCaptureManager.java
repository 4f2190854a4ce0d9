// Stand-in for droidninja.filepicker.utils.ImageCaptureManager (FilePicker 2.1.x); not the library's code.
// Builds a MediaStore.ACTION_IMAGE_CAPTURE intent whose EXTRA_OUTPUT is a new file in the app's pictures
// folder; the caller starts it (request 257) and reads the photo from getCurrentPhotoPath().
// No FileProvider ships with this stand-in, so EXTRA_OUTPUT is a file:// Uri.
package droidninja.filepicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageCaptureManager {

    private final Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        mContext = context;
    }

    /**
     * 没有相机应用时返回 null
     */
    public Intent dispatchTakePictureIntent(Context context) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        File photoFile = createImageFile();
        mCurrentPhotoPath = photoFile.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        return takePictureIntent;
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    private File createImageFile() throws IOException {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(mContext.getCacheDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }
}
