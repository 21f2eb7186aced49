/*
 * Loading screen that start() pushes onto display2 after storing a Progressive and resetting
 * progress. Everything else runs through onHit. Enter picks a random string id, sets mode and
 * active from the parameter, and loads the font, image and throbber. Update polls the loader and
 * pops the screen once loading is done. Draw paints the image with the string, or scorePanel, plus
 * the spinner. Keys are ignored until progress reaches 100. Mode 1 waits for scorePanel or a
 * confirm, and event 28673 clears active so the other modes can leave once loaded.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ClickListener;
import common.cache.HotSpot;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.TextPlayer;
import common.cache.TextRenderer;
import common.cache.TextSink;
import common.cache.Sprite;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.midlet.MidletBase;
import common.render.IntValue;
import common.render.TrigMath;

public class LoadingState2
implements SoundIds, TextSink, ClickListener {

   /**
    * Shared font from gameState.font; draw resizes it to 300 wide for the centred string and sets
    * it back to 320 afterwards.
    */
   private TextRenderer backdrop;
   private PngImage loadingImage;
   PngImage extraImage;
   private TextPlayer spinner;
   /**
    * Polled by update with getProgress(100L) until it yields 100; replaced by each start call.
    */
   Progressive loader;
   /**
    * Seed state for TrigMath.nextRandom when variant is picked on enter.
    */
   IntValue random = new IntValue();
   public Sprite throbber;
   /**
    * Once this equals 100, polling stops, soft key 24 becomes 19, the spinner is hidden and keys
    * are handled.
    */
   public int progress;
   /**
    * Set on enter for modes 1 and 3 and cleared by event 28673; outside mode 1, a set flag keeps
    * the screen up after loading.
    */
   boolean active;
   /**
    * String id drawn under the image when mode is 2 or 3.
    */
   int variant;
   /**
    * 0 draws the image only, 1 draws scorePanel, and 2 and 3 draw the image plus the variant
    * string.
    */
   int mode;

   private void update(GameManager gameManager) {
      try {
         if( progress != 100 ) {
            // Polling stops at 100, so a finished loader is not asked again.
            progress = loader.getProgress( 100L );
         }
         // Pops when fully loaded and one of these holds: mode is not 1 and active is clear; mode
         // is 1 and scorePanel is ready; or mode is 1, active is clear and holeState is 5 or 1.
         // Otherwise it keeps confirming scorePanel, advancing the spinner and requesting a switch.
         if( mode != 1 && progress == 100 && !active || mode == 1 && progress == 100 && gameManager.scorePanel.finished || mode == 1 && progress == 100 && !active && (gameManager.settings.holeState == 5 || gameManager.settings.holeState == 1) ) {
            gameManager.display2.popTop();
         } else {
            // With no scorePanel, only the spinner advances and a switch is requested.
            if( gameManager.scorePanel != null ) {
               // In mode 1, command 1 is queued on every update while scorePanel stays in state 2,
               // until the pop condition above holds.
               if( mode == 1 && gameManager.scorePanel.state == 2 ) {
                  gameManager.setPendingCommand( 1 );
               }
               gameManager.scorePanel.update();
            }
            if( spinner != null ) {
               spinner.advance( gameManager.display2.getFrameDelta() );
            }
            gameManager.display2.requestSwitch();
         }
      }catch( Exception ex ) {
         ex.printStackTrace();
      }
   }

   private void draw( GameManager gameState, Graphics graphics ) {
      // Nothing is drawn until loadResources has set both backdrop and loadingImage.
      if( backdrop != null && loadingImage != null ) {
         if( mode != 1 ) {
            loadingImage.drawAt( graphics, 0, 0 );
            if( mode != 0 ) {
               backdrop.setSize( 300, 480 );
               backdrop.layoutText( gameState.strings.getString( variant ) );
               // The string is placed at x 160, one line height above y 240.
               backdrop.drawTextAligned( graphics, 160, 240 - backdrop.getLineHeight(), 4608 );
            }
         }
         if( mode == 1 ) {
            gameState.scorePanel.paint( gameState, graphics, true );
            // Touch layout 104 is used everywhere except mode 1 on holes whose state is neither 1
            // nor 5, which get layout 9.
            if( gameState.settings.holeState == 1 ) {
               TouchControls.getInstance().setScreen( 104 );
            } else if( gameState.settings.holeState == 5 ) {
               TouchControls.getInstance().setScreen( 104 );
            } else {
               TouchControls.getInstance().setScreen( 9 );
            }
         } else {
            TouchControls.getInstance().setScreen( 104 );
         }
         gameState.drawSoftKeys( graphics, progress == 100 ? 19 : 24, -1, false );
         backdrop.setSize( 320, 480 );
         if( progress < 100 ) {
            // Spinner sits 2 pixels from the left edge with its bottom 2 pixels above y 428; a
            // 24-pixel throbber puts it at y 402.
            spinner.draw( graphics, 2, 428 - throbber.getHeight() - 2 );
         }
      }
   }

   /**
    * Returns true only for key code 4; every other key returns false, even when it acts.
    */
   private boolean handleKey( GameManager gameState, int keyCode ) {
      switch( keyCode ) {
      case -8:
      case -53:
      case '\001':
         // In mode 1 the first confirm only moves scorePanel to state 2. Holes in state 5 or 1 skip
         // this step and issue the command directly.
         if( mode == 1 && progress == 100 && gameState.scorePanel.state != 2 && gameState.settings.holeState != 5 && gameState.settings.holeState != 1 ) {
            gameState.scorePanel.setState( 2 );
            break;
         }
         // Outside that step, command 1 is queued only when loading is done and scorePanel is not
         // already in state 2.
         if( progress == 100 && gameState.scorePanel.state != 2 ) {
            gameState.setPendingCommand( 1 );
         }
         break;
      // Direction keys act only in mode 1, where they scroll scorePanel by hole or by player.
      case -5:
      case -54:
         if( mode == 1 ) {
            gameState.scorePanel.scrollHolesRight();
         }
         break;
      case -6:
      case -56:
         if( mode == 1 ) {
            gameState.scorePanel.scrollHolesLeft();
         }
         break;
      case -2:
      case -52:
         if( mode == 1 ) {
            gameState.scorePanel.scrollPlayersUp();
         }
         break;
      case -1:
      case -50:
         if( mode == 1 ) {
            gameState.scorePanel.scrollPlayersDown();
         }
         break;
      case 4:
         return true;
      }
      return false;
   }

   /**
    * Fetches the font, the loading image and the throbber in that order and returns false at the
    * first one missing. Items already held are kept, so a later call picks up where this one
    * stopped.
    */
   private boolean loadResources( GameManager gameState ) {
      if( backdrop == null ) {
         backdrop = gameState.font;
         if( backdrop == null ) {
            return false;
         }
      }
      if( loadingImage == null ) {
         loadingImage = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "loading" );
         if( loadingImage == null ) {
            return false;
         }
      }
      if( throbber == null ) {
         throbber = (Sprite)ResourceCache.load( ResourceCache.TYPE_LOADER, "spr_throbber" );
         if( throbber == null ) {
            return false;
         }
         // The spinner is opened from the throbber's "spin" entry only when the throbber first
         // loads, and this object is added as its listener.
         spinner = throbber.openRef( "spin" );
         spinner.addListener( this );
      }
      return true;
   }

   /**
    * Clears both images so the next enter loads loadingImage again; the throbber and spinner are
    * kept.
    */
   public void unload() {
      ResourceCache.release( loadingImage );
      ResourceCache.release( extraImage );
      loadingImage = null;
      extraImage = null;
   }

   /**
    * Resetting progress lets a reused instance poll the new loader from the start; i is passed
    * straight to pushScreen.
    */
   public void start( Progressive progressive, int i ) {
      GameManager gameState = GameManager.getInstance();
      loader = progressive;
      progress = 0;
      gameState.display2.pushScreen( this, i );
   }

   public void drawSprite( Graphics graphics, HotSpot hotSpot ) {
      // Frame is the low 7 bits of order minus 20, plus 4 when highlighted; order 22 gives frame
      // 2, or 6 when highlighted.
      int i = (hotSpot.order & 0x7f) - 20;
      TouchControls.getInstance();
      TouchControls.drawSprite( 12, graphics, hotSpot.x, hotSpot.y, hotSpot.highlighted ? i + 4 : i );
   }

   @Override
   public void showText( String s ) {
      // Resets the spinner whenever this sink receives text.
      spinner.reset();
   }

   @Override
   public void showTextWithFlags( String s, short s1 ) {
   }

   /**
    * Handles only hot spot 3000 with action 5, by feeding a press and release of key -318 to
    * ScreenManager.
    */
   public boolean handleAction( HotSpot hotSpot, short s ) {
      ScreenManager cache = ScreenManager.instance;
      switch( hotSpot.label ) {
      case 3000:
         switch( s ) {
         case 5:
            cache.keyPressed( -318 );
            cache.keyReleased( -318 );
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean onHit( MidletBase midlet, int eventType, int param, Object data ) {
      boolean ret = false;
      GameManager gameState = (GameManager)midlet;

      switch( eventType ) {
      case 65531: // enter
         do {
            // Draws again until the id is not 362; for a non-negative random value the result lies
            // in 357 to 364.
            variant = TrigMath.nextRandom( random ) % 8 + 357;
         }while( variant == 362 );
         // Without scorePanel the mode is always 0. With scorePanel, params 18 to 21 set mode and
         // active; any other param keeps the previous values.
         if( gameState.scorePanel == null ) {
            mode = 0;
            active = false;
         } else {
            switch( param ) {
            case 18:
               gameState.scorePanel.prepare( gameState );
               mode = 1;
               active = true;
               break;
            case 19:
               mode = 3;
               active = true;
               break;
            case 20:
               mode = 0;
               active = false;
               break;
            case 21:
               mode = 2;
               active = false;
               break;
            }
         }
         // Enter reports whatever loadResources returns, so false while any resource is still
         // missing.
         ret = loadResources( gameState );
         break;
      case 65532: // exit
         // Exit releases the images and disposes scorePanel when one exists.
         unload();
         if( gameState.scorePanel != null ) {
            gameState.scorePanel.dispose();
         }
         ret = true;
         break;
      case 257:
      case 65533:
      case 65534:
         ret = true;
         break;
      case 65535: // update
         update( gameState );
         ret = true;
         break;
      case 65530: // draw
         draw( gameState, (Graphics)data );
         ret = true;
         break;
      case 258: // key event
         // While loading, key events are reported as consumed but do nothing.
         if( progress == 100 ) {
            ret = handleKey( gameState, param );
            break;
         } else {
            ret = true;
            break;
         }
      case 28673:
         // Only clears active; ret stays false for this event.
         active = false;
         break;
      }
      return ret;
   }
}
