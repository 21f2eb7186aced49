package common.cache;

import android.graphics.Rect;

import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.lcdui.Image;

public class PngImage extends BaseResource
{
	private Image  image;
	private int    width, 
	               height;

	protected PngImage(){};
	
	public PngImage(int resid)
	{
	    try
	    {
	        image  = Image.createFromResource(resid);
	        width  = image.getWidth();
	        height = image.getHeight();
	    } catch(Exception ex)
	    {
	    }
	}

	/**
	 * CRC-32 as used by PNG chunks. It returns the register without the final inversion, so the
	 * caller applies ~. The table is built on the first call.
	 */
	static int crc32(byte[] buf, int start, int length)
	{
		int   crc  = 0xFFFFFFFF,
		      idx;

		if (crcTable == null)
		{
			initCrcTable();
		}

		while(length-- != 0)
		{
			idx = (crc ^ buf[start]) & 0xFF;
			crc = (crc >>> 8) ^ crcTable[idx];
			start++;
		}

		return crc;
	}

	/**
	 * Overwrites the data of the first PLTE chunk in place and rewrites its CRC. Chunk layout is
	 * 4-byte length, 4-byte type, data, 4-byte CRC.
	 */
	static void writePalette(byte[] png, byte[] rawChunk)
	{
		int    len;
		int    start = 0,
		       end;

		// Seeks for a Palette chunk (PLTE)
		for(int i = 0; i < png.length - 4; i++)
		{
			if(png[i+0] == 'P' && png[i+1] == 'L' && png[i+2] == 'T' && png[i+3] == 'E')
			{
				// Back up to the length field that precedes the type.
				start = i - 4;

				break;
			}
		}

		// Get the length of the nearest palette chunk
		len   = ((png[start] & 0xFF)<<24) + ((png[start+1] & 0xFF)<<16) + ((png[start+2] & 0xFF)<<8) + (png[start+3] & 0xFF);
		// Skip the length and type fields to reach the chunk data.
		start = start + 8;
		end   = start + len;

		// Copy the palette to the chunk content
		for (int i = 0; i < rawChunk.length; i++)
		{
			// The length field is kept, so rawChunk should fill exactly len bytes. The CRC covers
			// len + 4 bytes starting at the type field.
			png[start+i] = rawChunk[i];
		}

		// Calculate the CRC of chunk type & content
		len = ~crc32(png, start - 4, len + 4);

		// Write the CRC
		png[end++] = (byte)(len>>24);
		png[end++] = (byte)(len>>16);
		png[end++] = (byte)(len>>8);
		png[end++] = (byte)len;
	}

	/**
	 * Retrieves the specified palette entry from a pack of palettes
	 * @param palettes Packed palettes, each prefixed by its color count (0 means 256)
	 * @param index    Index of the wanted palette
	 * @return         The RGB bytes of the palette, or null if it cannot be read
	 */
	public static byte[] extractPalette(byte[] palettes, int index)
	{
		byte[] palette;
		int n = 0;

		try
		{
			// Seeks for the palette matching the given index
			for(int i = 0; i < index; i++, n++)
			{
				// Each palette is a count byte (0 means 256) followed by count * 3 RGB bytes. With
				// the loop's n++, for [2, 6 bytes, ...] index 1 starts at n = 7.
				n += ((palettes[n] == 0 ? 256 : (palettes[n] & 0xFF)) * 3);
			}
			// Copy the found palette to the new palette
			palette = new byte[ ((palettes[n] == 0 ? 256 : (palettes[n] & 0xFF)) * 3) ];
			
			n++;
			for (int i = 0; i < palette.length; i++, n++)
			{
				palette[i] = palettes[n];
			}
		}
		catch(Exception ex)
		{
			// An index past the end or truncated data yields null.
			palette = null;
		}

		return palette;
	}
	
	static int[] crcTable;

	static void initCrcTable()
	{
		crcTable = new int[256];
		int c;

		for (int n = 0; n < 256; n++)
		{
			c = n;

			for (int k = 8; k > 0; k--)
			{
				if ((c & 1) == 1)
				{
					// The reflected CRC-32 polynomial used by PNG and zlib.
					c = 0xEDB88320 ^ (c >>> 1);
				}
				else
				{
					c >>>= 1;
				}
			}

			crcTable[n] = c;
		}
	}

	@Override
	protected BaseResource createFrom(byte[] bytes, String name, byte[] palette)
	{
		PngImage img = new PngImage();

		if (palette != null)
		{
			// The palette is patched into the given bytes themselves before decoding.
			writePalette(bytes, palette);
		}

		img.image  = Image.createFromBytes(bytes, 0, bytes.length);
		img.width  = img.image.getWidth();
		img.height = img.image.getHeight();

		return img;
	}

	@Override
	public void release()
	{
		image = null;
	}

	public void drawAt(Graphics g, int x, int y)
	{
		Rect clip = g.getClipRect();
		g.setClip(x, y, width, height);
		// Anchor 20 combines the 16 and 4 bits, which drawAnchored treats as zero offsets, so x, y
		// is the top-left corner.
		g.drawImage(image, x, y, 20);
		g.setClipRect(clip);
	}

	public void drawAnchored(Graphics g, int x, int y, int anchor)
	{
	    // Anchoring
		int ox = 0,
		    oy = 0;

		// Later tests win: 0x20 over 0x10 over 2 vertically, and 4 over 8 over 1 horizontally.
		if((anchor & 2) != 0)
		    oy = height >> 1;
		if((anchor & 0x10) != 0)
		    oy = 0;
		if((anchor & 0x20) != 0)
		    oy = height;

		if((anchor & 1) != 0)
		    ox = width >> 1;
		if((anchor & 8) != 0)
		    ox = width;
		if((anchor & 4) != 0)
		    ox = 0;

		Rect clip = g.getClipRect();
		g.setClip(x - ox, y - oy, width, height);
		g.drawImage(image, x, y, anchor);
		g.setClipRect(clip);
	}

	public void drawClipped(
			Graphics g,
			int      x,
			int      y,
			int      w,
			int      h,
			int      dx,
			int      dy)
	{
		Rect clip = g.getClipRect();
		// clipRect intersects with the current clip. dx, dy are the offset within the image shown
		// at x, y.
		g.clipRect(x, y, w, h);
		g.drawImage(image, x - dx, y - dy, 20);
		g.setClipRect(clip);
	}

	public void drawClippedFlipped(
			Graphics g,
			int      x,
			int      y,
			int      w,
			int      h,
			int      dx,
			int      dy,
			boolean  hflip)
	{
		Rect clip = g.getClipRect();
		g.clipRect(x, y, w, h);
		g.drawRegion(image, x - dx, y - dy, w, h, 20);
		g.setClipRect(clip);
	}

	public void drawSimple(Graphics g, int x, int y)
	{
		g.drawImage(image, x, y, 20);
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
