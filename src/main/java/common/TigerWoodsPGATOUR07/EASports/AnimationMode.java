/*
 * Two modes, STATIC and ANIMATED; copyValues gives each caller its own copy of the constant array.
 */
package common.TigerWoodsPGATOUR07.EASports;

public enum AnimationMode {
   STATIC,
   ANIMATED;

   public static AnimationMode[] copyValues() {
      return values().clone();
   }
}
