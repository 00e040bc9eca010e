// Stand-in for the cjt2325 camera library's CaptureButton: the app used a locally modified copy of the library (with the yinCang flag) that no registry serves; the app only uses that flag.
package com.cjt2325.cameralibrary;

public class CaptureButton {

    /**
     * Set by the publish screens before they open the capture screen: true hides the capture
     * screen's video option (a video is already attached, or the target takes photos only).
     */
    public static boolean yinCang;
}
