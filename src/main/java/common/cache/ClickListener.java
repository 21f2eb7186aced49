package common.cache;

/**
 * Screen callback: an event code, a value and a data object; returns whether the screen takes it.
 */
public abstract interface ClickListener
{
   public abstract boolean onHit(common.javax.microedition.midlet.MidletBase midlet, int event, int value, Object data);
}
