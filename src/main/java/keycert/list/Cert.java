/*
 * Certificate subclass that only passes a provider and keystore to the base class; both of its
 * operations throw UnsupportedOperationException.
 */
package keycert.list;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;

import keycert.cert.Certificate;

public class Cert extends Certificate{

    public Cert(Provider provider) {
        super(provider);
    }

    public Cert(KeyStore keyStore) {
        super(keyStore);
    }

    public Cert(Provider provider, KeyStore keyStore) {
        super(provider, keyStore);
    }
    
    public Cert() {
    }
    
    @Override
    public void setTimeStamping() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The keys parameter is fully qualified because this package's own Keys class would otherwise
     * shadow keycert.keys.Keys.
     */
    @Override
    public void generate(String dn, String serial, String notBefore, String notAfter, String altName, keycert.keys.Keys keys, PrivateKey caPk, X509Certificate caCert) throws Exception {
         throw new UnsupportedOperationException("Not supported yet.");
    }
}
