/*
 * Data holder for a shape, with three-point x and y arrays made by the constructor; reset() drops
 * only the group and coordinate tables.
 */
package common.TigerWoodsPGATOUR07.EASports;

class ModelData {
   short[] pointsX;
   short[] pointsY;
   short posX;
   short posY;
   short extraValue;
   byte type;
   byte flags;
   byte id;
   byte groupCount;
   byte variant;
   byte[] groupIds;
   byte[] groupSizes;
   short[][] x1;
   short[][] y1;
   short[][] x2;
   short[][] y2;

   ModelData() {
      pointsX = new short[3];
      pointsY = new short[3];
   }

   void reset() {
      groupIds = null;
      groupSizes = null;
      x1 = null;
      y1 = null;
      x2 = null;
      y2 = null;
   }
}
