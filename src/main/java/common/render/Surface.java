package common.render;

public class Surface
{
	public byte getAlpha() { return alpha; }

	public void setAlpha( byte alpha ) { this.alpha = alpha; }

	public void setTexture( Texture tImage ) { texture = tImage; }

	/**
	 * Assigns both collections, unless either is null.
	 *
	 *
	 * @param vertices	the collection of texture coordinates
	 * @param uvs		the indices into vertices
	 * @return			true if the collections provided were valid
	 */
	public boolean setGeometry( PointArray vertices, ShortArray uvs )
	{
		if ( ( vertices != null) && ( uvs != null) )
		{
			this.vertices = vertices;
			this.uvs = uvs;
			return true;
		}
		return false;
	}

	/**
	 * findHit reports alpha as probe.flag. uvs holds an index into vertices for each triangle
	 * corner, in step with the layer's indices.
	 */
	protected byte alpha;
	protected    Texture   texture;
	protected     PointArray vertices;
	protected     ShortArray      uvs;
}
