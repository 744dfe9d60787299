package fm.icelink;

public abstract class AsymmetricKey
{
    protected AsymmetricKey()
    {
    }

    /**
     * Determines whether this key has a private key.
     * @return True if this key has a private key.
     */
    abstract public boolean hasPrivate();

    /**
     * Determines whether this key has a public key.
     * @return True if this key has a public key.
     */
    abstract public boolean hasPublic();
}
