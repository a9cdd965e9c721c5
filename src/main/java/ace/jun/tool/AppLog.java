/*
 * Static logging entry points taking a tag and text, plus one taking a name, value and exception;
 * ScreenCapture calls them, and its arguments are still built at each call site.
 */
package ace.jun.tool;

// Logging is disabled: every method is a no-op.
public class AppLog {

    public static void info(String tag, String text) {
    }

    public static void logException(String name, String value, Exception e) {
    }

    public static void error(String tag, String text) {
    }

    public static void debug(String tag, String text) {
    }

    public static void verbose(String tag, String text) {
    }

    public static void warning(String tag, String text) {
    }
}
