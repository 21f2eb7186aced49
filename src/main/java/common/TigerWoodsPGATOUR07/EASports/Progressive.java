package common.TigerWoodsPGATOUR07.EASports;

import common.cache.ClickListener;

/**
 * Screen that reports loading progress.
 */
public interface Progressive extends ClickListener {

    /**
     * Gets the progress of the loader.
     * 
     * @param delta the time step passed to the loader
     * 
     * @return -1 if error, 0-100 for percent complete
     */
    public abstract int getProgress(long delta);
}
