/*
 * Builds a SoundPlayer that only records the resource id. No MediaPlayer exists until play runs,
 * so a bad resource is first met there rather than here.
 */
package common.javax.microedition.media;

public final class MediaManager {
    
    public static SoundPlayer createPlayer( int streamResource ) {
        
        SoundPlayer player = new SoundPlayer();
        
        try {
            player.sourceResource = streamResource;
        } catch (Exception e) {
            player.player = null;
            System.out.println("Error: Manager failed to load media!");
            player = null;
        }

        return player;
    }
}
