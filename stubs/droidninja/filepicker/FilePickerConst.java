// Stand-in for droidninja.filepicker.FilePickerConst (FilePicker 2.1.x); not the library's code.
package droidninja.filepicker;

public class FilePickerConst {

    public static final int REQUEST_CODE_PHOTO = 233;
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
}
