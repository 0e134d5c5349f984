/*
 * Generates a fresh key pair through the JCA KeyPairGenerator and keeps both halves in the
 * inherited fields. The keystore-related methods each throw UnsupportedOperationException, so
 * instances serve only key generation.
 */
package keycert.generator.keys;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

public class Keys extends keycert.keys.Keys{
    
   public Keys(){
       super();
   }
    
   public Keys(KeyStore ks){
       super(ks);
   }
   
   public Keys(Provider provider, KeyStore ks){
      super(provider, ks);
   }
   
   public Keys(Provider provider){
       super(provider);
   }

    @Override
    public void getKeys(String alias, String password) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void genKeys(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Without a provider the first installed provider supporting the algorithm is chosen; an
        // unknown name throws NoSuchAlgorithmException.
        KeyPairGenerator kg = null;

        if (provider == null) {
            kg = KeyPairGenerator.getInstance(algorithm);
        } else {
            kg = KeyPairGenerator.getInstance(algorithm, provider);
        }

        // Uses the inherited size, 2048 unless setKeySize was called earlier; the certificate
        // classes sign with SHA256WithRSA, so their keys must be RSA.
        kg.initialize(keysize);

        KeyPair keyPair = kg.generateKeyPair();
        privateKey = keyPair.getPrivate();
        publicKey = keyPair.getPublic();
    }

    @Override
    public void showAliases() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void checkItemExists(String alias) throws Exception{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void showJSONAliases() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
