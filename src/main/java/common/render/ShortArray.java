/*
 * Fixed-size short array. SoftwareRenderer reads its backing data directly to bulk-copy triangle
 * and texture-coordinate indices.
 */
package common.render;

/**
 * Fixed-size array of shorts.
 */
public final class ShortArray
{
	public ShortArray( int count ) { data = new short[count]; }
	public final int size() { return data.length; }
	public final short get( int index ) { return data[index]; }
	public final void set( int index, short value ) { data[index] = value; }	
	protected final short[] data;
}
