/*
 * Holds one world-placed sprite for SoftwareRenderer. setup sets its base position, anchor and
 * world size, chooses which dimension drives scaling, and clears visible. Each frame the renderer
 * writes the view-space position into extent and the negated view z into the inherited depth.
 */
package common.render;

/**
 * Textured sprite placed at a world position and drawn scaled on screen.
 */
public final class TexturedPrimitive extends Depth
{
	public TexturedPrimitive( Texture texture )
	{
		this.texture = texture;
	}

	protected final Texture texture;

	public final void setup( Vector3i position, short originX, short originY,
								int width, int height, boolean scaleUniform )
	{
		this.position.copyFrom( position );
		this.origin.x = originX;
		this.origin.y = originY;
		this.width = width;
		this.height = height;
		this.flipped = scaleUniform;
		this.visible = false;
	}

	public boolean visible;
	protected final Vector3i position = new Vector3i();
	/**
	 * Anchor as a percentage of the on-screen size; 50, 50 centres the sprite.
	 */
	protected final ShortPoint origin = new ShortPoint((short)50, (short)50);
	protected final Vector3i extent = new Vector3i();
	protected int width = 256;
	protected int height = 256;
	protected boolean flipped = true;
}
