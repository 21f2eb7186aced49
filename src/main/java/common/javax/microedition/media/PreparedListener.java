/*
 * Sets the owner's state to 1, meaning prepared, when MediaPlayer reports preparation done.
 */
package common.javax.microedition.media;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final SoundPlayer owner;

    PreparedListener( SoundPlayer owner ) {
        this.owner = owner;
    }

    @Override
    public void onPrepared( MediaPlayer mp ) {
        owner.state = 1;
    }
}
