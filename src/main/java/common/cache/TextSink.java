/*
 * Declares where text is sent for display, with or without a flags value.
 */
package common.cache;

public abstract interface TextSink
{
   public abstract void showText(String text);

   public abstract void showTextWithFlags(String text, short flags);
}
