// Stand-in for the Linphone SIP engine's logger (not served): joins its arguments with spaces into
// one message for android.util.Log; a trailing Throwable is logged as the cause.
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "Linphone";

    private Log() {
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, message(objects), cause(objects));
    }

    public static void w(Object... objects) {
        android.util.Log.w(TAG, message(objects), cause(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, message(objects), cause(objects));
    }

    private static String message(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (!(o instanceof Throwable)) {
                sb.append(sb.length() > 0 ? " " : "").append(o);
            }
        }
        return sb.toString();
    }

    private static Throwable cause(Object[] objects) {
        if (objects.length > 0 && objects[objects.length - 1] instanceof Throwable) {
            return (Throwable) objects[objects.length - 1];
        }
        return null;
    }
}
