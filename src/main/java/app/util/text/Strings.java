/*
 * Static helpers that build strings with concatenation or StringBuilder and compute simple linear
 * float and int scalings. The builder-taking helpers append to the caller's builder and return its
 * whole contents, so repeated calls on one builder accumulate text.
 */
package app.util.text;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared string-building and arithmetic helpers.
 */
public class Strings {

    /**
     * Worked example: value=3, offset=1, factor=2, base=10 gives 10 + (3-1)*2 = 14.
     */
    public static float scaleFloat(float value, float offset, float factor, float base) {
        return base + (value - offset) * factor;
    }

    /**
     * Integer arithmetic: value=5, multiplier=3, divisor=2, base=1 gives 1 + 15/2 = 8, since the
     * division truncates; a divisor of zero throws ArithmeticException.
     */
    public static int scaleInt(int value, int multiplier, int divisor, int base) {
        return base + value * multiplier / divisor;
    }
    /**
     * Java concatenation turns a null operand into "null", so concat(null, "x") gives "nullx".
     */
    public static String concat(String l, String r) {
        return l + r;
    }
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }
    /**
     * The builder is changed in place, and the return value is everything in it; for example, a
     * builder holding "id" with a="=", tag="5" returns "id=5".
     */
    public static String appendPair(StringBuilder b, String a, String tag) {
        b.append(a); b.append(tag); return b.toString();
    }
    /**
     * getPositionDescription gives the parser's current position as text, which is appended before
     * the tag.
     */
    public static String appendPosition(XmlPullParser a, StringBuilder b, String tag) {
        b.append(a.getPositionDescription()); b.append(tag); return b.toString();
    }
    /**
     * The capacity only sizes the initial buffer; the builder is returned so that more can be
     * appended.
     */
    public static StringBuilder newBuilderSized(int capacity, String l, String r, String u, String d) {
        return new StringBuilder(capacity).append(l).append(r).append(u).append(d);
    }
    public static StringBuilder newBuilderWith(String a) {
        return new StringBuilder().append(a);
    }
    public static String concatSized(int capacity, String a, String tag) {
        return new StringBuilder(capacity).append(a).append(tag).toString();
    }
    public static String concat3Sized(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }
    /**
     * Numbers are appended in decimal; for example, ("x=", 3, ", y=", 4) gives "x=3, y=4".
     */
    public static String formatFour(int capacity, String l, int leftNumber, String r, int rightNumber) {
        return new StringBuilder(capacity).append(l).append(leftNumber).append(r).append(rightNumber).toString();
    }
    public static String concatIntTail(int capacity, String l, int number) {
        return new StringBuilder(capacity).append(l).append(number).toString();
    }
    /**
     * String.valueOf maps null to "null", so lengthOffset(null, 2) returns 4 + 2 = 6 instead of
     * throwing.
     */
    public static int lengthOffset(String l, int offset) {
        return String.valueOf(l).length() + offset;
    }

    /**
     * The label is appended to the caller's builder, and the full builder contents are returned.
     */
    public static String appendViewText(RecyclerView rv, StringBuilder sb) {
        return sb.append(rv.exceptionLabel()).toString();
    }
    /**
     * Hands the failure on and returns a new RemoteException for the caller to throw.
     */
    public static RemoteException remoteFailure(String failure, Throwable cause) {
        c.c.b.a.a.w.a_2.f2(failure, cause);
        return new RemoteException();
    }

    /** Reads a strong binder into its interface, then recycles the parcel. */
    public static c.c.b.a.c.a_2 readBinder(Parcel p) {
        // The parcel is recycled before returning, so the caller must not read from it or recycle
        // it again.
        c.c.b.a.c.a_2 v = c.c.b.a.c.a_2.Stub.asInterface(p.readStrongBinder());
        p.recycle();
        return v;
    }
}
