/*
 * Holds a texture's size plus its own copy of width * height palette-index bytes, read from a
 * larger buffer starting at an offset.
 */
package common.render;

public class Texture
{
	protected Texture( short width, short height, byte[] pixels, int offset )
	{
		this.width = width;
		this.height = height;
		this.pixels = new byte[width * height];
		System.arraycopy( pixels, offset, this.pixels, 0, width * height );
	}

	protected final short width;
	protected final short height;
	protected final byte[] pixels;
}
