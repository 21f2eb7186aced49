/*
 * Mutable short 2D point, used as a texture coordinate, copied field by field in place.
 */
package common.render;

public final class ShortPoint
{
	public ShortPoint() {}
	
	public ShortPoint(short x, short y) { this.x = x; this.y = y; }
	
	public final void copyFrom(ShortPoint point)
	{
		this.x = point.x;
		this.y = point.y;
	}

    public short x;
	public short y;
}
