/*
 * Parses a frames resource into one SelectableList per frame. The header must start with the bytes
 * I, G, L, then the frames type code, then a value of at most 1. The cache calls createFrom on a
 * registered handler instance, which builds a new FrameSet. Every accessor afterwards delegates to
 * the list at currentFrame, so that index must stay within frames.
 */
package common.cache;

/**
 * Represents a set of frames parsed from an IGL resource. Each frame holds
 * its items and a current selection; calls act on the current frame.
 */
public class FrameSet extends BaseResource
{
	/**
	 * Null after release, so accessors must not be called then.
	 */
	public  SelectableList[] frames;
	/**
	 * Stays -1 until parsing selects frame 0.
	 */
	public  int				 currentFrame = -1;

	/**
	 * Instances are created by the resource cache.
	 */
	protected FrameSet()
	{
	}

	private boolean parseFrames(byte[] bytes)
	{
		// After the 5-byte header comes a frame count, then per frame a row count, column count
		// and entry count, plus 8 bytes per entry; a count of 2 with 3 and 0 entries ends at 7 +
		// (6 + 24) + 6 = 43.
		int count = PakUtil.readShort(bytes, 5),
		    pos   = 5 + 2;

		SelectableList frame;
		short          bsNum, 
		               bsCount, 
		               baseId, 
		               x, 
		               y;
		
		frames = new SelectableList[count];
		
		for (int frameNum = 0; frameNum < count; frameNum++)
		{
			frame = new SelectableList();
			
			try
			{
				bsNum = PakUtil.readShort(bytes, pos);
			}
			catch(Exception e)
			{
				bsNum = -1024;
			}
			pos += 2;
			
			frame.rowCount = bsNum;
			bsNum = PakUtil.readShort(bytes, pos);
			pos += 2;
			
			frame.colCount = bsNum;
			bsCount = PakUtil.readShort(bytes, pos);
			pos += 2;
			
			for (int baseNum = 0; baseNum < bsCount; baseNum++)
			{
				x = PakUtil.readShort(bytes, pos);
				pos += 2;
				
				y = PakUtil.readShort(bytes, pos);
				pos += 2;
				
				MenuItem item = new MenuItem(x, PakUtil.readShort(bytes, pos), y);
				pos += 2;
				
				baseId = PakUtil.readShort(bytes, pos);
				pos += 2;
				
				// Entries with id 0 are kept in order in items; nonzero ids go only to the id
				// index.
				if (baseId == 0)
				{
					frame.items.addElement(item);
				}
				else
				{
					frame.indexById.put(new IntHolder(baseId), item);
				}
			}
			
			// Selection starts at 0 whenever the frame had any entries, including those placed
			// only in the id index.
			if (bsCount > 0)
			{
				frame.selected = 0;
			}
			frames[frameNum] = frame;
		}
		setCurrentFrame(0);
		
		return true;
	}
	
	@Override
	protected BaseResource createFrom(byte[] bytes, String name, byte[] palette)
	{
		FrameSet frame;

		// Any header mismatch returns null, which the cache treats as a failed load.
		if (!(bytes[0] == 'I' && bytes[1] == 'G'
		   && bytes[2] == 'L'))
		{
			return null;
		}

		if (bytes[3] != ResourceCache.TYPE_FRAMES.intValue())
		{
			return null;
		}

		if (bytes[4] > 1)
		{
			return null;
		}

		frame = new FrameSet();

		if (!frame.parseFrames(bytes))
		{
			return null;
		}

		frame.currentFrame = 0;

		return frame;
	}

	public StringBuffer render(StringTable strings, int value)
	{
		return frames[currentFrame].getLabel(strings, value);
	}

	@Override
	public void release()
	{
		frames = null;
	}

	/**
	 * No range check; num must be a valid index into frames.
	 */
	public void setCurrentFrame(int num)
	{
		if (currentFrame != num)
		{
			currentFrame = num;
		}
	}
	
	public int getCurrentFrame()
	{
		return currentFrame;
	}
	
	/**
	 * Sets the current frame's selection to num.
	 */
	public void setFrameDelay(int num)
	{
		frames[currentFrame].setSelected(num);
	}
	
	public int getFrameX()
	{
		return frames[currentFrame].getCount();
	}
	
	public int getFrameXAt(int index)
	{
		return frames[currentFrame].getItemId(index);
	}
	
	public int getFrameY()
	{
		return frames[currentFrame].getSelected();
	}
	
	public int getFrameYAt(int index)
	{
		return frames[currentFrame].getIdOf(index);
	}
	
	public int getFrameWidth()
	{
		return frames[currentFrame].getSelectedId();
	}
	
	public int getFrameWidthAt(int index)
	{
		return frames[currentFrame].getValueOf(index);
	}
	
	public int getFrameHeight()
	{
		return frames[currentFrame].getSelectedValue();
	}
	
	public void selectPrevious()
	{
		frames[currentFrame].selectPrevious();
	}

	public void selectNext()
	{
		frames[currentFrame].selectNext();
	}
}
