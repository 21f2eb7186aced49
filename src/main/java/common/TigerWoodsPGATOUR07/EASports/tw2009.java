/*
 * Android activity that launches the game and keeps the canvas sized to the display. At creation
 * it puts itself and a new GameManager into AppContext, runs the platform setup, then initializes
 * and resumes the midlet. On a configuration change it passes the display's size to the canvas.
 */
package common.TigerWoodsPGATOUR07.EASports;

import android.content.res.Configuration;
import android.os.Bundle;

import common.javax.microedition.lcdui.DisplayableView;
import common.app.activity.AppContext;
import common.app.activity.GameActivity;

public class tw2009 extends GameActivity
{
    /**
     * Hands the current display width and height to the displayable view.
     */
    @Override
    public void onConfigurationChanged( Configuration config )
	{
    	super.onConfigurationChanged(config);
		((DisplayableView) AppContext.getActivity().findViewById(R.id.displayable)).canvas.setSize( AppContext.getDisplay().getWidth(), AppContext.getDisplay().getHeight() );
	}
	
    
    
   @Override
public void onCreate(Bundle savedInstanceState)
   {
	// Activity and midlet are registered in AppContext before super.onCreate runs, and init() runs
	// before resume().
	AppContext.setActivity(this);
    AppContext.setMidlet(new GameManager());
    super.onCreate(savedInstanceState);
    ((GameManager)AppContext.getMidlet()).init();
    AppContext.getMidlet().resume();
    AppContext.paused = false;
    AppContext.running = false;
    }
}
