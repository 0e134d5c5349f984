// ZASTĘPNIK urządzenia HSM (stand-in): nie jest prawdziwym sterownikiem HSM. Udaje providera
// "ERACOM.<slot>": klucze RSA i podpisy SHA256WithRSA przekazuje do BouncyCastle, a KeyStore
// CRYPTOKI trzyma w pliku na slot (HsmKeyStore).
package hsm;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Provider zastępujący slot urządzenia HSM
 */
public class HsmProvider extends Provider {

    /**
     * @param slot numer slotu; provider nazywa się "ERACOM.<slot>"
     */
    public HsmProvider(final String slot) {
        super("ERACOM." + slot, "1.0", "Zastępnik HSM, slot " + slot);
        Provider bc = new BouncyCastleProvider();
        put("KeyPairGenerator.RSA", bc.getService("KeyPairGenerator", "RSA").getClassName());
        put("Signature.SHA256WithRSA", bc.getService("Signature", "SHA256WithRSA").getClassName());
        putService(new Service(this, "KeyStore", "CRYPTOKI", HsmKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new HsmKeyStore(slot);
            }
        });
    }
}
