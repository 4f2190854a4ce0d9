// Stand-in for droidninja.filepicker.utils.Orientation (FilePicker 2.1.x); not the library's code.
package droidninja.filepicker.utils;

public enum Orientation {
    UNSPECIFIED
}
