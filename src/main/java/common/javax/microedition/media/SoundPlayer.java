/*
 * Plays one raw resource through an Android MediaPlayer that is created on demand; three listeners
 * update loopCount and state. play creates and configures the player when none exists, then starts
 * it and applies the volume. pause stops and releases the player, so the next play builds a new
 * one that starts from the beginning. A loop count of -1 turns on MediaPlayer looping, and other
 * counts are counted down by CompletionListener.
 */
package common.javax.microedition.media;

import android.media.MediaPlayer;

import common.app.activity.AppContext;

public class SoundPlayer {
    private boolean looping;
    public int sourceResource;
    public MediaPlayer player = null;
    
    private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener( this );
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener( this );
    private MediaPlayer.OnErrorListener errorListener = new ErrorListener( this );
    
    private long position = 0;
    
    private float volume = 1.0f; // 0.0 (silent) - 1.0 (max volume)
    /**
     * Passes left before playback stops. CompletionListener decrements it after each pass and
     * replays while it stays above 0. A count of 3 gives three plays, and the default 0 gives one.
     */
    int loopCount;

    // 1 = prepared, 2 = finished or stopped, 4 = started, 5 = error
    int state = 0;

    private void attachListeners() {
        player.setOnPreparedListener( preparedListener );
        player.setOnCompletionListener( completionListener );
        player.setOnErrorListener( errorListener );
    }
    
    private void applyVolume() {
        if ( player != null ) {
            player.setVolume( volume, volume );
        }
    }
    
    public void release() {
        if ( player != null ) {
            player.release();
            // Nulling player makes the next play create a new MediaPlayer.
            player = null;
        }
    }

    public void setLoopCount( int count ) {
        this.loopCount = count;
        // Only -1 uses MediaPlayer's own looping; any other count relies on replaying after each
        // completion.
        looping = loopCount == -1;
    }

    public int getState() {
        return state;
    }

    public void play() {
        // For any state other than 3, the player is created if missing, and its listeners and
        // looping are set again.
        if ( state != 3 ) {
            if ( player == null ) {
                try {
                    // MediaPlayer.create prepares the player before returning and gives null on
                    // failure. player can then stay null, and play does nothing more.
                    player = MediaPlayer.create( AppContext.getActivity(), sourceResource );
                }
                catch ( Exception e ) {
                    System.out.println( "Media exception: " + e.toString() );
                }
            }
        
            if ( player != null ) {
                // State 1 is set here directly because create has already prepared the player
                // before the prepared listener is attached.
                state = 1;
                attachListeners();
                player.setLooping( looping );
            }
        }

        if ( player != null ) {
            try {
                player.start();
                applyVolume();
                state = 4;
            }
            catch ( IllegalStateException e ) {
                // A player that refuses to start is recorded as state 5 and kept.
                state = 5;
            }
        }
    }

    public void pause() {
        if ( player != null ) {
            try {
                // pause and then stop move a playing player to the stopped state. release in
                // finally frees it even if either call throws, so a later play starts over.
                player.pause();
                player.stop();
                state = 2;
            }
            catch ( IllegalStateException e ) {
                state = 5;
            } finally {
                release();
            }
        }
    }
}
