/*
 * Reads a binary tile table into six parallel arrays indexed by row and then column. createFrom
 * builds and returns a new parser instead of filling the one it is called on, so that instance
 * serves only to create others. release has nothing to free. Every value is masked to be unsigned,
 * so a byte of -1 is stored as 255.
 */
package common.cache;

/**
 * Layout: four unsigned header bytes (frameWidth, frameHeight, cols, rows), then rows*cols cells
 * in row-major order, 8 bytes each. Example: 3 cols by 2 rows take 4 + 6*8 = 52 bytes.
 */
public class TileDataParser extends BaseResource
{
    int frameWidth;
    int frameHeight;
    int cols;
    int rows;
    int[][] sourceX;
    int[][] sourceY;
    int[][] tileWidth;
    int[][] tileHeight;
    int[][] offsetY;
    int[][] offsetX;


    @Override
    public void release()
    {
    }

    @Override
    protected BaseResource createFrom(byte[] data, String name, byte[] extra)
    {
        TileDataParser parser = new TileDataParser();

        int offset = 0;
        // The offset moves forward by one after each byte is read and by two after each short.
        parser.frameWidth = PakUtil.readByte(data, offset) & 255;
        ++offset;
        parser.frameHeight = PakUtil.readByte(data, offset) & 255;
        ++offset;
        parser.cols = PakUtil.readByte(data, offset) & 255;
        ++offset;
        parser.rows = PakUtil.readByte(data, offset) & 255;
        ++offset;
        // The outer arrays have rows entries. When rows or cols is 0, only the four header bytes
        // are read.
        parser.sourceX = new int[parser.rows][];
        parser.sourceY = new int[parser.rows][];
        parser.tileWidth = new int[parser.rows][];
        parser.tileHeight = new int[parser.rows][];
        parser.offsetY = new int[parser.rows][];
        parser.offsetX = new int[parser.rows][];

        for (int row = 0; row < parser.rows; ++row)
        {
            parser.sourceX[row] = new int[parser.cols];
            parser.sourceY[row] = new int[parser.cols];
            parser.tileWidth[row] = new int[parser.cols];
            parser.tileHeight[row] = new int[parser.cols];
            parser.offsetY[row] = new int[parser.cols];
            parser.offsetX[row] = new int[parser.cols];

            // Each cell: two 16-bit values followed by four single bytes.
            for (int col = 0; col < parser.cols; ++col)
            {
                // Masking with 0xffff keeps the source coordinates unsigned, from 0 to 65535.
                parser.sourceX[row][col] = PakUtil.readShort(data, offset) & '\uffff';
                // A short takes two bytes, so a whole cell takes 2 + 2 + 4 = 8 bytes.
                offset += 2;
                parser.sourceY[row][col] = PakUtil.readShort(data, offset)
                                                   & '\uffff';
                offset += 2;
                parser.tileWidth[row][col] = PakUtil.readByte(data, offset) & 255;
                ++offset;
                parser.tileHeight[row][col] = PakUtil.readByte(data, offset) & 255;
                ++offset;
                // offsetY comes before offsetX in each cell, the reverse of the x-then-y order
                // used for the source coordinates.
                parser.offsetY[row][col] = PakUtil.readByte(data, offset) & 255;
                ++offset;
                parser.offsetX[row][col] = PakUtil.readByte(data, offset) & 255;
                ++offset;
            }
        }

        return parser;
    }
}
