/*
 * Routes numbered midlet events to a single CourseHud round held in gameplay, which is null while
 * no round exists. Event 65531 hands a state id to enterState, which applies it at once through
 * dispatchState if a round exists. Otherwise event 65535 applies the stored id when startOrResume
 * creates the round. dispatchState sets settings, a game type and a pending event for that state.
 * Later events pass keys, commands, painting and resume calls to the round, and events 65532 and
 * 65531 can drop it.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ResourceCache;
import common.cache.ScreenManager;

public class GameStateHandler implements Progressive, SoundIds {

    /**
     * Last id stored by enterState; startOrResume replays it into dispatchState when it creates a
     * new round.
     */
    private int stateId;

    /**
     * The first call creates the round, links it to the midlet and applies the stored state. Later
     * calls update the existing round and ask the display to switch. Always returns true.
     */
    private boolean startOrResume(GameManager midlet) {
        if (gameplay == null) {
            gameplay = new CourseHud();
            gameplay.game = midlet;
            dispatchState(midlet, stateId, midlet.initialized);
        } else {
            gameplay.update(midlet);
            midlet.display2.requestSwitch();
        }
        return true;
    }

    private boolean enterState(GameManager midlet, int stateId, int param) {
        Log.log("GameState onEnter() : " + stateId + ", " + param);

        // State 28 with param 1 takes state 12's path, where the game type comes from
        // settings.holeState.
        if (stateId == 28 && param == 1) {
            stateId = 12;
        }
        this.stateId = stateId;
        // With no round yet the state is only stored, and startOrResume applies it later.
        if (gameplay != null) {
            dispatchState(midlet, stateId, midlet.initialized);
        }
        return true;
    }

    /**
     * Reads the round's clubTable, so a round must exist and i must be a valid index.
     */
    public byte getTableByte(int i) {
        return gameplay.clubTable[i];
    }

    @Override
    public int getProgress(long l) {
        return gameplay.getProgress(l);
    }

    /**
     * Only ids 9 to 17 have an effect, and any other id leaves everything unchanged. Ids 10 and 13
     * to 17 restore the hole and club set from lastClearedSlot and lastOwnedSlot and pick game
     * types 6, 1, 2, 3, 4 and 5; for example, id 15 gives type 3. Every case but 9 queues event
     * 29.
     */
    void dispatchState(GameManager midlet, int param, boolean initialized) {
        switch (param) {
            // Queues event 32 and clears midlet.initialized when it is set, otherwise event 33, so
            // dispatching 9 twice in a row gives 32 and then 33.
            case 9:
                if (!midlet.initialized) {
                    gameplay.setPendingEvent((byte) 33);
                } else {
                    gameplay.setPendingEvent((byte) 32);
                    midlet.initialized = false;
                }
                break;
            case 10:
                midlet.settings.currentHole = midlet.settings.lastClearedSlot;
                midlet.settings.clubSetId = midlet.settings.lastOwnedSlot;
                gameplay.setGameType((byte) 6);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            case 11:
                // For an integer random r, |r % 7 - 1| lies in 0..7: r = 15 gives 0, and r = -6
                // gives 7. The club set below lies in 0..5.
                // The pick is drawn again until the golfer and the course are installed.
                do {
                midlet.settings.currentHole = (byte) java.lang.Math.abs((common.render.TrigMath.nextRandom(gameplay.randomSource) % 7 - 1));
                midlet.settings.clubSetId = (byte) java.lang.Math.abs((common.render.TrigMath.nextRandom(gameplay.randomSource) % 6));
                } while (!midlet.settings.regionUnlocked[midlet.settings.currentHole] || !midlet.settings.regionCompleted[midlet.settings.clubSetId]);
                midlet.settings.careerFlagA = 3;
                gameplay.setGameType((byte) 0);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            // Unlike 10 and 13 to 17, this case keeps the current hole and club set and takes the
            // game type from settings.holeState.
            case 12:
                gameplay.setGameType(midlet.settings.holeState);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            case 13:
                midlet.settings.currentHole = midlet.settings.lastClearedSlot;
                midlet.settings.clubSetId = midlet.settings.lastOwnedSlot;
                gameplay.setGameType((byte) 1);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            case 14:
                midlet.settings.currentHole = midlet.settings.lastClearedSlot;
                midlet.settings.clubSetId = midlet.settings.lastOwnedSlot;
                gameplay.setGameType((byte) 2);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            case 15:
                midlet.settings.currentHole = midlet.settings.lastClearedSlot;
                midlet.settings.clubSetId = midlet.settings.lastOwnedSlot;
                gameplay.setGameType((byte) 3);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            case 16:
                midlet.settings.currentHole = midlet.settings.lastClearedSlot;
                midlet.settings.clubSetId = midlet.settings.lastOwnedSlot;
                gameplay.setGameType((byte) 4);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
            case 17:
                midlet.settings.currentHole = midlet.settings.lastClearedSlot;
                midlet.settings.clubSetId = midlet.settings.lastOwnedSlot;
                gameplay.setGameType((byte) 5);
                gameplay.setPendingEvent((byte) 29);
                midlet.initialized = false;
                break;
        }
    }

    public boolean isActive() {
        return gameplay != null;
    }

    /**
     * Drops the round, as param 1 of event 65532 does; the round was already disposed when the
     * in-game menu was entered.
     */
    public void endRound() {
        gameplay = null;
    }

    @Override
    public boolean onHit(common.javax.microedition.midlet.MidletBase midlet, int event, int param, Object payload) {
        boolean is;
        switch (event) {
            default:
                return false;

            case 65535:
                is = startOrResume((GameManager) midlet);
                return is;

            case 65534:
                if (gameplay != null) {
                    gameplay.resume();
                }
                return true;

            case 65533:
                if (gameplay != null) {
                    gameplay.finishTurn();
                }
                return true;

            case 65530:
                is = true;
                if (gameplay != null) {
                    gameplay.paint((GameManager) midlet, (common.javax.microedition.lcdui.Graphics) payload);
                }
                return is;

            case 28673:
                // Passes param to handleCommand and returns its result, with no check for a
                // missing round.
                return gameplay.handleCommand((GameManager) midlet, param);

            // Key events return false when no round exists, leaving them to other handlers.
            case 257:
                if (gameplay != null) {
                    // In game mode 3, param -9 returns to the menu and pauses the round, which
                    // gameplay keeps so that the in-game menu can resume it.
                    if (gameplay.getGameMode() == 3 && param == -9)
                    {

                        GameManager game = (GameManager) midlet;
                        // reset() pops this screen; its exit event (65532) opens the menu and
                        // pauses the round, so that is not done here a second time.
                        game.display2.reset();
                        return true;
                    }
                    return gameplay.handleKeyPress((GameManager) midlet,
                            param);
                }
                return false;

            case 258:
                if (gameplay != null) {
                    return gameplay.handleKey((GameManager) midlet, param);
                } else {
                    return false;
                }

            case 65532:

                // Params -8 and 4 first settle a pending chip or confirm choice and return false
                // without the shot-mode handling below.
                if (param == -8 || param == 4) {
                    if (gameplay != null) {

                        // chipMode is checked first, so when both flags are set only the chip
                        // branch runs, and confirmPressed stays set for the next such event.
                        if (gameplay.chipMode || gameplay.confirmPressed) {
                            if (gameplay.chipMode) {
                                gameplay.setPendingEvent(gameplay.holeDifficulty);
                                gameplay.holeDifficulty = 0;
                                gameplay.chipMode = false;
                            } else if (gameplay.confirmPressed) {
                                // Event 10 is queued only when the menu index is not 1, clubIndex
                                // is below 256 and soundSetting is 1; otherwise event 4.
                                if (gameplay.getMenuIndex() != 1 && gameplay.clubIndex < 256 && gameplay.game.settings.soundSetting == 1 && !gameplay.chipMode) {
                                    gameplay.setPendingEvent((byte) 10);
                                    gameplay.confirmPressed = false;
                                } else {
                                    gameplay.setPendingEvent((byte) 4);
                                    gameplay.confirmPressed = false;
                                }
                            }
                            return false;
                        }
                    }
                    // Reached only when neither flag was set; in game mode 10 it queues event 18
                    // and marks the ball in hand.
                    if (gameplay != null && gameplay.getGameMode() == 10) {
                        gameplay.setPendingEvent((byte) 18);
                        gameplay.ballInHand = true;
                        gameplay.confirmPressed = false;
                        return false;
                    }
                }
                // Param 1 drops the round, the same as endRound.
                if (param == 1) {
                    gameplay = null;

                    return true;
                }

                is = true;
                // Outside game mode 1, params other than 2 and 28 stop and release the platform,
                // reset the menu loader and put the round into shot mode; the result is true
                // either way.
                if (gameplay != null && gameplay.getGameMode() != 1) {
                    if (param != 2 && param != 28) {
                        ResourceCache.getPlatform().stopAndRelease();
                        ((GameManager) midlet).menuScreen.loader.resetMenu((GameManager) midlet);
                        gameplay.enterShotMode();
                    }
                    return is;
                }
                return is;

            case 65531:
                ((GameManager) midlet).display2.setFrameRate(50);
                ScreenManager.inTransition = false;

                if (gameplay != null) {
                    // A round whose loadStep is below 100 is dropped, and the event ends there,
                    // before the param handling below.
                    if (gameplay.loadStep < 100) {

                        gameplay = null;
                        return true;
                    }
                }
                // The dialog value is (slotIndexI + 1) * 25 + 25, so slot 0 gives 50 and slot 2
                // gives 100. Param 30 then goes on to enterState like any id other than 0 and 4.
                if (param == 30) {
                    if (((GameManager) midlet).settings.totalRounds != 0) {
                        ((GameManager) midlet).display2.setScreen(((GameManager) midlet).menuScreen, 35);
                        ((GameManager) midlet).display2.pushScreen(((GameManager) midlet).progressDialog, 5, new Integer((((GameManager) midlet).settings.slotIndexI + 1) * 25 + 25));
                    } else {
                        ((GameManager) midlet).display2.reset();
                        ((GameManager) midlet).display2.setScreen(((GameManager) midlet).menuScreen, param);
                    }
                }
                if (param == 0 || param == 4) {
                    ResourceCache.getPlatform().stopAndRelease();
                    return true;
                }
                // payload must be an Integer here, otherwise the cast throws ClassCastException.
                return enterState((GameManager) midlet, param, ((Integer) payload).intValue());
        }
    }

    public short getSpawnSlot(int i) {
        // Takes column i of the gridData row for settings.slotIndexI, formats it with
        // swingMeterSetting, and narrows the result to short, dropping any higher bits.
        return (short) gameplay.game.getFormattedValue(gameplay.gridData[gameplay.game.settings.slotIndexI][i], 0, gameplay.game.settings.swingMeterSetting);
    }

    public void updateSession() {
        // A round must exist; only its aim controller is optional.
        if (gameplay.aimController != null) {
            gameplay.aimController.clear();
        }
    }
    /**
     * Null while no round exists. startOrResume sets it; endRound, event 65532 with param 1, and
     * event 65531 with a part-loaded round clear it.
     */
    public CourseHud gameplay;
}
