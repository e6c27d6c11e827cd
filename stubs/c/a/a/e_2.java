// Stand-in for the Toasty toast helper (obfuscated c.a.a.e_2): plain Toasts, the icon flag is ignored.
package c.a.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Each method returns a plain Toast.makeText toast, without the per-kind colours Toasty applies.
 */
public class e_2 {
    // error
    public static Toast a(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    // info
    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    // success
    public static Toast c(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    // warning
    public static Toast d(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
