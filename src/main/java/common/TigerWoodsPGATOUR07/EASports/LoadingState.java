package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ResourceCache;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.midlet.MidletBase;

/**
 * Loading screen that drives the menu loader and reports its progress.
 */
public class LoadingState implements Progressive, Screen {
    
    /** The game instance. */
    GameManager game;
    
    /** Set while the loader is registered for frame updates. */
    private boolean started;
    
    /** Whether to pause the music when this screen is released. */
    public boolean ready;
    
    /** Menu instance used for loading. */
    public MenuScreen loader;
    
    public LoadingState() {
        game = GameManager.getInstance();
    	this.started = false;
        this.ready = true;
        this.loader = new MenuScreen();
    }
    
    /* ------ Screen interface fulfillment ------ */
    
    /**
     * Prepares the loader. Returns true on success.
     * 
     * @param game the game instance
     */
    private boolean startLoading(GameManager game) {
        // loader is set in the constructor, so the usual path just updates it; the other branch
        // also registers this screen for frame updates at 20 and marks it started.
        boolean result = false;

        if (this.loader != null) {
            this.loader.tickAnimations(game);
            result = true;
        }
        else {
            this.loader = new MenuScreen();
            if (this.loader != null) {
                game.loadingScreen.start(this, 20);
                this.started = true;
                result = true;
            }
        }
        return result;
    }

    /* ------ Progressive interface fulfillment ------ */

    /**
     * Updates the progress of the loader.
     * 
     * @param delta the time step passed to the loader
     */
    @Override
    public int getProgress(long delta) {
        int result = 0;

        // The first half of the bar follows the menu loader: 60 percent reports 60 >> 1 = 30.
        int percentage = this.loader.loadAssets(delta);
        if (percentage == -1) {
            result = -1;
        }
        else if (percentage < 100) {
            result = percentage >> 1;
        }
        else {
            // HoleScene is created once and reused on later calls.
            if (game.holeScene == null) {
                game.holeScene = new HoleScene(0, 0, 320, 480);
                if (game.holeScene == null) {
                    return -1;
                }
            }
            StringBuffer buf = new StringBuffer(10);
            // The second half follows the hole scene loader; a course kept in a pak is read from it.
            StringBuffer courseDir = new StringBuffer(26);
            if (!game.settings.regionCrsUnlocked[game.settings.clubSetId]) {
                game.settings.appendCourseCode(game.settings.clubSetId, courseDir, false);
            }
            // A failed appendSegment reports -1, the same as a loader error.
            if (!game.appendSegment(game, game.settings.clubSetId, game.settings.getCurrentHoleValue(), buf)) {
                result = -1;
            }
            else if ((percentage = game.holeScene.loadStep(0, courseDir.toString(), buf.toString(),
                    game.settings.slotIndexI)) == -1) {
                result = -1;
            }
            else if (percentage < 100) {
                result = (percentage >> 1) + 50;
            }
            else {
                // Panels are created only if missing, so repeated completion does not replace
                // them.
                if (game.scorePanel == null) {
                    game.scorePanel = new HoleScorePanel();
                }

                if (game.courseHoles == null) {
                    game.courseHoles = new CourseHoles();
                }

                game.settings.refreshUnlockedRegions();
                game.settings.refreshCrsRegions();
                // With started cleared, a later 65531 message registers again instead of exiting
                // to the menu.
                this.started = false;
                this.ready = true;
                result = 100;
            }
        }
        return result;
    }

    /* ------ ClickListener interface fulfillment ------ */
    
    /**
     * Handles a <code>Screen</code> message.
     * 
     * @param msg the message ID
     * @param prm1 the first parameter
     * @param prm2 the second parameter
     */
    @Override
    public boolean onHit(MidletBase midlet, int msg, int prm1, Object prm2) {
        boolean result = true;
        GameManager game = (GameManager) midlet;
        switch (msg) {
            case 65530:
                if (this.loader != null) {
                    this.loader.paintScreen(game, (Graphics) prm2);
                }
                
                break;
                
            case 258:
                if (this.loader != null) {
                    result = this.loader.handleCommand(game, prm1);
                    break;
                }
                // Without a loader, start loading instead
                
            case 65535:
                result = this.startLoading(game);
                break;

            case 28673:
                result = this.loader.dispatchKey(game, prm1);
                break;
                
            case 65531:
                game.display2.setFrameRate(20);
                // prm2 must be an Integer when prm1 is 8 or 29; a value of 1 triggers the action.
                if (prm1 == 8) {
                    if (((Integer) prm2).intValue() == 1) {
                        ResourceCache.clearCache();
                        game.quit();
                        return true;
                    }
                } else if (prm1 == 29 && ((Integer) prm2).intValue() == 1) {
                    if (!this.loader.dirty) {
                        this.loader.dirty = true;
                    }
                    // Link failures are ignored; the message still counts as handled.
                    try {
                        if (this.loader.productSelection == 0) {
                            // Each row holds two entries, side 0 then side 1: row 2, side 1 reads
                            // index 5.
                            this.loader.openUrl(game, GameManager.productUris[ (this.loader.productIndex << 1)]);
                        } else if (this.loader.productSelection == 1) {
                            this.loader.openUrl(game, GameManager.productUris[(this.loader.productIndex << 1) + 1]);
                        }
                    } catch (Exception ex) {}
                    return true;
                }
                // Unless holeScene is in state 100, a screen that already started loading exits
                // to the menu; otherwise it registers for frame updates.
                if (game.holeScene != null && game.holeScene.state != 100) {
                    if (this.started) {
                        ResourceCache.clearCache();
                        game.quit();
                        return true;
                    }
                    game.loadingScreen.start(this, 20);
                }

                // Advance loading once if the menu has no source yet
                if (this.loader != null) {
                    if (this.loader.menu == null) {
                        // The hole scene is loaded to its end too: scorePanel and courseHoles are
                        // made only then.
                        int progress;
                        do {
                            progress = this.getProgress(100);
                        } while (progress >= 0 && progress < 100);
                    }
                    result = this.loader.onMessage(game, prm1, prm2);
                }
                else {
                    result = true;
                }
				break;
				
            case 257:
				break;

            case 65532:
                // ready is set in the constructor and on completion, and decides whether releasing
                // pauses the music.
                if (this.ready) {
                    ResourceCache.getPlatform().pauseTrack();
                }
                break;

            case 65533:
            	// Music is paused before it is stopped.
            	ResourceCache.getPlatform().pauseTrack();
            	ResourceCache.getPlatform().stopPlayer();
            	break;
            
            case 65534:
                // Music resumes only when optionM is 1.
                if (game.settings.optionM == 1) {
                    ResourceCache.getPlatform().startMusic();
                }
                break;

            default:
                //--- Message not handled.
                result = false;
                break;
        }
        return result;
    }

}
