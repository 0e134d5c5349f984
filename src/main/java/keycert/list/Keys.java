/*
 * Works on an existing KeyStore rather than creating keys. It loads a private key by alias, checks
 * that an alias exists, and lists aliases with certificate and key flags, either as text lines or
 * as one JSON array, through Logger. Each of these operations first requires a non-null keystore
 * and throws a plain Exception when none was given.
 */
package keycert.list;

import cryptotools.Logger;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import keycert.keys.AliasEntry;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Keys extends keycert.keys.Keys {

    public Keys() {
        super();
    }

    public Keys(KeyStore ks) {
        super(ks);
    }

    public Keys(Provider provider, KeyStore ks) {
        super(provider, ks);
    }

    public Keys(Provider provider) {
        super(provider);
    }

    /**
     * Loads only the private key; publicKey keeps its earlier value. A wrong password makes
     * ks.getKey throw.
     */
    @Override
    public void getKeys(String alias, String password) throws Exception {
        if (ks == null) {
            throw new Exception("Niezainicjowany KeyStore");
        } else if (ks.isKeyEntry(alias)) {
            privateKey = (PrivateKey) ks.getKey(alias, password.toCharArray());
        } else {
            throw new Exception("Nie znaleziono aliasu " + alias + " w KeyStorze");
        }
    }

    @Override
    public void genKeys(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void showAliases() throws Exception {
        String postfix = "";

        if (ks == null) {
            throw new Exception("Niezainicjowany KeyStore");
        }

        // In CRYPTOKI keystores, except under provider ERACOM.4, certificate entries are probed as
        // alias plus ".0", e.g. "root" as "root.0", while keys use the bare alias. The type test
        // runs first, so the provider is read only for CRYPTOKI keystores, where it must be
        // non-null.
        if (ks.getType().equals("CRYPTOKI") && !provider.getName().equals("ERACOM.4")) {
            postfix = ".0";
        }

        Logger.log(ks.getType());
        Logger.log("Rozmiar KeyStore'a: " + ks.size() + "\n");
        // Keyed by alias, so a repeated alias is recorded once; printing follows HashMap order,
        // not keystore order.
        HashMap<String, AliasEntry> hm = new HashMap<>();
        AliasEntry ae;
        for (Enumeration en = ks.aliases(); en.hasMoreElements();) {
            String alias = (String) en.nextElement();

            if (hm.containsKey(alias)) {
                continue;
            }

            ae = new AliasEntry();

            ae.isCert = ks.isCertificateEntry(alias + postfix);
            ae.isKey = ks.isKeyEntry(alias);

            hm.put(alias, ae);
        }

        for (Iterator i = hm.keySet().iterator(); i.hasNext();) {
            String alias = (String) i.next();
            // An alias that is both certificate and key shows both labels; one that is neither
            // shows only "alias: ".
            Logger.log(alias + ": "
                    + (hm.get(alias).isCert ? " Certyfikat " : "")
                    + (hm.get(alias).isKey ? " Klucz " : ""));
        }
    }

    @Override
    public void showJSONAliases() throws Exception {
        String postfix = "";
        if (ks == null) {
            throw new Exception("Niezainicjowany KeyStore");
        }

        // Uses the same ".0" certificate-probe rule as showAliases.
        if (ks.getType().equals("CRYPTOKI") && !provider.getName().equals("ERACOM.4")) {
            postfix = ".0";
        }

        HashMap<String, AliasEntry> hm = new HashMap<>();
        AliasEntry ae;
        for (Enumeration en = ks.aliases(); en.hasMoreElements();) {
            String alias = (String) en.nextElement();

            if (hm.containsKey(alias)) {
                continue;
            }

            ae = new AliasEntry();

            ae.isCert = ks.isCertificateEntry(alias + postfix);
            ae.isKey = ks.isKeyEntry(alias);

            hm.put(alias, ae);
        }

        // Emits an array of objects with alias, isCert and isKey, logged as a single string; an
        // empty keystore gives "[]".
        JSONArray json = new JSONArray();
        for (Iterator i = hm.keySet().iterator(); i.hasNext();) {
            String alias = (String) i.next();
            JSONObject item = new JSONObject();

            AliasEntry ae1 = hm.get(alias);

            item.put("alias", alias);
            item.put("isCert", ae1.isCert);
            item.put("isKey", ae1.isKey);

            json.add(item);
        }

        Logger.log(json.toString());
    }

    /**
     * Returns normally when the alias exists, whatever the entry type; otherwise it throws.
     */
    @Override
    public void checkItemExists(String alias) throws Exception {
        if (ks == null) {
            throw new Exception("Niezainicjowany KeyStore");
        } else if (!ks.containsAlias(alias)) {
            throw new Exception("Alias " + alias + " nie istnieje");
        }
    }
}
