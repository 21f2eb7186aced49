package common.cache;

/**
 * Utility class providing a string hash.
 */
public final class StringHash
{
	private StringHash(){}
	
	/**
	 * Calculates the hash value of the given string.
	 * @param value A non-null {@link String} to be hashed.
	 * @return The integer hash value of the given string.
	 */
	public static int hash(String value)
	{
		if (value == null)
		{
		  throw new IllegalArgumentException("Cannot hash a null string");
		}

		StringBuffer str    = new StringBuffer(value); 
		int          hvalue = 0,
		             len    = str.length();

		for(int i = 0; i < len; i++)
        {
			// Parsed as hvalue ^= ((hvalue << 6) & ~0) ^ ch, so h = h ^ (h << 6) ^ ch, wrapping on
			// overflow. For example, "AB" gives 65, then 4163. Empty gives 0.
			hvalue ^= 
			hvalue << 6 & ~0 ^ 
		    str.charAt(i);
		}
		
		return hvalue;
	}
}
