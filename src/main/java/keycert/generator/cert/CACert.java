/*
 * Builds a self-signed X.509 version 1 certificate with BouncyCastle, where subject and issuer are
 * the same DN. The public key of the given key pair is certified and its own private key signs, so
 * no issuer certificate or key is consulted. The result is stored in the inherited certificate
 * field rather than returned.
 */
package keycert.generator.cert;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.security.auth.x500.X500Principal;

import keycert.cert.Certificate;
import keycert.keys.Keys;

import org.bouncycastle.x509.X509V1CertificateGenerator;

public class CACert extends Certificate {

    public CACert(Provider provider) {
        super(provider);
    }

    public CACert(KeyStore keyStore) {
        super(keyStore);
    }

    public CACert(Provider provider, KeyStore keyStore) {
        super(provider, keyStore);
    }

    public CACert() {
    }

    @Override
    public void setTimeStamping() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void generate(String dn, String serial, String notBefore, String notAfter, String altName, Keys keys, PrivateKey caPk, X509Certificate caCert) throws Exception {
        X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
        // Both validity strings must match "yyyy-MM-dd HH:mm:ss" in the default time zone, or
        // parse throws ParseException and no certificate is set.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        BigInteger sn = null;
        // An empty serial uses the current time in milliseconds; otherwise it must fit a long, or
        // Long.parseLong throws NumberFormatException.
        if (serial.isEmpty()) {
            sn = BigInteger.valueOf(System.currentTimeMillis());
        } else {
            sn = BigInteger.valueOf(Long.parseLong(serial));
        }
        certGen.setSerialNumber(sn);
        certGen.setIssuerDN(new X500Principal(dn));
        certGen.setNotBefore(dfm.parse(notBefore));
        certGen.setNotAfter(dfm.parse(notAfter));
        certGen.setSubjectDN(new X500Principal(dn));
        certGen.setPublicKey(keys.getPublic());
        certGen.setSignatureAlgorithm("SHA256WithRSA");

        // With no provider set, signing uses the provider named "BC", which must already be
        // registered with java.security.Security.
        if (provider == null) {
            certificate = certGen.generate(keys.getPrivate(), "BC");
        } else {
            certificate = certGen.generate(keys.getPrivate(), provider.getName());
        }
    }
}
