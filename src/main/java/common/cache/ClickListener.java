package common.cache;

/**
 * Hit callback with a point, a data object and a boolean result.
 */
public abstract interface ClickListener
{
   public abstract boolean onHit(common.javax.microedition.midlet.MidletBase midlet, int x, int y, Object data);
}
