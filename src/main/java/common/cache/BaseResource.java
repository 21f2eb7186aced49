/*
 * Abstract base for cached resources that are built from bytes and released explicitly.
 */
package common.cache;

public abstract class BaseResource {
    protected abstract BaseResource createFrom(byte[] data, String fileName, byte[] key);

    protected int refCount;

    public abstract void release();
}
