package common.TigerWoodsPGATOUR07.EASports;

class ModelData {
   short[] scratchA;
   short[] scratchB;
   short width;
   short height;
   short depth;
   byte type;
   byte flags;
   byte count;
   byte frameCount;
   byte boneCount;
   byte[] byteDataA;
   byte[] byteDataB;
   short[][] shortGridA;
   short[][] shortGridB;
   short[][] shortGridC;
   short[][] shortGridD;

   /**
    * The 3-element scratch arrays are allocated once per instance.
    */
   ModelData() {
      scratchA = new short[3];
      scratchB = new short[3];
   }

   /**
    * Drops only the bulk arrays. The scratch arrays and the scalar fields keep their values.
    */
   void clearArrays() {
      byteDataA = null;
      byteDataB = null;
      shortGridA = (short[][])null;
      shortGridB = (short[][])null;
      shortGridC = (short[][])null;
      shortGridD = (short[][])null;
   }
}
