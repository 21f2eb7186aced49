package common.app.activity;

import android.app.Activity;
import android.view.Display;

import common.javax.microedition.midlet.MidletBase;

import java.io.InputStream;

/**
 * Static holder for the single activity and midlet. The getters return null until the setters run,
 * and openRawResource2 and getDisplay need the activity set.
 */
public class AppContext {
    private AppContext() {}

    /** Activity context */
    static Activity activity;
    /** Current midlet */
    static MidletBase midlet;

    /**
     * Kept by GameActivity: paused blocks a second pause, and running blocks a second resume.
     */
    public static boolean paused;
    public static boolean running;

    /**
     * Get the current activity
     */
    public static Activity getActivity() {
        return activity;
    }

    /**
     * Opens a resource from the R.raw section as a stream.
     */
    public static InputStream openRawResource2(int resId) {
        return activity.getResources().openRawResource( resId );
    }

    /**
     * Set the activity.
     */
    public static void setActivity( Activity activity ) {
        AppContext.activity = activity;
    }

    /**
     * Set the midlet.
     */
    public static void setMidlet( MidletBase midlet ) {
        AppContext.midlet = midlet;
    }

    /**
     * Get the display
     * @see android.view.WindowManager#getDefaultDisplay()
     */
    public static Display getDisplay() {
        return activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Get the current midlet.
     */
    public static MidletBase getMidlet() {
        return midlet;
    }
}
