/*
 * Runs when the owner's MediaPlayer finishes a pass. It counts down the owner's loops and plays
 * again while any remain; otherwise it sets state 2 and releases the player.
 */
package common.javax.microedition.media;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayer owner;

    CompletionListener( SoundPlayer owner ) {
        this.owner = owner;
    }

    @Override
    public void onCompletion( MediaPlayer mp ) {
        owner.loopCount--;
        
        if ( owner.loopCount > 0 ) {
            owner.play();
        }
        else {
            owner.state = 2;
            owner.release();
        }
    }
}
