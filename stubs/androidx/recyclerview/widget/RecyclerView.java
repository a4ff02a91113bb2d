package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx RecyclerView: the served class keeps the member that app.util.text.Strings
 * calls package-private, so only that member is given here. exceptionLabel() is a text label of
 * the view for messages.
 */
public class RecyclerView extends FrameLayout {

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Unlike androidx, the label leaves out adapter and layout.
     */
    public String exceptionLabel() {
        return " " + super.toString() + ", context:" + getContext();
    }
}
