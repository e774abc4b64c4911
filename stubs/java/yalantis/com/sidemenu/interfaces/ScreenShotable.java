// Stand-in for the Yalantis side menu library's ScreenShotable (the library is not served).
package yalantis.com.sidemenu.interfaces;

import android.graphics.Bitmap;

public interface ScreenShotable {
    void takeScreenShot();

    Bitmap getBitmap();
}
