/*
 * Fixed-size array of preallocated short points. setVertex writes in place, and an index outside
 * the count throws.
 */
package common.render;

public class PointArray
{
	public PointArray(int count)
	{
		vertices = new ShortPoint[count];
		for(int vertIdx = 0; vertIdx < count; vertIdx++)
			vertices[vertIdx] = new ShortPoint();
	}

	public final void setVertex(int index, short x, short y)
	{
		this.vertices[index].x = x;
		this.vertices[index].y = y;
	}

	protected final ShortPoint[] vertices;
}
