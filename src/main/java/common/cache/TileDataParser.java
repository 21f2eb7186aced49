package common.cache;

/**
 * Layout: four unsigned header bytes (kind, level, cols, rows), then rows*cols cells in row-major
 * order, 8 bytes each. Example: 3 cols by 2 rows take 4 + 6*8 = 52 bytes.
 */
public class TileDataParser extends BaseResource
{
    int kind;
    int level;
    int cols;
    int rows;
    int[][] tileIds;
    int[][] tileFlags;
    int[][] tileOffsetX;
    int[][] tileOffsetY;
    int[][] tileWidth;
    int[][] tileHeight;


    @Override
    public void release()
    {
    }

    @Override
    protected BaseResource createFrom(byte[] data, String name, byte[] extra)
    {
        TileDataParser parser = new TileDataParser();

        if (parser == null)
            parser = null;
        else
        {
            int offset = 0;
            parser.kind = PakUtil.readByte(data, offset) & 255;
            ++offset;
            parser.level = PakUtil.readByte(data, offset) & 255;
            ++offset;
            parser.cols = PakUtil.readByte(data, offset) & 255;
            ++offset;
            parser.rows = PakUtil.readByte(data, offset) & 255;
            ++offset;
            // A row or column count of 0 gives empty arrays, and no cell bytes are read.
            parser.tileIds = new int[parser.rows][];
            parser.tileFlags = new int[parser.rows][];
            parser.tileOffsetX = new int[parser.rows][];
            parser.tileOffsetY = new int[parser.rows][];
            parser.tileWidth = new int[parser.rows][];
            parser.tileHeight = new int[parser.rows][];

            for (int row = 0; row < parser.rows; ++row)
            {
                parser.tileIds[row] = new int[parser.cols];
                parser.tileFlags[row] = new int[parser.cols];
                parser.tileOffsetX[row] = new int[parser.cols];
                parser.tileOffsetY[row] = new int[parser.cols];
                parser.tileWidth[row] = new int[parser.cols];
                parser.tileHeight[row] = new int[parser.cols];

                // Each cell: two 16-bit values followed by four single bytes.
                for (int col = 0; col < parser.cols; ++col)
                {
                    // Masking with 0xffff keeps ids and flags unsigned, from 0 to 65535.
                    parser.tileIds[row][col] = PakUtil.readShort(data, offset) & '\uffff';
                    offset += 2;
                    parser.tileFlags[row][col] = PakUtil.readShort(data, offset)
                                                       & '\uffff';
                    offset += 2;
                    // Single bytes are masked to 0-255.
                    parser.tileOffsetX[row][col] = PakUtil.readByte(data, offset) & 255;
                    ++offset;
                    parser.tileOffsetY[row][col] = PakUtil.readByte(data, offset) & 255;
                    ++offset;
                    parser.tileWidth[row][col] = PakUtil.readByte(data, offset) & 255;
                    ++offset;
                    parser.tileHeight[row][col] = PakUtil.readByte(data, offset) & 255;
                    ++offset;
                }
            }
        }

        return parser;
    }
}
