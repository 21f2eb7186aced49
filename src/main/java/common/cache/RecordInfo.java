package common.cache;

/**
 * Describes a record belonging to a {@link Sprite}.
 */
class RecordInfo
{
	public   String  name;
	public   int     length;
	public   short   flags;
	public   short[] values;
	/**
	 * Set once by the constructor; the public fields start at their defaults.
	 */
	final    Sprite  owner;
	
	RecordInfo(Sprite owner)
	{
		this.owner = owner;
	}
}
