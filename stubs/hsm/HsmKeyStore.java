// ZASTĘPNIK tokenu HSM (stand-in): KeyStore CRYPTOKI jednego slotu, trzymany między
// uruchomieniami w pliku PKCS#12 <hsm.dir>/slot<N>.p12 chronionym PIN-em slotu.
package hsm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Token jednego slotu. Certyfikat n-ty z łańcucha klucza "alias" jest widoczny jako "alias.n",
 * pierwszy także jako "alias".
 */
public class HsmKeyStore extends KeyStoreSpi {

    /**
     * Plik tokenu
     */
    private final File file;

    /**
     * Zawartość tokenu
     */
    private KeyStore store;

    /**
     * PIN, którym otwarto slot
     */
    private char[] pin;

    /**
     * @param slot numer slotu
     */
    public HsmKeyStore(String slot) {
        this.file = new File(System.getProperty("hsm.dir", "hsm"), "slot" + slot + ".p12");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        pin = password;
        try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
            store = KeyStore.getInstance("PKCS12");
            store.load(in, in == null ? null : pin);
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        store.setKeyEntry(alias, key, pin, chain);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, pin);
        } catch (Exception ex) {
            throw new KeyStoreException(ex);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            return store.getKey(alias, password);
        } catch (KeyStoreException ex) {
            throw new UnrecoverableKeyException(ex.getMessage());
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        try {
            int dot = alias.lastIndexOf('.');
            if (dot < 0 || store.isKeyEntry(alias)) {
                return store.getCertificate(alias);
            }
            Certificate[] chain = store.getCertificateChain(alias.substring(0, dot));
            int n = Integer.parseInt(alias.substring(dot + 1));
            return chain != null && n < chain.length ? chain[n] : null;
        } catch (KeyStoreException | NumberFormatException ex) {
            return null;
        }
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return engineGetCertificate(alias) != null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        try {
            return store.getCertificateChain(alias);
        } catch (KeyStoreException ex) {
            return null;
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        try {
            return store.isKeyEntry(alias);
        } catch (KeyStoreException ex) {
            return false;
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        try {
            return store.containsAlias(alias);
        } catch (KeyStoreException ex) {
            return false;
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        try {
            return store.aliases();
        } catch (KeyStoreException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public int engineSize() {
        try {
            return store.size();
        } catch (KeyStoreException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
