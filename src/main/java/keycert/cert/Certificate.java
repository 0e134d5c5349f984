/*
 * Holds an X.509 certificate and its chain read from a java.security KeyStore, and prints them
 * through cryptotools.Logger. A constructor records the provider, the key store or both.
 * readCertificate and readCertificateChain then fill the certificate and chain fields from that
 * store, and the getters and showDetails read those fields. Subclasses implement generate and
 * setTimeStamping and can reach the protected provider, certificate and chain fields, while the
 * key store stays private.
 */
package keycert.cert;

import cryptotools.Logger;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Enumeration;

import keycert.keys.Keys;

public abstract class Certificate {

    /**
     * Provider
     */
    protected Provider provider;

    /**
     * KeyStore
     */
    private KeyStore keyStore;

    /**
     * Certyfikat
     */
    protected X509Certificate certificate;

    /**
     * Łańcuch certyfikatów
     */
    protected java.security.cert.Certificate[] certificateChain;

    /**
     * @param provider Provider
     */
    public Certificate(Provider provider) {
        // Every constructor first resets all four fields to null, so any field a constructor does
        // not receive stays null.
        this.provider = null;
        this.keyStore = null;
        this.certificate = null;
        this.certificateChain = null;
        this.provider = provider;
    }

    /**
     * @param keyStore KeyStore
     */
    public Certificate(KeyStore keyStore) {
        this.provider = null;
        this.keyStore = null;
        this.certificate = null;
        this.certificateChain = null;
        this.keyStore = keyStore;
    }

    /**
     * @param provider Provider
     * @param keyStore KeyStore
     */
    public Certificate(Provider provider, KeyStore keyStore) {
        this.provider = null;
        this.keyStore = null;
        this.certificate = null;
        this.certificateChain = null;
        this.provider = provider;
        this.keyStore = keyStore;
    }

    /**
     * With no arguments the key store stays null, and there is no setter for it, so the read
     * methods and showAliases always throw for such an instance.
     */
    public Certificate() {
        this.provider = null;
        this.keyStore = null;
        this.certificate = null;
        this.certificateChain = null;
    }

    /**
     * Wczytaj certyfikat z KeyStore'a
     *
     * @param alias Alias
     */
    public void readCertificate(String alias) throws Exception {
        if (keyStore == null) {
            throw new Exception("Niezainicjowany KeyStore");
        }
        // For a store of type CRYPTOKI the alias gets the suffix ".0" unless the provider is named
        // ERACOM.4, the name CliController builds for its import slot. For example, alias "ca"
        // read through ERACOM.1 is looked up as "ca.0". The provider is only dereferenced for
        // CRYPTOKI stores.
        if (keyStore.getType().equals("CRYPTOKI") && !provider.getName().equals("ERACOM.4")) {
            alias = alias + ".0";
        }
        // KeyStore.getCertificate returns null for an unknown alias, which leaves the field null
        // and makes showDetails throw later.
        this.certificate = (X509Certificate) keyStore.getCertificate(alias);
    }

    /**
     * Wczytaj łańcuch certyfikatów z KeyStore'a
     *
     * @param alias Alias
     */
    public void readCertificateChain(String alias) throws Exception {
        if (keyStore == null) {
            throw new Exception("Niezainicjowany KeyStore");
        }
        // Unlike readCertificate, the alias is used as given, without the ".0" suffix; the result
        // is null when the alias does not exist or holds no chain.
        this.certificateChain = keyStore.getCertificateChain(alias);
    }

    /**
     * Pobierz certyfikat
     *
     * @return certyfikat
     */
    public X509Certificate getCertificate() {
        return certificate;
    }
    
        /**
     * Pobierz łańcuch certyfikatów
     *
     * @return łańcuch certyfikatów
     */
    public java.security.cert.Certificate[] getCertificateChain() {
        return certificateChain;
    }    

    /**
     * Wyświetl szczegóły certyfikatu
     *
     * @throws Exception
     */
    public void showDetails() throws Exception {
        if (this.certificate == null) {
            throw new Exception("Nie znaleziono certyfikatu");
        }

        StringBuilder sb = new StringBuilder();

        sb.append("Wystawiony dla: ").append(this.certificate.getSubjectDN()).append("\n");
        sb.append("Wystawiony przez: ").append(this.certificate.getIssuerDN()).append("\n");
        sb.append("Ważny od: ").append(DateFormat.getDateTimeInstance().format(this.certificate.getNotBefore())).append("\n");
        sb.append("Ważny do: ").append(DateFormat.getDateTimeInstance().format(this.certificate.getNotAfter())).append("\n");
        sb.append("Numer seryjny: ").append(this.certificate.getSerialNumber()).append("\n");
        sb.append("Typ: ").append(this.certificate.getType()).append("\n");
        sb.append("Wersja: ").append(this.certificate.getVersion()).append("\n");
        sb.append("Algorytm podpisu: ").append(this.certificate.getSigAlgName()).append("\n");
        sb.append("Klucz publiczny (algorytm): ").append(this.certificate.getPublicKey().getAlgorithm()).append("\n");

        // checkValidity throws when the current time is outside notBefore and notAfter, and the
        // warning is then inserted at the very start of the text rather than appended.
        try {
            this.certificate.checkValidity();
        } catch (Exception ex) {
            sb.insert(0, "CERTYFIKAT JEST NIEWAŻNY\n\n");
        }

        Logger.log(sb.toString());
    }

    /**
     * Wyświetl aliasy
     *
     * @throws Exception
     */
    public void showAliases() throws Exception {
        if (keyStore == null) {
            throw new Exception("Niezainicjowany KeyStore");
        }

        // Logs the store type, then its entry count, then one alias per line in the store's
        // enumeration order.
        Logger.log(keyStore.getType());
        Logger.log("Rozmiar KeyStore'a: " + keyStore.size() + "\n");

        Enumeration en = keyStore.aliases();
        while (en.hasMoreElements()) {
            Logger.log("" + en.nextElement());
        }
    }

    /**
     * CliController passes null for both issuer arguments when creating a CA certificate, and the
     * issuer's key and certificate otherwise.
     */
    public abstract void generate(String dn, String serialNumber, String notBefore, String notAfter, String altName,
            Keys keys, PrivateKey privateParent, X509Certificate certificateParent) throws Exception;

    /**
     * CliController calls this before generate, only for -geninter with -tsa.
     */
    public abstract void setTimeStamping();

}
