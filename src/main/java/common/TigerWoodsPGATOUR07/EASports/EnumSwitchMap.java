/*
 * Package-private class with nothing but an empty constructor.
 */
package common.TigerWoodsPGATOUR07.EASports;

class EnumSwitchMap
{

    EnumSwitchMap()
    {
    }
}
