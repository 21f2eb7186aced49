/*
 * Mutable integer 2D point for screen positions, copied and compared field by field in place
 * without allocating.
 */
package common.render;

public final class IntPoint
{
	public IntPoint() {}

	public IntPoint(int x, int y) { this.x = x; this.y = y; }

	public final void copyFrom(IntPoint coords)
	{
		this.x = coords.x;
		this.y = coords.y;
	}

	public final boolean sameAs(IntPoint coords) { return ((this.x == coords.x) && (this.y == coords.y)); }

	public int x;
	public int y;
}
