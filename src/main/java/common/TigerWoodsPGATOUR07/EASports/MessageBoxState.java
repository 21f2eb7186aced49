/*
 * Modal message box drawn on top of another screen. show() stores the text id, type, flags,
 * selection, option mask and extra text, and takes display2's current screen as parent. Enter
 * records returnState and extraData and loads the images. Each draw lets the parent paint first,
 * lays the text out once per show, then paints the box, soft keys and type-specific extras. Keys
 * become pending commands 1 and 2 on GameManager, while event 28673 stores a command that the next
 * update runs through handleCommand, where type decides the outcome.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ClickListener;
import common.cache.FrameSet;
import common.cache.PngImage;
import common.cache.ResourceCache;
import common.cache.ScreenManager;
import common.cache.TextBuilder;
import common.cache.TextRenderer;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.midlet.MidletBase;

public class MessageBoxState
implements SoundIds, ClickListener {

   /**
    * Value 4 fills the box black, 1 and 2 draw dividers with the two colour pairs, and 8, 0x10 and
    * 0x20 pick the ball frame for types 7 to 9.
    */
   private int drawFlags;
   /**
    * Enter data; types 4, 5 and 17 hand it back through popScreen. Types 4 and 5 cast it to
    * Integer, and type 20 with returnState 41 casts it to StringBuffer.
    */
   private Object extraData;
   /**
    * For types 10 and 11, the chosen bit position in optionMask, from 0 to 31.
    */
   private int selectedIndex;
   PngImage lineImage;
   /**
    * Enter parameter; passed to popScreen as the state to return to and tested by types 4, 5 and
    * 20.
    */
   public int returnState;
   public ClickListener parent;
   public boolean active;
   /**
    * Set by close and cleared by show; it changes how the background and header are drawn.
    */
   boolean dismissed;
   PngImage skGameImage;
   /**
    * Makes drawMessageBox build and measure the text only on the first draw after each show.
    */
   private boolean layoutDone;
   /**
    * Command stored by event 28673 and run once by the next update.
    */
   private int pendingState;
   private TextRenderer font;
   private PngImage titleLine;
   private PngImage ballImage;
   private PngImage leftArrow;
   private PngImage rightArrow;
   private FrameSet textFont;
   private int type;
   /**
    * Id of the main string; -1 skips layout, so boxHeight keeps its earlier value.
    */
   private int textId;
   /**
    * Soft-key id drawn on the left for most types and on the right for type 14.
    */
   private int selection;
   /**
    * For types 10 and 11, the set of selectable indices; for types 2 and 3, the number formatted
    * into the text.
    */
   private int optionMask;
   private StringBuffer extraText;
   public boolean returnFlag = false;
   public boolean inCallback = false;
   public TextBuilder textBuffer = new TextBuilder( 100 );
   /**
    * Height of the laid-out main text; boxHeight adds the rows that sit above it.
    */
   int lineHeight = 0;
   int boxHeight = 0;
   private int width = 320;
   private int height = 480;


   private void drawMessageBox( GameManager gameState, Graphics graphics ) {
      int sourceType = 0;
      PngImage pngImage;
      
      // The menu background is redrawn when the parent is menuScreen, or roundHandler after
      // close(). The header image is skipped once dismissed.
      if( parent == gameState.menuScreen || parent == gameState.roundHandler && dismissed ) {
         sourceType = gameState.menuScreen.loader.menu.getCurrentFrame();
         pngImage = gameState.menuScreen.loader.creationHeader;
         // Menu frames 0 and 8 use menuHeader in place of creationHeader.
         if( sourceType == 0 || sourceType == 8 ) {
            pngImage = gameState.menuScreen.loader.menuHeader;
         }
         TouchControls.getInstance().drawBackground( graphics );
         if( !dismissed && pngImage != null ) {
            pngImage.drawAt( graphics, 0, 0 );
         }
         TouchControls.getInstance().refreshScreen();
      }
      // Boxes over roundHandler, except type 15, draw skGameImage flush with the bottom edge.
      if( parent == gameState.roundHandler && type != 15 ) {
         skGameImage.drawAt( graphics, 0, 480 - skGameImage.getHeight() );
      }
      // The switch adds the height that sits above the main text and fills textBuffer. The
      // soft-key labels are then appended and the whole text is measured.
      if( textId != -1 && !layoutDone ) {
         lineHeight = 0;
         boxHeight = 0;
         font.setSize( width, height );
         StringBuffer buffer = gameState.strings.getString( textId );
         switch( type ) {
         // Type 7 measures string 226 and falls through, like 8 and 9, adding the ball image
         // height plus 10.
         case 7:
            extraText = gameState.strings.getString( 226 );
            boxHeight += font.layoutText( extraText );
         case 8:
         case 9:
            boxHeight += (ballImage == null ? 0 : ballImage.getHeight()) + 10;
            textBuffer.setText( buffer );
            break;
         // Types 10 and 11 reserve 15 pixels and, like 22, show extraText rather than the textId
         // string.
         case 10:
         case 11:
            boxHeight += 15;
         case 22:
            textBuffer.setText( extraText );
            break;
         // Types 2, 3 and 5 fill format slots in the string with optionMask, extraText or both.
         case 2:
            textBuffer.setText( buffer ).formatInt( optionMask );
            break;
         case 3:
            textBuffer.setText( buffer ).formatInt( optionMask ).formatString( extraText );
            break;
         case 5:
            textBuffer.setText( buffer ).formatString( extraText );
            break;
         default:
            textBuffer.setText( buffer );
            break;
         }
         StringBuffer buf1 = (StringBuffer)GameManager.getInstance().strings.getString( 19 );
         StringBuffer buf2 = (StringBuffer)GameManager.getInstance().strings.getString( 12 );
         String s = (String)textBuffer.getBuffer().toString();
         // Appends string 19, string 12 or both after a "~~" separator; every type from 0 to 22 is
         // listed, and any other type adds nothing.
         switch( type ) {
        case 22 :
            s = s + "~~" + buf1;
            break;
        case 15 :
        case 6 :
        case 19 :
            s = s + "~~" + buf2;
            break;
        case 4:
        case 5:
        case 17:
        case 18:
            s = s + "~~" + buf1;
            s = s + "~" + buf2;
            break;
         case 0:
         case 1:
         case 2:
         case 3:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 16:        
         case 20:
        case 21 :
            s = s + "~~" + buf1;
            break;
         }
         textBuffer.setText( s );
         lineHeight = font.layoutText( textBuffer.getBuffer() );
         boxHeight += lineHeight;
         layoutDone = true;
      }
      int centerX = width >> 1;
      int centerY = height >> 1;
      // With height 480 and boxHeight 100, the fill spans y 186 to 293 and the 4-pixel dividers
      // start at 182 and 294.
      if( (drawFlags & 4) != 0 ) {
         graphics.setRGB( 0, 0, 0 );
         graphics.fillRect( 0, centerY - (boxHeight >> 1) - 4, width, boxHeight + 8 );
      }
      if( (drawFlags & 1) != 0 ) {
         drawDivider( graphics, centerY - (boxHeight >> 1) - 4 - 4, false );
         drawDivider( graphics, (boxHeight >> 1) + centerY + 4, false );
      }
      if( (drawFlags & 2) != 0 ) {
         drawDivider( graphics, centerY - (boxHeight >> 1) - 4 - 4, true );
         drawDivider( graphics, (boxHeight >> 1) + centerY + 4, true );
      }
      // Type 7 draws extraText at the top and then falls into 8 and 9, which put the main text at
      // the bottom with the ball image above it.
      switch( type ) {
      case 7:
         font.layoutText( extraText );
         font.drawTextAligned( graphics, centerX, centerY - (boxHeight >> 1) + 1, 4352 );
      case 8:
      case 9:
         font.layoutText( textBuffer.getBuffer() );
         font.drawTextAligned( graphics, centerX, (boxHeight >> 1) + centerY - lineHeight, 4096 );
         // Without the ball image the method returns here, so no soft keys are drawn.
         if( ballImage == null ) {
            return;
         }
         // Only one ball frame is drawn, chosen by the first of 8, 0x10 and 0x20 that is set,
         // taken from source x 18, 36 or 54; with none set, no ball appears.
         if( (drawFlags & 8) != 0 ) {
            ballImage.drawClipped( graphics, centerX - 9, (boxHeight >> 1) + centerY - lineHeight - ballImage.getHeight(), 18, ballImage.getHeight(), 18, 0 );
            break;
         }
         if( (drawFlags & 0x10) != 0 ) {
            ballImage.drawClipped( graphics, centerX - 9, (boxHeight >> 1) + centerY - lineHeight - ballImage.getHeight(), 18, ballImage.getHeight(), 36, 0 );
            break;
         }
         if( (drawFlags & 0x20) != 0 ) {
            ballImage.drawClipped( graphics, centerX - 9, (boxHeight >> 1) + centerY - lineHeight - ballImage.getHeight(), 18, ballImage.getHeight(), 54, 0 );
            break;
         }
         break;
      // For types 10 and 11, the label or hint for selectedIndex sits near the bottom, between
      // arrows 50 pixels either side of centre.
      case 10:
         font.layoutText( textBuffer.getBuffer() );
         font.drawTextAligned( graphics, centerX, centerY - (boxHeight >> 1) - 2, 4096 );
         StringBuffer buf3 = (StringBuffer)gameState.getItemLabel( selectedIndex );
         font.drawText( graphics, buf3, centerX, (boxHeight >> 1) + centerY - font.getMaxLineWidth(), 4096 );
         leftArrow.drawAt( graphics, centerX - 50, (boxHeight >> 1) + centerY - 5 );
         rightArrow.drawAt( graphics, centerX + 50, (boxHeight >> 1) + centerY - 5 );
         break;
      case 11:
         font.layoutText( textBuffer.getBuffer() );
         font.drawTextAligned( graphics, centerX, centerY - (boxHeight >> 1) - 2, 4096 );
         StringBuffer buf4 = (StringBuffer)gameState.getHintText( selectedIndex );
         font.drawText( graphics, buf4, centerX, (boxHeight >> 1) + centerY - font.getMaxLineWidth(), 4096 );
         leftArrow.drawAt( graphics, centerX - 50, (boxHeight >> 1) + centerY - 5 );
         rightArrow.drawAt( graphics, centerX + 50, (boxHeight >> 1) + centerY - 5 );
         break;
      default:
         font.layoutText( textBuffer.getBuffer() );
         font.drawTextAligned( graphics, centerX, centerY - (boxHeight >> 1) - 2, 4096 );
         break;
      }
      // Types 10 and 11 pair selection with 12, types 4, 5, 17, 18 and 20 show 7 and 8, and type
      // 14 shows selection on the right only.
      switch( type ) {
      case 10:
      case 11:
         gameState.drawSoftKeys( graphics, selection, 12, false );
         break;
      case 4:
      case 5:
      case 17:
      case 18:
      case 20:
         gameState.drawSoftKeys( graphics, 7, 8, false );
         break;
      case 14:
         gameState.drawSoftKeys( graphics, -1, selection, false );
         break;
      default:
         gameState.drawSoftKeys( graphics, selection, -1, false );
         break;
      }
   }

   /**
    * Runs on each update: type 16 forwards the update to the parent, a switch is requested, and
    * any stored pendingState runs once and is cleared.
    */
   private void onReturn( MidletBase midlet ) {
      GameManager gameState = (GameManager)midlet;
      if( type == 16 ) {
         parent.onHit( midlet, 65535, 0, ScreenManager.noData );
      }
      gameState.display2.requestSwitch();
      if( pendingState != 0 ) {
         handleCommand( gameState, pendingState );
         pendingState = 0;
      }
   }

   /**
    * Needs the shared font and returns false without it; the other images are loaded only when not
    * already held.
    */
   private boolean onEnter2( GameManager gameState ) {
      Log.log( "MessageBoxState onEnter() : " + Integer.toString( type ) );
      if( font == null ) {
         font = gameState.font;
         if( font == null ) {
            return false;
         }
      }
      if( lineImage == null ) {
         lineImage = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "sk_line" );
      }
      if( titleLine == null ) {
         titleLine = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "mn_title_line" );
      }
      if( ballImage == null ) {
         ballImage = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "ball_big" );
      }
      if( leftArrow == null ) {
         leftArrow = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "arwl" );
      }
      if( rightArrow == null ) {
         rightArrow = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "arwr" );
      }
      if( skGameImage == null ) {
         skGameImage = (PngImage)ResourceCache.load( ResourceCache.TYPE_PNG, "tc_sk_game" );
      }
      if( textFont == null ) {
         textFont = (FrameSet)ResourceCache.load( ResourceCache.TYPE_FRAMES, "tw" );
      }
      gameState.display2.requestSwitch();
      return true;
   }

   /**
    * Every path returns false, even when the key acted.
    */
   private boolean handleKeyEvent( GameManager gameState, int keycode ) {
      switch( keycode ) {
      // -5 and -2 step selectedIndex forward or back, wrapping at 31 and 0, until they reach a bit
      // set in optionMask, so the mask needs a set bit for the loop to end. For example, mask
      // 0b1010 from index 1 goes to 3 on -5.
      case -5:
         switch( type ) {
         case 10:
         case 11:
            do {
               ++selectedIndex;
               if( selectedIndex > 31 ) {
                  selectedIndex = 0;
               }
            }while( (optionMask & 1 << selectedIndex) == 0 );
            return false;
         default:
            return false;
         }
      // Backward search, e.g. mask 0b1010 from index 1 wraps past 0 to 31 and stops at 3.
      case -2:
         switch( type ) {
         case 10:
         case 11:
            do {
               --selectedIndex;
               if( selectedIndex < 0 ) {
                  selectedIndex = 31;
               }
            }while( (optionMask & 1 << selectedIndex) == 0 );
            return false;
         default:
            return false;
         }
      default:
         // Confirm keys queue command 1, keys 2 and 4 queue command 2, and others are ignored.
         switch( keycode ) {
         case -53:
         case -8:
         case '\001':
            gameState.setPendingCommand( 1 );
            break;
         case '\002':
         case '\004':
            gameState.setPendingCommand( 2 );
            break;
         }
         return false;
      }
   }

   /**
    * Clears the per-show state; textId becomes 0, not -1.
    */
   private void reset() {
      textId = 0;
      selection = 0;
      optionMask = 0;
      extraText = null;
      drawFlags = 0;
      selectedIndex = 0;
      selectedIndex = 0;
   }

   /**
    * Called on exit; it clears the per-show state and releases every image held except
    * skGameImage.
    */
   private void releaseImages() {
      reset();
      if( lineImage != null ) {
         ResourceCache.release( lineImage );
         lineImage = null;
      }
      if( titleLine != null ) {
         ResourceCache.release( titleLine );
         titleLine = null;
      }
      if( ballImage != null ) {
         ResourceCache.release( ballImage );
         ballImage = null;
      }
      if( leftArrow != null ) {
         ResourceCache.release( leftArrow );
         leftArrow = null;
      }
      if( rightArrow != null ) {
         ResourceCache.release( rightArrow );
         rightArrow = null;
      }
      if( textFont != null ) {
         ResourceCache.release( textFont );
         textFont = null;
      }
   }

   /**
    * Marks the box dismissed without popping it; later draws omit the header and redraw the menu
    * background under roundHandler.
    */
   public void close() {
      TouchControls.getInstance().setScreen( 104 );
      dismissed = true;
   }

   public void show( int flag, int textId, int selection, int type ) {
      show( flag, textId, selection, type, 0, null );
   }

   public void show( int flag, int textId, int selection, int type, int optionMask ) {
      show( flag, textId, selection, type, optionMask, null );
   }

   /**
    * Clears dismissed and layoutDone so the next draw lays the text out again; parent becomes
    * whatever screen is current at the time of the call.
    */
   public void show( int flag, int textId, int selection, int type, int optionMask, StringBuffer stringBuffer ) {
      dismissed = false;
      layoutDone = false;
      GameManager gameState = GameManager.getInstance();
      drawFlags = flag;
      this.textId = textId;
      this.selection = selection;
      this.type = type;
      this.optionMask = optionMask;
      extraText = stringBuffer;
      parent = gameState.display2.currentScreen();
   }

   /**
    * Two 2-pixel stripes across the full width, 4 pixels in all, with the colour pair picked by
    * flag.
    */
   void drawDivider( Graphics graphics, int y, boolean flag ) {
      graphics.setColor( flag ? 11184810 : 11171584 );
      graphics.fillRect( 0, y, 320, 2 );
      graphics.setColor( flag ? 14540253 : 14526976 );
      graphics.fillRect( 0, y + 2, 320, 2 );
   }

   /**
    * Command 2 backs out and command 1 confirms, each by type; most branches return the result of
    * the display2 call they make.
    */
   public boolean handleCommand( GameManager gameState, int command ) {
      switch( command ) {
      case 2:
         switch( type ) {
         case 10:
         case 11:
         case 14:
         case 17:
         case 20:
         case 4:
         case 5:
            return gameState.display2.popTop();
         case 16:
            return gameState.display2.processEvent( 34 );
         case 18:
            returnFlag = false;
            return gameState.display2.popTop();
         case 19:
            // Backing out from a round also sends event 35 when the uncovered screen is
            // menuScreen.
            if( parent == gameState.roundHandler ) {
               returnFlag = false;
               gameState.display2.popTop();
               if( gameState.display2.currentScreen() == gameState.menuScreen ) {
                  gameState.display2.processEvent( 35 );
               }
            } else {
               gameState.display2.popTop();
            }
            return true;
         case 15:
            gameState.display2.sendCommand( 2 );
            return true;
         default:
            return false;
         }
      case 1:
         switch( type ) {
         case 10:
         case 11:
            return gameState.display2.popScreen( returnState, new Integer( selectedIndex ) );
         case 21:
            gameState.display2.sendCommand( 2 );
            return gameState.menuScreen.loader.switchGroup( gameState, 22 );
         case 13:
            returnFlag = false;
            gameState.settings.totalRounds = 0;
            gameState.display2.sendCommand( gameState.display2.getStackSize() - 1 );
            gameState.menuScreen.loader.showRootMenu( gameState );
            return true;
         case 1:
            gameState.menuScreen.loader.showRootMenu( gameState );
            return gameState.display2.popTop();
         case 14:
            return gameState.display2.popTop();
         case 17:
            return gameState.display2.popScreen( returnState, extraData );
         case 12:
            gameState.display2.sendCommand( 2 );
            // The pushed value is 25 + (slotIndexI + 1) * 25, so slot 0 gives 50 and slot 2 gives
            // 100.
            return gameState.display2.pushScreen( gameState.progressDialog, 5, new Integer( 25 + (gameState.settings.slotIndexI + 1) * 25 ) );
         case 15:
            return true;
         case 4:
         case 5:
            // extraData must be an Integer here; a nonzero value is returned unchanged, otherwise
            // 1 is returned.
            if( ((Integer)extraData).intValue() != 0 ) {
               return gameState.display2.popScreen( returnState, extraData );
            }
            if( returnState == 26 ) {
               MenuScreen menu = gameState.menuScreen.loader;
               MenuScreen.sPlaybackActive = true;
               return gameState.display2.popScreen( returnState, new Integer( 1 ) );
            }
            return gameState.display2.popScreen( returnState, new Integer( 1 ) );
         case 18:
            gameState.display2.sendCommand( gameState.display2.getStackSize() );
            gameState.menuScreen.loader.switchGroup( gameState, 15 );
            gameState.display2.pushScreen( gameState.menuScreen );
            return true;
         case 9:
            // Unless statBoostDisabled is set, the box is shown again as type 18 with string 386
            // when totalRounds is 0 and 387 otherwise, then pushed with state 30. parent is
            // restored afterwards because show replaced it.
            if( !gameState.statBoostDisabled ) {
               int i1 = gameState.settings.totalRounds == 0 ? 386 : 387;
               ClickListener screen = parent;
               gameState.display2.processEvent( 9 );
               show( 5, i1, -1, 18 );
               gameState.display2.pushScreen( gameState.messageBox, 30 );
               returnFlag = true;
               parent = screen;
               return true;
            }
            return gameState.display2.popTop();
         case 20:
            // Pops first, then dispatches on returnState 39, 40 or 41; any other state switches to
            // group 22.
            gameState.display2.popTop();
            switch( returnState ) {
            case 39:
               return gameState.menuScreen.loader.validateSelection( gameState );
            case 40:
               return gameState.menuScreen.loader.validateInput( gameState );
            case 41:
               return gameState.menuScreen.loader.sendKey( gameState, (StringBuffer)extraData );
            }
            gameState.display2.sendCommand( 2 );
            return gameState.menuScreen.loader.switchGroup( gameState, 22 );
         }
         // Types not handled above clear the pending command and pop.
         gameState.pendingCommand = 0;
         return gameState.display2.popTop();
      default:
      }
      return false;
   }

   @Override
   public boolean onHit( MidletBase midlet, int eventType, int param, Object data ) {
      switch( eventType ) {
      case 65531: // enter
         active = true;
         // returnState and extraData come from the push that opened the box.
         returnState = param;
         extraData = data;
         // Starting from selectedIndex 0, the backward search wraps to 31 and stops at the highest
         // set bit, so mask 0b1010 selects 3.
         switch( type ) {
         case 10:
         case 11:
            do {
               --selectedIndex;
               if( selectedIndex < 0 ) {
                  selectedIndex = 31;
               }
            }while( (optionMask & 1 << selectedIndex) == 0 );
            break;
         }
         return onEnter2( (GameManager)midlet );
      case 65532: // exit
         Log.log( "*** LEAVE msgBox" );
         active = false;
         releaseImages();
         parent = null;
         return true;
      case 257:
      case 65533:
      case 65534:
         return true;
      case 65535: // update
         onReturn( midlet );
         return true;
      case 65530: // draw the underlying screen first, then the box
         if( parent != null ) {
            // inCallback stays true only while the parent paints under the box.
            inCallback = true;
            // When the parent is progressDialog, menuScreen draws in its place.
            if( parent == ((GameManager)midlet).progressDialog ) {
               ((GameManager)midlet).menuScreen.onHit( midlet, eventType, param, data );
            } else {
               parent.onHit( midlet, eventType, param, data );
            }
            inCallback = false;
         }
         active = true;
         drawMessageBox( (GameManager)midlet, (Graphics)data );
         return true;
      case 258: // key event
         return handleKeyEvent( (GameManager)midlet, param );
      case 28673:
         // Only stored here; the command runs on the next update.
         pendingState = param;
         return true;
      }
      return false;
   }

   public int getType() {
      return type;
   }
}
