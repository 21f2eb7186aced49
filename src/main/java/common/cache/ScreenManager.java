package common.cache;

import common.TigerWoodsPGATOUR07.EASports.GameManager;
import common.TigerWoodsPGATOUR07.EASports.GameStateHandler;
import common.TigerWoodsPGATOUR07.EASports.HoleScorePanel;
import common.TigerWoodsPGATOUR07.EASports.IntroScreen;
import common.TigerWoodsPGATOUR07.EASports.KeyMapper;
import common.TigerWoodsPGATOUR07.EASports.LoadingState;
import common.TigerWoodsPGATOUR07.EASports.LoadingState2;
import common.TigerWoodsPGATOUR07.EASports.Log;
import common.TigerWoodsPGATOUR07.EASports.MessageBoxState;
import common.TigerWoodsPGATOUR07.EASports.SoundIds;
import common.TigerWoodsPGATOUR07.EASports.TouchControls;
import common.javax.microedition.lcdui.DisplayManager;
import common.javax.microedition.lcdui.Graphics;
import common.app.activity.AppContext;

import java.util.Stack;

public class ScreenManager extends KeyMapper implements SoundIds, Runnable
{
    /**
     * Milliseconds between the last two updateFrameDelta calls, capped at 1000.
     */
    public static int frameDelta = 0;
    /**
     * Time of the previous updateFrameDelta call. showNotify resets it, so the first delta after
     * resuming does not include the time spent hidden.
     */
    public static long lastTime = 0L;
    public static long now = 0L;
    /**
     * Set by the constructor to the most recently created manager.
     */
    public static ScreenManager instance;
    /**
     * One saved clip shared by saveClip and restoreClip. A second saveClip overwrites the first,
     * so saves cannot nest.
     */
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    /**
     * While true, keyPressed and keyReleased drop keys. paintSizeNotice and showNotify set it, and
     * run clears it at the start of each due frame.
     */
    public static boolean inTransition = false;
    /**
     * Data argument that onHit receives when the caller passes none.
     */
    public static final Integer noData = new Integer(0);

    private ClickListener pendingScreen;
    /**
     * Set by requestSwitch and cleared by popScreen. It gates setPendingScreen and the wait that
     * run makes after a frame.
     */
    protected boolean switchPending;
    public boolean redrawNeeded;
    ClickListener currentScreen;
    /**
     * True whenever the last onSizeChanged was not exactly 320 by 480. paint then draws only the
     * notice, and run only waits for paints.
     */
    public boolean sizeMismatch = false;
    /**
     * The top of the stack is the current screen. Only onHit results decide whether pushes and
     * pops happen.
     */
    protected Stack screenStack = new Stack();

    protected GameManager app;
    /**
     * Kept at 30 or more by both the constructor and setFrameRate.
     */
    protected int frameRate;
    /**
     * Starts as getGraphics() and is replaced by each paint call.
     */
    protected Graphics canvas;
    /**
     * Start of the current loop pass. run uses it to work out the sleep that follows.
     */
    long lastFrameTime;
    /**
     * Set by hideNotify and cleared by showNotify. While true, run skips all frame work and sleeps
     * in 60 ms steps.
     */
    public boolean suspended;
    private boolean active;
    /**
     * When false, run still loops and sleeps but does no frame work. sendToTop(1) clears it.
     * setFrameRate sets it, and so does updateTop, which runs only on a due frame.
     */
    private boolean frameDue = true;
    /**
     * Set by pauseAndWait and cleared at the end of paint; pauseAndWait polls it.
     */
    private boolean waiting = false;

    public ScreenManager(GameManager manager, int rate)
    {
        super(false);
        setFullscreen(true);
        this.app = manager;
        // A requested rate of 20, for example, is stored as 30.
        this.frameRate = Math.max(30, rate);
        this.frameDue = true;
        DisplayManager.getInstance(AppContext.getMidlet()).setCurrent(this);
        this.canvas = getGraphics();
        this.lastFrameTime = System.currentTimeMillis();
        this.suspended = false;
        Log.logWithCode("suspend", (this.suspended ? 1 : 0));
        // Every field, including the static instance, is set before the loop thread starts.
        instance = this;
        new Thread(this).start();
    }

