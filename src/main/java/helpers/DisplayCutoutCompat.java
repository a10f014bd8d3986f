/*
 * Applies the display-cutout mode only on Android P and later, where the field exists; on earlier
 * versions it does nothing.
 */
package helpers;

import android.os.Build;
import android.view.WindowManager;

public class DisplayCutoutCompat {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
