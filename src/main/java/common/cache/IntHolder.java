package common.cache;

/**
 * Mutable int wrapper, used as a reusable lookup key.
 **/
public final class IntHolder
{
    private int value;


    /***
     * Creates a new instance of the holder class.
     */
    public IntHolder()
    {
        value = 0;
    }

    /***
     * Creates a new instance of the holder class.
     * @param v The initial value to hold.
     */

    public IntHolder(int v)
    {
        value = v;
    }

    /***
     * Sets the value that this object holds.
     * @param v The new value that this object holds.
     */

    public void setValue(int v)
    {
        value = v;
    }

    /***
     * Compares whether another object is equal to this object.
     * @param o The object to compare to.
     * @return <code>true</code> if the other object is equal to this object;
     *         <code>false</code> otherwise.
     */

    @Override
    public boolean equals(Object o)
    {
        /* If the other object is null, return false. */

        if (o == null)
            return false;

        /* If the objects are of different classes, return false. */

        if (!getClass().equals(o.getClass()))
            return false;

        /* Compare the contents of the two objects. */

        return value == ((IntHolder) o).value;
    }

    /***
     * Obtains the hashcode of this object.
     * @return Always 0; equality alone tells keys apart.
     */

    @Override
    public int hashCode()
    {
        // Equal holders get equal codes, so this agrees with equals. Every key shares one
        // Hashtable bucket, so a lookup scans all entries.
        return 0;
    }
}
