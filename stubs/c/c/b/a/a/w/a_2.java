package c.c.b.a.a.w;

import android.util.Log;

/**
 * Stand-in for an outside library's failure reporter, known only under this shortened name: it
 * hands the failure on to the log.
 */
public class a_2 {

    public static void f2(String failure, Throwable cause) {
        Log.e("RemoteFailure", failure, cause);
    }
}
