package common.TigerWoodsPGATOUR07.EASports;

/**
 * Plain mutable holder: fields start at zero and nothing checks them.
 */
class StateRecord
{

    public int startFrame;
    public int endFrame;
    public int currentFrame;
    public int speed;
    public int loopCount;
}
