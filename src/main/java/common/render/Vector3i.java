/*
 * Mutable integer 3D vector used for points, scratch values and probe positions. The copy methods
 * overwrite in place, and subtract modifies this vector and returns it for chaining.
 */
package common.render;

public final class Vector3i
{
	public final void loadFrom(Vertex vertex)
	{
		this.x = vertex.x;
		this.y = vertex.y;
		this.z = vertex.z;
	}

	public final void copyFrom(Vector3i vector)
	{
		this.x = vector.x;
		this.y = vector.y;
		this.z = vector.z;
	}

	public final boolean sameAs(Vector3i vector)
	{
		return ((this.x == vector.x) && (this.y == vector.y) && (this.z == vector.z));
	}

	public final Vector3i subtract(Vector3i vector)
	{
		this.x -= vector.x;
		this.y -= vector.y;
		this.z -= vector.z;
		return this;
	}

	public int x;
	public int y;
	public int z;
}
