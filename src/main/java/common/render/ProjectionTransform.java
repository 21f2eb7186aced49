/*
 * Maps view-space points to screen coordinates without dividing by depth. Each x and y is scaled
 * by screen.height against a fixed scale through TrigMath.mulDiv, then offset to the screen
 * centre. A point whose z is below nearPlane is rejected with false, and out is left unchanged.
 * The Vector3i overload never writes out.z. kind returns 1, which makes SoftwareRenderer take its
 * centred sprite path.
 */
package common.render;

public final class ProjectionTransform extends Camera
{
	// ***** MEMBERS ******************************

	protected int scale = TrigMath.toFixed8( TrigMath.fixedFromInt( 100 ) );

//	 ***** METHODS ******************************

	@Override
	public final boolean project( Vector3i point, IntPoint out )
	{
		if ( point.z < nearPlane )
			return false;
		 out.x = ( TrigMath.mulDiv( point.x, screen.height, this.scale ) + screen.centerX );
		 out.y = ( TrigMath.mulDiv( point.y, screen.height, this.scale ) + screen.centerY );
		 return true;
	}

	@Override
	public char kind() { return 1; }

	public final void setScale( int scale ) { this.scale = TrigMath.toFixed8( scale ); }

	@Override
	public final boolean project( Vector3i point, Vector3i out )
	{
		if ( point.z < nearPlane )
			return false;
		 out.x = ( TrigMath.mulDiv( point.x, screen.height, this.scale ) + screen.centerX );
		 out.y = ( TrigMath.mulDiv( point.y, screen.height, this.scale ) + screen.centerY );
		 return true;
	}
}
