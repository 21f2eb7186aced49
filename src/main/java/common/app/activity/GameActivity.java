/*
 * Connects Android activity lifecycle callbacks to the midlet stored in AppContext. onCreate shows
 * the main layout with no title bar. onPause and onStop both pause the midlet, but the
 * AppContext.paused flag lets only the first of them act. onResume resumes the midlet only when it
 * is not running and the displayable view has window focus, and it clears paused either way.
 * onDestroy destroys the midlet unconditionally.
 */
package common.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import common.TigerWoodsPGATOUR07.EASports.R;
import common.javax.microedition.lcdui.DisplayableView;
import common.javax.microedition.midlet.MidletBase;

public class GameActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.main );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MidletBase midlet = AppContext.getMidlet();
        midlet.destroy( true );
    }

    @Override
    public void onPause() {
        super.onPause();

        if ( ! AppContext.paused ) {
            MidletBase midlet = AppContext.getMidlet();
            midlet.pause();
            AppContext.paused = true;
            AppContext.running = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DisplayableView displayable = (DisplayableView) AppContext.getActivity().findViewById( R.id.displayable );
        // Without window focus the midlet stays paused, but paused is still cleared below, so a
        // later onPause calls the midlet's pause again.
        if ( ! AppContext.running && displayable.hasWindowFocus() ) {
            MidletBase midlet = AppContext.getMidlet();
            midlet.resume();
            AppContext.running = true;
        }
        AppContext.paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        if ( ! AppContext.paused ) {
            MidletBase midlet = AppContext.getMidlet();
            midlet.pause();
            AppContext.paused = true;
            AppContext.running = false;
        }
    }
}
