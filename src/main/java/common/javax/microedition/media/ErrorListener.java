/*
 * Logs a MediaPlayer error code and sets the owner's state to 5. Returning false marks the error
 * as unhandled, so MediaPlayer then calls the completion listener.
 */
package common.javax.microedition.media;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    final SoundPlayer owner;

    ErrorListener( SoundPlayer owner ) {
        this.owner = owner;
    }

    @Override
    public boolean onError( MediaPlayer mp, int what, int extra ) {
        System.out.println( "Sound error " + what );
        owner.state = 5;
        return false;
    }
}
