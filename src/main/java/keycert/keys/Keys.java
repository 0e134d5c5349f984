/*
 * Abstract base holding a key pair, an optional keystore and provider, and a key size. Subclasses
 * fill publicKey and privateKey through genKeys or getKeys; callers then read them through the
 * getters.
 */
package keycert.keys;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;

/**
 * Klasa tworząca odpowiednie klucze
 */
public abstract class Keys {

    /**
     * Kept as a string and parsed into keysize below, giving 2048 bits unless setKeySize changes
     * it.
     */
    public final static String DEFAULT_SIZE = "2048";
    protected int keysize = Integer.parseInt(DEFAULT_SIZE);
    /**
     * Both keys stay null until a subclass sets them, so the getters return null before genKeys or
     * getKeys runs.
     */
    protected PublicKey publicKey = null;
    protected PrivateKey privateKey = null;
    protected KeyStore ks;
    /**
     * A null provider makes subclasses use default JCA lookup or the provider named "BC".
     */
    protected Provider provider;

    /**
     * Konstruktory dla kluczy generowanych, wybieranych itd.
     */
    public Keys() {
    }

    public Keys(KeyStore ks) {
        this.ks = ks;
    }

    public Keys(Provider provider, KeyStore ks) {
        this.ks = ks;
        this.provider = provider;
    }

    public Keys(Provider provider) {
        this.provider = provider;
    }

    public void setKeySize(int keysize) {
        this.keysize = keysize;
    }

    public PublicKey getPublic() {
        return publicKey;
    }

    public PrivateKey getPrivate() {
        return privateKey;
    }

    public abstract void getKeys(String alias, String password) throws Exception;

    public abstract void genKeys(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException;

    public abstract void showAliases() throws Exception;
    
    public abstract void checkItemExists(String alias) throws Exception;
    
    public abstract void showJSONAliases() throws Exception;
}
