// Stand-in for droidninja.filepicker.FilePickerBuilder (FilePicker 2.1.x); not the library's code.
// Contract: pickPhoto(fragment) starts FilePickerActivity for request 233 (FilePickerConst.REQUEST_CODE_PHOTO).
// That activity opens the system picker (ACTION_GET_CONTENT, image/* and/or video/* as enabled, several items
// when maxCount > 1), turns each chosen Uri into a file path (content:// items are copied into the app's cache)
// and answers RESULT_OK with the ArrayList<String> of paths under extra "SELECTED_PHOTOS"
// (FilePickerConst.KEY_SELECTED_MEDIA), as the library does; RESULT_CANCELED when nothing is chosen.
// The picker UI is the system's, so theme, camera tile, gif, folder view, pre-selected files and orientation
// settings are taken but have no effect.
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import droidninja.filepicker.utils.Orientation;

public class FilePickerBuilder {

    private int mMaxCount = Integer.MAX_VALUE;
    private boolean mImagePicker = true;
    private boolean mVideoPicker;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean status) {
        mVideoPicker = status;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean status) {
        mImagePicker = status;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean status) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean status) {
        return this;
    }

    public FilePickerBuilder showFolderView(boolean status) {
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        return this;
    }

    public void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, mMaxCount);
        intent.putExtra(FilePickerActivity.EXTRA_IMAGES, mImagePicker);
        intent.putExtra(FilePickerActivity.EXTRA_VIDEOS, mVideoPicker);
        fragment.startActivityForResult(intent, FilePickerConst.REQUEST_CODE_PHOTO);
    }
}
