/*
 * Five public int fields, grid and world coordinates plus a height, and no logic.
 */
package common.TigerWoodsPGATOUR07.EASports;

class StateRecord
{

    public int gridX;
    public int gridZ;
    public int worldX;
    public int height;
    public int worldZ;
}
