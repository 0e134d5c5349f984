/*
 * Builds an end-entity X.509 v3 certificate for a given subject and key pair, issued and signed by
 * an intermediate certificate and its private key. generate is the only working entry point: it
 * fills one X509V3CertificateGenerator with serial, validity, subject and issuer names, then five
 * extensions, and signs last, storing the result in the inherited certificate field. The signing
 * provider comes from the inherited provider field, falling back to the provider registered as
 * "BC".
 */
package keycert.generator.cert;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.security.auth.x500.X500Principal;

import keycert.cert.Certificate;
import keycert.keys.Keys;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Certyfikat użytkownika wystawiony przez certyfikat pośredni interCert i podpisany kluczem interPk
 */
public class EntityCert extends Certificate {

    public EntityCert(Provider provider) {
        super(provider);
    }

    @Override
    public void setTimeStamping() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The serial must be empty or a decimal that fits in a long, otherwise Long.parseLong throws.
     * Both dates must match the pattern below, so "2030-01-01 00:00:00" parses, while a date
     * without a time part makes parse throw.
     */
    @Override
    public void generate(String dn, String serial, String notBefore, String notAfter, String altName, Keys keys, PrivateKey interPk, X509Certificate interCert) throws Exception {
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        // SimpleDateFormat reads the dates in the JVM's default time zone, so the same text gives
        // different instants on machines in different zones.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // An empty serial falls back to the current time in milliseconds, as in CACert.
        certGen.setSerialNumber(serial.isEmpty() ? BigInteger.valueOf(System.currentTimeMillis())
                : BigInteger.valueOf(Long.parseLong(serial)));
        // The issuer name is copied from the intermediate's subject, so the two names compare
        // equal; the user-certificate test asserts exactly this.
        certGen.setIssuerDN(interCert.getSubjectX500Principal());
        certGen.setNotBefore(dfm.parse(notBefore));
        certGen.setNotAfter(dfm.parse(notAfter));
        certGen.setSubjectDN(new X500Principal(dn));
        certGen.setPublicKey(keys.getPublic());
        certGen.setSignatureAlgorithm("SHA256WithRSA");

        // Built from interCert, so this identifier links the new certificate to the intermediate's
        // key.
        certGen.addExtension(
                X509Extensions.AuthorityKeyIdentifier,
                false,
                new AuthorityKeyIdentifierStructure(interCert));

        // The subject identifier is derived from the new public key, so certificates issued later
        // by this key can point back to it.
        certGen.addExtension(
                X509Extensions.SubjectKeyIdentifier,
                false,
                new SubjectKeyIdentifierStructure(keys.getPublic()));

        // Critical: the holder of this certificate is not a CA.
        certGen.addExtension(
                X509Extensions.BasicConstraints,
                true,
                new BasicConstraints(false));

        // Marked critical with three bits: digital signature, non-repudiation and key
        // encipherment.
        certGen.addExtension(
                X509Extensions.KeyUsage,
                true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));

        // altName is stored as an rfc822Name (an e-mail address), which X509Certificate reports as
        // type 1.
        certGen.addExtension(
                X509Extensions.SubjectAlternativeName,
                false,
                new GeneralNames(
                new GeneralName(GeneralName.rfc822Name, altName)));

        // generate looks up the provider by name in Security, so "BC" or the inherited provider's
        // name must already be registered, for example through Generator.getInstance.
        if (provider == null) {
            certificate = certGen.generate(interPk, "BC");
        } else {
            certificate = certGen.generate(interPk, provider.getName());
        }
    }
}
