/*
 * Holds the single log tag string for the app's logging.
 */
package logging;

public class LogTags {
    public static final String TAG = "PinCodeLockScreen";
}
