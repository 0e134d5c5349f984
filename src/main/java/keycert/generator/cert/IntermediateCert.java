/*
 * Builds a version 3 X.509 certificate for a new key pair, issued and signed by a given CA
 * certificate and its private key. Issuer name and authority key identifier come from caCert, the
 * subject from dn, and the certified key from keys. The extension set depends on the timeStamping
 * flag, so setTimeStamping must be called before generate for a time-stamping certificate.
 * Otherwise the certificate is an intermediate CA limited to signing end-entity certificates. The
 * signed result is stored in the inherited certificate field.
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

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

public class IntermediateCert extends Certificate {

    /**
     * Selects the extension profile in generate and stays false unless setTimeStamping is called;
     * nothing in this class resets it.
     */
    private Boolean timeStamping = false;

    public IntermediateCert(Provider provider) {
        super(provider);
    }

    public IntermediateCert(KeyStore keyStore) {
        super(keyStore);
    }

    public IntermediateCert(Provider provider, KeyStore keyStore) {
        super(provider, keyStore);
    }

    public IntermediateCert() {
    }

    @Override
    public void setTimeStamping() {
        timeStamping = true;
    }

    /**
     * Requires a non-null caCert and a caPk matching caCert's public key, or the issued
     * certificate will not verify against its issuer.
     */
    @Override
    public void generate(String dn, String serial, String notBefore, String notAfter, String altName, Keys keys, PrivateKey caPk, X509Certificate caCert) throws Exception {
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // An empty serial falls back to the current time in milliseconds, as in CACert.
        certGen.setSerialNumber(serial.isEmpty() ? BigInteger.valueOf(System.currentTimeMillis())
                : BigInteger.valueOf(Long.parseLong(serial)));
        // The issuer is copied from the CA certificate's subject rather than taken from dn, so
        // chain building links this certificate to caCert.
        certGen.setIssuerDN(caCert.getSubjectX500Principal());
        certGen.setNotBefore(dfm.parse(notBefore));
        certGen.setNotAfter(dfm.parse(notAfter));
        certGen.setSubjectDN(new X500Principal(dn));
        certGen.setPublicKey(keys.getPublic());
        certGen.setSignatureAlgorithm("SHA256WithRSA");

        // Time-stamping branch: extended key usage allows only time stamping and is critical, as
        // RFC 3161 requires; there are no basic constraints.
        if (timeStamping) {

            certGen.addExtension(
                    X509Extensions.AuthorityKeyIdentifier,
                    false,
                    new AuthorityKeyIdentifierStructure(caCert));

            certGen.addExtension(
                    X509Extensions.SubjectKeyIdentifier,
                    false,
                    new SubjectKeyIdentifierStructure(keys.getPublic()));

            certGen.addExtension(
                    X509Extensions.ExtendedKeyUsage,
                    true,
                    new ExtendedKeyUsage(
                    KeyPurposeId.id_kp_timeStamping));

            // Key usage is non-critical here, unlike the CA branch, and allows only signatures and
            // non-repudiation.
            certGen.addExtension(
                    X509Extensions.KeyUsage,
                    false,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));

        } else {

            certGen.addExtension(
                    X509Extensions.AuthorityKeyIdentifier,
                    false,
                    new AuthorityKeyIdentifierStructure(caCert));

            certGen.addExtension(
                    X509Extensions.SubjectKeyIdentifier,
                    false,
                    new SubjectKeyIdentifierStructure(keys.getPublic()));

            // Path length 0 makes the subject a CA that may sign end-entity certificates but no
            // further CA certificates beneath it.
            certGen.addExtension(
                    X509Extensions.BasicConstraints,
                    true,
                    new BasicConstraints(0));

            // keyCertSign and cRLSign let the subject issue certificates and revocation lists; the
            // extension is critical, so verifiers must honour it.
            certGen.addExtension(
                    X509Extensions.KeyUsage,
                    true,
                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign | KeyUsage.cRLSign));

            // altName is encoded as an e-mail (rfc822) name; this extension is added only outside
            // the time-stamping branch.
            certGen.addExtension(
                    X509Extensions.SubjectAlternativeName,
                    false,
                    new GeneralNames(
                    new GeneralName(GeneralName.rfc822Name, altName)));

        }

        // Signs with the CA's private key, not the subject's; a null provider falls back to the
        // provider registered as "BC".
        if (provider == null) {
            certificate = certGen.generate(caPk, "BC");
        } else {
            certificate = certGen.generate(caPk, provider.getName());
        }
    }
}
