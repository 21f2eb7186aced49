package common.cache;

import common.TigerWoodsPGATOUR07.EASports.GameManager;

/**
 * Plays one track at a time through trackIds. The sound and vibrate switches are static, so all
 * instances share them.
 */
public class SoundPlayer {
   static boolean soundEnabled;
   static boolean vibrateEnabled;
   byte currentTrack;
   byte savedTrack;
   int[] trackIds = new int[15];
   static common.javax.microedition.lcdui.DisplayManager vibrator;
   common.javax.microedition.media.SoundPlayer playerControl;
   boolean looping;

   public static SoundPlayer create() {
      SoundPlayer s = new SoundPlayer();
      soundEnabled = true;
      vibrateEnabled = true;
      vibrator = common.javax.microedition.lcdui.DisplayManager.getInstance(GameManager.getInstance());
      return s;
   }

   public void play(byte id) {
      this.playTrack(id, false);
   }

   public void playTrack(byte id, boolean loop) {
      // Ignored when sound is off, when the id maps to 0, or when it is already the current track.
      // stopPlayer sets currentTrack to -1 so the track can be replayed. id must be below
      // trackIds.length. The id becomes current once the old player is stopped and the new one
      // is made.
      if (soundEnabled && this.trackIds[id] != 0 && this.currentTrack != id) {
         if (this.playerControl != null) {
            this.stopAndRelease();
         }

         try {
            this.playerControl = common.javax.microedition.media.MediaManager.createPlayer(this.trackIds[id]);
         } catch (Exception e) {
            this.playerControl = null;
            return;
         }
         this.currentTrack = id;

         this.looping = loop;

         try {
            this.playerControl.setLoopCount(this.looping ? -1 : 1);
            this.playerControl.play();

            try {
               Thread.yield();
            } catch (Throwable e) {
            }

            try {
               Thread.sleep(10L);
            } catch (Throwable e) {
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * The array is copied, so later changes to ids have no effect.
    */
   public void setTrackIds(int[] ids) {
      this.trackIds = new int[ids.length];
      System.arraycopy(ids, 0, this.trackIds, 0, ids.length);
   }

   public void stopAndRelease() {
      if (this.isPlaying()) {
         this.stopPlayer();
      }

      if (this.playerControl != null) {
         this.playerControl.release();
         this.playerControl = null;
      }

   }

   /**
    * Exceptions are swallowed, including the one raised when no player exists.
    */
   public void stopPlayer() {
      this.currentTrack = -1;

      try {
         this.playerControl.pause();
      } catch (Exception e) {
      }

   }

   /**
    * Remembers the track only when it is looping; otherwise it stores -1.
    */
   public void pauseTrack() {
      if (this.looping) {
         this.savedTrack = this.currentTrack;
      } else {
         this.savedTrack = -1;
      }

      this.stopPlayer();
   }

   /**
    * Starts again, looping, the track that pauseTrack saved; nothing when it saved none.
    */
   public void startMusic() {
      if (this.savedTrack >= 0) {
         this.playTrack(this.savedTrack, true);
      }
   }

   public void enableSound() {
      soundEnabled = true;
   }

   public void disableSound() {
      soundEnabled = false;
      this.stopPlayer();
   }

   public boolean isPlaying() {
      return this.playerControl == null ? false : this.playerControl.getState() == 4;
   }

   public void vibrate() {
      if (vibrateEnabled) {
         vibrator.vibrate(200);
      }

   }

   public void enableVibrate() {
      vibrateEnabled = true;
   }

   public void disableVibrate() {
      vibrateEnabled = false;
   }
}
