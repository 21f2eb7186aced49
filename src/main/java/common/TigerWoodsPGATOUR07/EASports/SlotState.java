/*
 * Public holder of two fixed Vector3i objects, a count and a flag.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.render.Vector3i;

public class SlotState {
    public final Vector3i first = new Vector3i();
    public final Vector3i second = new Vector3i();
    public int count;
    public boolean flag;
}
