// Stand-in for droidninja.filepicker.PickerManager (FilePicker 2.1.x); not the library's code.
// Holds the FileProvider authority the app names. No FileProvider ships with this stand-in, so
// ImageCaptureManager hands the camera a file:// Uri and nothing reads the authority yet.
package droidninja.filepicker;

public class PickerManager {

    private static final PickerManager sInstance = new PickerManager();

    private String mProviderAuthorities;

    public static PickerManager getInstance() {
        return sInstance;
    }

    public void setProviderAuthorities(String providerAuthorities) {
        mProviderAuthorities = providerAuthorities;
    }
}
