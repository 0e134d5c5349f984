package keycert.keys;

/**
 * Elementy z keystorea
 */
public class AliasEntry {
    
    /**
     * Set from isCertificateEntry and isKeyEntry; one alias may have both true.
     */
    public Boolean isCert;
    public Boolean isKey;
    
}
