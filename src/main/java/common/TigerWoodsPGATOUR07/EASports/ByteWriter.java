/*
 * Passes each byte to the sound player's play method, dropping negative values, so only 0 to 127
 * reach it.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.SoundPlayer;

public class ByteWriter
{

    public ByteWriter(SoundPlayer output)
    {
        this.output = output;
    }

    public void writeByte(byte i)
    {
        if(i >= 0)
        {
            output.play(i);
        }
    }

    private SoundPlayer output;
}
