/*
 * The base class for a midlet. Its constructor creates the shared DisplayManager, and subclasses
 * supply destroy, pause and resume, which GameActivity calls from the activity lifecycle.
 * setProperties must run before getProperty, which otherwise fails on a null Properties. exit
 * finishes the activity and clears running.
 */
package common.javax.microedition.midlet;

import common.app.activity.AppContext;
import common.javax.microedition.lcdui.DisplayManager;

import java.util.Properties;

public abstract class MidletBase {
    private Properties properties;
    /**
     * Static, so each new midlet replaces the manager that DisplayManager.getInstance returns.
     */
    public static DisplayManager display;
    boolean running = true;

    protected MidletBase() {
        display = new DisplayManager();
    }

    public void setProperties( Properties properties ) {
        this.properties = properties;
    }

    public abstract void destroy( boolean unconditional );

    public final String getProperty( String key ) {
        return properties.getProperty( key );
    }

    public abstract void resume();
    public abstract void pause();

    public boolean isRunning() {
        return running;
    }

    public void exit() {
        AppContext.getActivity().finish();
        running = false;
    }
}
