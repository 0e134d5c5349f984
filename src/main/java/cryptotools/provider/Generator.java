package cryptotools.provider;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import hsm.HsmProvider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Dostęp do providerów kryptograficznych po nazwie
 */
public class Generator {

    /**
     * Pobierz providera o podanej nazwie, przy pierwszym użyciu dodając go do Security
     *
     * @param name nazwa providera ("BC" lub "ERACOM.<slot>" dla slotu HSM)
     * @return provider
     * @throws NoSuchProviderException nieznana nazwa
     */
    public static synchronized Provider getInstance(String name) throws NoSuchProviderException {
        Provider provider = Security.getProvider(name);
        if (provider == null) {
            if (name.equals("BC")) {
                provider = new BouncyCastleProvider();
            } else if (name.startsWith("ERACOM.")) {
                provider = new HsmProvider(name.substring("ERACOM.".length()));
            } else {
                throw new NoSuchProviderException("Nieznany provider " + name);
            }
            Security.addProvider(provider);
        }
        return provider;
    }
}