    /**
     * Fills the screen black and draws string 442 from the string table at the centre. It also
     * sets inTransition, so keys are ignored until run's next due frame clears it.
     */
    private void paintSizeNotice()
    {
        inTransition = true;
        int width = getWidth();
        int height = getHeight();
        String charset = "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2";
        Graphics graphics = this.canvas;

        // canvas is null until getGraphics or a paint supplies one, so clearing the screen is
        // skipped in that case.
        if (graphics != null)
        {
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
        }

        TextRenderer font = new TextRenderer("font", charset, 0);
        
        if (font != null)
            font.setSize(width, height);

        // With no string table, the screen is cleared but no text is drawn.
        StringTable strings = GameManager.getInstance().getStrings();

        if (strings != null)
        {
            font.layoutText(strings.getString(442));
            font.drawTextAligned(graphics, width / 2, height / 2, 4608);
        }

        this.invalidate();
        this.repaint();
        this.redrawNeeded = false;
    }

    public static void saveClip(Graphics graphics)
    {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }

    public static void restoreClip(Graphics graphics)
    {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Routes by label. Labels 4000 to 4999 go to drawHud. Any other label of 3000 or more, such as
     * 5000, goes to drawScreen. Labels 2000 to 2999 go to drawFrame. Below 2000, TouchControls
     * draws the item first, and the hot spot paints itself only if drawItem returns false.
     */
    @Override
    public void paintRegion(Graphics graphics, HotSpot spot)
    {
        if (spot.label >= 4000 && spot.label <= 4999)
        {
            this.drawHud(graphics, spot);
        }
        else if (spot.label >= 3000)
        {
            this.drawScreen(graphics, spot);
        }
        else if (spot.label >= 2000)
        {
            this.drawFrame(graphics, spot);
        }
        else if (!TouchControls.getInstance().drawItem(graphics, spot))
        {
            Log.log(this.currentScreen.getClass().toString());
            spot.paint(graphics);
        }
    }

    public boolean popScreens(int count, int value, Object data)
    {
        int popped = 0;

        while (true)
        {
            if (popped < count)
            {
                if (!this.screenStack.empty())
                {
                    if (((ClickListener)this.screenStack.peek()).onHit(this.app, '\ufffc', value, data))
                    {
                        this.screenStack.pop();
                        ++popped;
                        continue;
                    }

                    return false;
                }

                return false;
            }

            return true;
        }
    }

    public boolean popScreen(int value, Object data)
    {
        this.switchPending = false;

        if (this.screenStack.empty())
        {
            return false;
        }
        else if (!((ClickListener)this.screenStack.peek()).onHit(this.app, '\ufffc', value, data))
        {
            return false;
        }
        else
        {
            this.screenStack.pop();
            return this.screenStack.empty() ? true : ((ClickListener)this.screenStack.peek()).onHit(this.app, '\ufffb', value, data);
        }
    }

    /**
     * Also refreshes the currentScreen field. A GameStateHandler top passes the key to its
     * gameplay; any other top passes it to the touch controls.
     */
    @Override
    public boolean dispatchKey(int keyCode, boolean pressed)
    {
        boolean handled;

        if ((this.currentScreen = this.currentScreen()) instanceof GameStateHandler)
            handled = ((GameStateHandler)this.currentScreen).gameplay.processKey(keyCode, pressed);
        else
            handled = TouchControls.getInstance().handleKeyCode(keyCode, pressed);

        return handled;
    }

    public boolean pushScreen(ClickListener screen)
    {
        return this.pushScreen(screen, 0, noData);
    }

    public boolean pushScreen(ClickListener screen, int value)
    {
        return pushScreen(screen, value, noData);
    }

    public boolean pushScreen(ClickListener screen, int value, Object data)
    {
        boolean accepted = false;
        ClickListener top = null;

        if (!this.screenStack.empty())
        {
            top = (ClickListener)this.screenStack.peek();
            accepted = top.onHit(this.app, '\ufffc', value, data);
        }

        if (top == null || accepted)
            return screen.onHit(this.app, '\ufffb', value, data) && this.screenStack.push(screen) != null;
        else
            return accepted;
    }

    /**
     * Uses the same label ranges as paintRegion. The touch controls receive only labels below
     * 2000, and those events are logged first.
     */
    @Override
    public boolean notifyRegion(HotSpot spot, short event)
    {
        boolean handled;

        if (spot.label >= 4000 && spot.label <= 4999)
            handled = this.processHud(spot, event);
        else if (spot.label >= 3000)
            handled = this.processScreen(spot, event);
        else if (spot.label >= 2000)
            handled = this.processFrame(spot, event);
        else
        {
            Log.log(spot.label + " " + HotSpot.eventName(event));
            handled = TouchControls.getInstance().handleButton(spot, event);
        }

        return handled;
    }

    /**
     * Outside a requested switch the call does nothing, so pendingScreen keeps its earlier value.
     */
    protected void setPendingScreen(ClickListener screen)
    {
        if (this.switchPending)
        {
            this.pendingScreen = screen;
        }
    }

    @Override
    public void paint(Graphics graphics)
    {
        // The latest Graphics is kept so getCanvasGraphics and paintSizeNotice draw on it.
        this.canvas = graphics;

        if (this.sizeMismatch)
        {
            this.paintSizeNotice();
        }
        else
        {
            // No screen is recorded before the first requestSwitch.
            if (this.pendingScreen != null)
                this.pendingScreen.onHit(this.app, '\ufffa', 0, this.canvas);
            // Regions are drawn first, then GameManager.render draws over them.
            this.paintRegions(this.canvas);
            GameManager.getInstance().render(this.canvas);
        }

        // Clearing the flag releases any pauseAndWait that is polling, in either branch.
        this.waiting = false;
    }

    /**
     * A MessageBoxState draws through its parent's loader, so that parent is cast to LoadingState.
     * Screens of other types are only logged.
     */
    void drawScreen(Graphics graphics, HotSpot spot)
    {
        this.currentScreen = this.currentScreen();

        if (this.currentScreen instanceof LoadingState)
            ((LoadingState)this.currentScreen).loader.paintSprite(graphics, spot);
        else if (this.currentScreen instanceof MessageBoxState)
            ((LoadingState)((MessageBoxState)this.currentScreen).parent).loader.paintSprite(graphics, spot);
        else if (this.currentScreen instanceof IntroScreen)
            ((IntroScreen)this.currentScreen).drawSprite(graphics, spot);
        else if (this.currentScreen instanceof LoadingState2)
            ((LoadingState2)this.currentScreen).drawSprite(graphics, spot);
        else
        {
            Log.log("=== FAILED: Draw " + this.currentScreen.getClass().toString() + " ctl.id:" + spot.label);
        }

    }

    /**
     * Only LoadingState, and MessageBoxState through its parent, can report an event as handled.
     * IntroScreen and LoadingState2 still receive the event, but the result is false and the event
     * is logged.
     */
    boolean processScreen(HotSpot spot, short event)
    {
        boolean handled;

        this.currentScreen = this.currentScreen();

        if (this.currentScreen instanceof LoadingState)
            handled = ((LoadingState)this.currentScreen).loader.handleEvent(spot, event);
        else if (this.currentScreen instanceof MessageBoxState)
            handled = ((LoadingState)((MessageBoxState)this.currentScreen).parent).loader.handleEvent(spot, event);
        else
        {
            if (this.currentScreen instanceof IntroScreen)
                ((IntroScreen)this.currentScreen).handleEvent(spot, event);
            else if (this.currentScreen instanceof LoadingState2)
                ((LoadingState2)this.currentScreen).handleAction(spot, event);

            Log.log("=== FAILED: Process " + this.currentScreen.getClass().toString());
            handled = false;
        }

        return handled;
    }

    void drawHud(Graphics graphics, HotSpot spot)
    {
        this.currentScreen = this.currentScreen();

        // The HUD is hidden while a LoadingState2 is on top and its progress is below 100.
        // scorePanel may still be null.
        if (!(this.currentScreen instanceof LoadingState2) || ((LoadingState2)this.currentScreen).progress == 100)
        {
            HoleScorePanel panel = GameManager.getInstance().scorePanel;

            if (panel != null)
                panel.drawHotSpot(graphics, spot);
        }

    }

    /**
     * Always returns false, even when the score panel took the event.
     */
    boolean processHud(HotSpot spot, short event)
    {
        this.currentScreen = this.currentScreen();

        if (!(this.currentScreen instanceof LoadingState2) || ((LoadingState2)this.currentScreen).progress == 100)
        {
            HoleScorePanel panel = GameManager.getInstance().scorePanel;

            if (panel != null)
                panel.handleHotSpot(spot, event);
        }

        return false;
    }

    /**
     * A MessageBoxState draws its parent's gameplay controls, so a message box can show above
     * gameplay.
     */
    void drawFrame(Graphics graphics, HotSpot spot)
    {
        if ((this.currentScreen = this.currentScreen()) instanceof GameStateHandler)
            ((GameStateHandler)this.currentScreen).gameplay.drawControl(graphics, spot);
        else if (this.currentScreen instanceof MessageBoxState)
            ((GameStateHandler)((MessageBoxState)this.currentScreen).parent).gameplay.drawControl(graphics, spot);
        else
        {
            Log.log("=== FAILED: Draw " + this.currentScreen.getClass().toString() + " ctl.id:" + spot.label);
        }

    }

    /**
     * Mirrors drawFrame: a GameStateHandler top, or a MessageBoxState through its parent, receives
     * the event through gameplay.processControl.
     */
    boolean processFrame(HotSpot spot, short event)
    {
        boolean handled;

        if ((this.currentScreen = this.currentScreen()) instanceof GameStateHandler)
            handled = ((GameStateHandler)this.currentScreen())
             .gameplay.processControl(spot, event);
        else if (this.currentScreen instanceof MessageBoxState)
            handled = ((GameStateHandler)((MessageBoxState)this.currentScreen).parent).gameplay.processControl(spot, event);
        else
        {
            Log.log("=== FAILED: Process" + this.currentScreen.getClass().toString());
            handled = false;
        }

        return handled;
    }

    /**
     * Same as popScreen with noData as the data argument.
     */
    public boolean processEvent(int value)
    {
        return this.popScreen(value, noData);
    }

    /**
     * Pops count screens, passing 0 and noData to each onHit.
     */
    public boolean sendCommand(int count)
    {
        return this.popScreens(count, 0, noData);
    }

    /**
     * Only exactly 320 by 480 is accepted. For example, 480 by 320 sets sizeMismatch, and the loop
     * then shows the notice instead of frames.
     */
    @Override
    public void onSizeChanged(int width, int height)
    {
        if (width == 320 && height == 480)
        {
            this.sizeMismatch = false;
            this.canvas.setClip(0, 0, 320, 480);
        }
        else
            this.sizeMismatch = true;
    }

    public void setFrameRate(int rate)
    {
        // Also marks a frame as due, which restarts frame work after sendToTop(1) stopped it.
        this.frameRate = rate >= 30 ? rate : 30;
        this.frameDue = true;
    }

    public synchronized boolean sendToTop(int command, int value)
    {
        boolean result;

        if (this.screenStack.empty())
            result = false;
        else
        {
            ClickListener top = (ClickListener)this.screenStack.peek();

            switch (command)
            {
                case 0 :
                    result = false;
                    break;

                case 1 :
                    this.frameDue = false;
                    top.onHit(this.app, '\ufffc', value, (Object) null);
                    this.clearStack();
                    result = false;
                    break;

                case 2 :
                    top.onHit(this.app, '\ufffd', value, (Object) null);
                    this.setPendingScreen(top);
                    this.pauseAndWait();
                    result = false;
                    break;

                case 3 :
                    top.onHit(this.app, '\ufffe', value, (Object) null);
                    result = false;
                    break;

                default :
                    GameManager manager = GameManager.getInstance();

                    // Key commands 257 and 258 are dropped while GameManager.pendingCommand is
                    // nonzero, and the result is false. Other commands are always forwarded.
                    if (command != 257 && command != 258 || manager.pendingCommand == 0)
                        result = top.onHit(this.app, command, value, (Object) null);
                    else
                        result = false;

                    this.setPendingScreen(top);
                    break;
            }
        }

        return result;
    }

    /**
     * Example: if 5000 ms passed since the last call, the delta is capped to 1000. The first call,
     * with lastTime still 0, is capped the same way.
     */
    public void updateFrameDelta()
    {
        this.now = System.currentTimeMillis();
        this.frameDelta = (int)(this.now - this.lastTime);
        this.lastTime = this.now;
        this.frameDelta = Math.min(1000, this.frameDelta);
    }

    @Override
    public void keyPressed(int keyCode)
    {
        // Codes of -301 and below always pass; others pass only outside touch mode. Keys taken by
        // queueKey, or mapped to 0 by mapKeyCode, stop here. The listed codes skip getGameAction,
        // and a key whose translation throws is dropped.
        if ((keyCode <= -301 || !this.isTouchMode()) && !this.queueKey(keyCode, true))
        {
            // mapKeyCode may change the code or return 0. A result of 0 drops the key.
            keyCode = this.mapKeyCode(keyCode);

            if (keyCode != 0)
            {
                if (keyCode != -1 && keyCode != -6 && keyCode != -2 && keyCode != -5 && keyCode != -8 && keyCode != -48 && keyCode != -49 && keyCode != -50 && keyCode != -51 && keyCode != -52 && keyCode != -53 && keyCode != -54 && keyCode != -55 && keyCode != -56 && keyCode != -57 && keyCode != -42 && keyCode != -35 && keyCode != 1 && keyCode != 2 && keyCode != 4 && keyCode != 0 && keyCode != -444)
                {
                    try
                    {
                        keyCode = this.getGameAction(keyCode);
                    }
                    catch (Throwable e)
                    {
                        return;
                    }
                }

                if (!inTransition)
                {
                    // The top receives command 257 with the translated code. While inTransition is
                    // set, the key is lost rather than queued.
                    this.sendToTop(257, keyCode);
                }
            }
        }
    }

    public Graphics getCanvasGraphics()
    {
        return this.canvas;
    }

    @Override
    public void keyReleased(int keyCode)
    {
        // Differs from keyPressed: 82 also passes in touch mode, and -9 also skips getGameAction.
        if ((keyCode == 82 || keyCode <= -301 || !this.isTouchMode()) && !this.queueKey(keyCode, false))
        {
            keyCode = this.mapKeyCode(keyCode);

            if (keyCode != 0)
            {
                if (keyCode != -1 && keyCode != -6 && keyCode != -2 && keyCode != -5 && keyCode != -8 && keyCode != -48 && keyCode != -49 && keyCode != -50 && keyCode != -51 && keyCode != -52 && keyCode != -53 && keyCode != -54 && keyCode != -55 && keyCode != -56 && keyCode != -57 && keyCode != -42 && keyCode != -35 && keyCode != 1 && keyCode != 2 && keyCode != 4 && keyCode != 0 && keyCode != -444 && keyCode != -9)
                {
                    try
                    {
                        keyCode = this.getGameAction(keyCode);
                    }
                    catch (Throwable e)
                    {
                        return;
                    }
                }

                if (!inTransition)
                {
                    // The top receives command 258 for releases.
                    this.sendToTop(258, keyCode);
                }
            }
        }
    }

    /**
     * Every screen on the stack is told it leaves, then this one is entered alone.
     */
    public boolean setScreen(ClickListener screen, int value)
    {
        this.popScreens(this.getStackSize(), value, noData);
        return this.pushScreen(screen, value, noData);
    }

    public boolean setScreen(ClickListener screen)
    {
        return this.setScreen(screen, 0);
    }

    /**
     * Pops every screen but the bottom one, which becomes the top again.
     */
    public boolean reset()
    {
        // With an empty stack the count is -1, and popScreens returns true without doing anything.
        return this.sendCommand(this.getStackSize() - 1);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return this.active;
    }

    /**
     * The handset has hardware keys beside its touch screen, so keys are never set aside for
     * touch input.
     */
    public boolean isTouchMode()
    {
        return false;
    }

    /**
     * Returns null on an empty stack. Callers that go on to call getClass on the result then need
     * a screen to be present.
     */
    public ClickListener currentScreen()
    {
        return this.screenStack.empty() ? null : (ClickListener)this.screenStack.peek();
    }

    public void dumpStack()
    {
        for (int i = 0; i < this.screenStack.size(); ++i)
        {
            // Stack indices run from bottom to top, so the log lists the oldest screen first.
            Log.log(this.screenStack.elementAt(i).getClass().toString());
        }

    }

    /**
     * Asks for a repaint and blocks the caller until paint clears waiting or the polling runs out.
     * run calls it after a switched frame or while the size is wrong, and sendToTop calls it for
     * command 2.
     */
    void pauseAndWait()
    {
        this.waiting = true;
        this.invalidate();
        this.repaint();
        int tries = 50;

        // Wait up to about 500 ms for paint() to clear the flag.
        while (--tries >= 0 && this.waiting)
        {
            try
            {
                Thread.sleep(10L);
            }
            catch (Exception e)
            {
                ;
            }
        }

    }

    protected void updateScreen()
    {
        this.updateTop();
    }

    protected void updateTop()
    {
        if (!this.screenStack.empty())
        {
            ((ClickListener)this.screenStack.peek()).onHit(this.app, '\uffff', 0, noData);

            if (!this.screenStack.empty())
            {
                this.setPendingScreen((ClickListener)this.screenStack.peek());
            }
        }

        // Keeps frames running once one has run. Only sendToTop(1) stops them.
        this.frameDue = true;
    }

    public boolean popTop()
    {
        return this.popScreen(0, noData);
    }

    public int getFrameDelta()
    {
        return this.frameDelta;
    }

    public int getStackSize()
    {
        return this.screenStack.size();
    }

    /**
     * Lets setPendingScreen record screens, and makes run wait for a paint after the next frame.
     * Any popScreen cancels it.
     */
    public void requestSwitch()
    {
        this.switchPending = true;
    }

    protected void clearStack()
    {
        // Removes every screen without calling onHit on any of them.
        this.screenStack.removeAllElements();
    }

    @Override
    public void run()
    {
        try
        {
            // The first frame runs no sooner than 3000 ms after construction.
            Thread.sleep(3000L);

            while (GameManager.getInstance().isRunning())
            {
                if (this.suspended)
                {
                    try
                    {
                        Thread.sleep(60L);
                    }
                    catch (InterruptedException e)
                    {
                        ;
                    }

                    continue;
                }

                // With the wrong screen size, each pass only waits for a paint, which draws the
                // size notice.
                if (this.sizeMismatch)
                {
                    this.pauseAndWait();
                }
                else
                {
                    this.lastFrameTime = System.currentTimeMillis();

                    if (this.frameDue)
                    {
                        // Per frame, in this order: input is read, the delta is measured, the top
                        // is updated, and the update time is stored.
                        inTransition = false;
                        this.runFrame();
                        this.updateFrameDelta();
                        this.updateScreen();
                        GameManager.getInstance();
                        GameManager.lastUpdateTime = System.currentTimeMillis();

                        // After a frame in which a switch was requested and a screen recorded, the
                        // loop waits for a paint before the next pass.
                        if (this.switchPending && this.pendingScreen != null)
                        {
                            this.pauseAndWait();
                            this.redrawNeeded = false;
                        }
                    }

                    // Aim for 60 ms per frame, but never sleep less than 30 ms.
                    long delay = 60L - (System.currentTimeMillis() - this.lastFrameTime);

                    try
                    {
                        Thread.sleep(Math.max(30L, delay));
                    }
                    catch (InterruptedException e)
                    {
                        ;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        while (!this.screenStack.empty())
        {
            this.popTop();
        }

        AppContext.getActivity().finish();
    }

    @Override
    public void showNotify()
    {
        inTransition = true;
        this.sendToTop(3, 0);
        this.lastTime = System.currentTimeMillis();
        this.suspended = false;
        Log.logWithCode("suspend", (this.suspended ? 1 : 0));
        inTransition = false;
    }

    @Override
    public void hideNotify()
    {
        // suspended is set first, so the loop stops doing frame work before the top receives
        // command 2 and the track is paused.
        this.suspended = true;
        Log.logWithCode("suspend", (this.suspended ? 1 : 0));
        this.sendToTop(2, 0);
        ResourceCache.getPlatform().pauseTrack();
    }

    /**
     * With no pending flick key, nextEvent(3) is read until its low four bits are below 4, then the
     * active touch controls are cleared. Always returns true.
     */
    boolean runFrame()
    {
        if (this.hasPendingInput())
            this.dispatchPendingKey();
        else
        {
            int status = nextEvent(3) & 15;

            while (status >= 4)
            {
                status = nextEvent(3) & 15;
            }

            TouchControls.getInstance().clearActive();
        }

        return true;
    }
}
