/*
 * Mutable holder for a single int that is shared by reference.
 */
package common.render;

public class IntValue
{
	public int value;
}
