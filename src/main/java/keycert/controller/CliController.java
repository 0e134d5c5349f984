/*
 * Runs the command-line tool. The constructor parses arguments into a Usage object and validates
 * their combination in checkOptions. It then fills the keys and certificate fields, either by
 * generating a new RSA key pair and certificate (-gen, -geninter, -genca) or by loading a key
 * store (-load). At most one output step then reads those fields: listing aliases, listing them as
 * JSON, saving to an HSM or PKCS#12 file, showing certificate details, or checking an alias. HSM
 * access uses providers named ERACOM. followed by a slot number, with per-mode default slots from
 * getDefaultSlot, while PKCS#12 files use the BC provider. Any failure reaches main, which logs it
 * and exits with status 1.
 */
package keycert.controller;

import cli.Option;
import cli.Usage;

import cryptotools.provider.Generator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import keycert.cert.Certificate;
import keycert.generator.cert.CACert;
import keycert.generator.cert.EntityCert;
import keycert.generator.cert.IntermediateCert;
import keycert.keys.Keys;
import keycert.list.Cert;

public class CliController {

    /**
     * Domyślny slot dla certyfikatu CA na HSM
     */
    public static final String HSM_CA_SLOT = "1";

    /**
     * Domyślny slot dla certyfikatów pośrednich na HSM
     */
    public static final String HSM_INTER_SLOT = "2";

    /**
     * Domyślny slot dla zwykłych użytkowników przy generowaniu kluczy na HSM
     */
    public static final String HSM_USER_GENERATE_SLOT = "3";

    /**
     * Domyślny slot dla zwykłych użytkowników przy imporcie kluczy na HSM
     */
    public static final String HSM_USER_IMPORT_SLOT = "4";

    /**
     * Prefix jaki poprzedza nazwę providera dla HSM'ów
     */
    public static final String HSM_PREFIX_PROVIDER = "ERACOM.";

    /**
     * Parsowanie opcji
     */
    private Usage usage;

    /**
     * Klucze
     */
    private Keys keys;

    /**
     * Certyfikat
     */
    private Certificate certificate;

    /**
     * KeyStore do odczytu
     */
    private KeyStore readKeyStore;

    /**
     * KeyStore do zapisu
     */
    private KeyStore writeKeyStore;

    /**
     * Constructor
     */
    public CliController(String args[], ArrayList<Option> options) throws Exception {
        // readKeyStore sets the read store; writeKeyStore sets the write store only on its HSM
        // path.
        this.readKeyStore = null;
        this.writeKeyStore = null;

        this.usage = new Usage(args);

        usage.setOptions(options);

        // Options are parsed and validated before any of them is acted on, so an invalid
        // combination throws before a key is generated or a store is opened.
        usage.parse();
        checkOptions();

        // Generation is chosen before -load; checkOptions rejects both together. If several
        // generation flags are given, generateKeyAndCertificate runs each matching block, and the
        // last one run sets the certificate.
        if (usage.checkOption("gen") || usage.checkOption("geninter")
                || usage.checkOption("genca")) {
            generateKeyAndCertificate();
        } else if (usage.checkOption("load")) {
            readKeyStore();
        }

        // Only the first matching output option runs, in the order list, listjson, save,
        // certdetails, check. In generation mode checkOptions leaves save as the only allowed one.
        if (usage.checkOption("list")) {
            listKeys();
        } else if (usage.checkOption("listjson")) {
            listJsonKeys();
        } else if (usage.checkOption("save")) {
            writeKeyStore();
        } else if (usage.checkOption("certdetails")) {
            showCertDetails();
        } else if (usage.checkOption("check")) {
            checkItemExists();
        }
    }

    /**
     * Weryfikacja poprawności przekazanych opcji
     */
    private void checkOptions() throws Exception {
        // Without any generation flag, -load is required.
        if (!usage.checkOption("gen") && !usage.checkOption("geninter")
                && !usage.checkOption("genca")) {
            if (!usage.checkOption("load")) {
                throw new Exception("Jeden z parametrów "
                        + "-gen, -genca, -geninter lub -load musi być zdefiniowany");
            }
        } else {
            // A user certificate needs the intermediate store password and alias to sign with, and
            // -tsa is refused for it.
            if (usage.checkOption("gen")) {
                if (!usage.checkOption("interkspass") || !usage.checkOption("interalias")) {
                    throw new Exception("Podczas generowania certyfikatu "
                            + "użytkownika trzeba podać certyfikat pośredni");
                } else if (usage.checkOption("tsa")) {
                    throw new Exception("Parametr -tsa dostępny jest tylko dla certyfikatów pośrednich -geninter");
                }
            }
            // The else-if chain reports only the first failing rule: missing CA details for
            // -geninter, then -load mixed with generation, then missing subject fields, then a
            // listing, details or check request (each needs a loaded store), and finally a missing
            // -save.
            if (usage.checkOption("geninter")
                    && (!usage.checkOption("cakspass") || !usage.checkOption("caalias"))) {
                throw new Exception("Podczas generowania certyfikatu "
                        + "pośredniego trzeba podać certyfikat CA");
            } else if (usage.checkOption("load")) {
                throw new Exception("Nie można definiować parametrów "
                        + "-gen i -load jednocześnie");
            } else if (!usage.checkOption("CN") || !usage.checkOption("L")
                    || !usage.checkOption("C") || !usage.checkOption("O")
                    || !usage.checkOption("altname") || !usage.checkOption("notafter")) {
                throw new Exception("przy parametrach -gen, -genca, -geninter "
                        + "wymagane są parametry -CN, -L, -C, -O, -altname, "
                        + "-notafter");
            } else if (usage.checkOption("list") || usage.checkOption("listjson")) {
                throw new Exception("Nie zainiciowany KeyStore");
            } else if (usage.checkOption("certdetails")) {
                throw new Exception("Nie zainiciowany KeyStore");
            } else if (usage.checkOption("check")) {
                throw new Exception("Nie zainiciowany KeyStore");
            } else if (!usage.checkOption("save")) {
                throw new Exception("Nie określono wyjścia");
            }
        }

        // In load mode an alias is needed unless listing is requested; both -certdetails and
        // -check work on -lalias.
        if (usage.checkOption("load") && !usage.checkOption("list")
                && !usage.checkOption("listjson") && !usage.checkOption("lalias")) {
            throw new Exception("Podaj alias, który ma zostać sprawdzony");
        }

        // The empty default makes both tests false when -load is absent. -lslot is optional
        // because readKeyStore falls back to slot 3.
        if (usage.getOptionValue("load", "").equals("hsm")) {
            // Keys loaded from the HSM may not be saved again, so with -load hsm only listing,
            // details or check remain.
            if (usage.checkOption("save")) {
                throw new Exception("Niepoprawne parametry, klucze załadowane z HSM "
                        + "można tylko wyświetlić");
            } else if (!usage.checkOption("lkspass")) {
                throw new Exception("Brakujące parametry, przy odczycie z HSM wymagane są "
                        + "parametry -lkspass i -lalias, parametr -lslot ma domyślną wartość 3");
            }
        } else if (usage.getOptionValue("load", "").equals("pkcs12")) {
            // -lalias is named in the message but enforced by the earlier alias rule.
            if (!usage.checkOption("lfile") || !usage.checkOption("lkspass")) {
                throw new Exception("Brakujące parametry przy odczytywaniu z PKCS12, "
                        + "wymagane parametry -lfile, -lkspass, -lalias");
            }
        }

        // If parameters are missing, the message names the default slot from getDefaultSlot.
        if (usage.getOptionValue("save", "").equals("hsm")) {
            if (!usage.checkOption("skspass") || !usage.checkOption("salias")) {
                throw new Exception("Brakujące parametry, przy zapisie w HSM wymagane są "
                        + "parametry -skspass i -salias, parametr -sslot ma domyślną wartość "
                        + getDefaultSlot());
            }
        } else if (usage.getOptionValue("save", "").equals("pkcs12")) {
            // PKCS#12 output needs the file, its password and the alias the key is stored under.
            if (!usage.checkOption("sfile") || !usage.checkOption("skspass")
                    || !usage.checkOption("salias")) {
                throw new Exception("Brakujące parametry przy zapisie do pliku, wymagane "
                        + "parametry -sfile, -skspass, -salias");
            }
        }
    }

    /**
     * Wczytaj KeyStore oraz klucze i certyfikat dla podanego aliasu
     *
     * @throws Exception
     */
    private void readKeyStore() throws KeyStoreException, NoSuchProviderException, Exception {
        Provider provider = null;

        // Any -load value other than hsm or pkcs12 leaves both the provider and the store null.
        // The HSM default slot is "3", giving provider "ERACOM.3".
        if (usage.getOption("load").equals("hsm")) {
            provider = Generator.getInstance(HSM_PREFIX_PROVIDER + usage.getOptionValue("lslot", HSM_USER_GENERATE_SLOT));
            // The CRYPTOKI store is loaded with no input stream, only the -lkspass password.
            this.readKeyStore = KeyStore.getInstance("CRYPTOKI", provider.getName());
            this.readKeyStore.load(null, usage.getOption("lkspass").toCharArray());
        } else if (usage.getOption("load").equals("pkcs12")) {
            provider = Generator.getInstance("BC");
            this.readKeyStore = KeyStore.getInstance("PKCS12", provider.getName());
            // try-with-resources closes the file even when load throws, for example on a wrong
            // password.
            try (FileInputStream in = new FileInputStream(usage.getOption("lfile"))) {
                this.readKeyStore.load(in, usage.getOption("lkspass").toCharArray());
            }
        }

        // Both wrappers share the same provider and store and are created even when no alias is
        // read, so listing can work on the whole store.
        this.certificate = new Cert(provider, this.readKeyStore);
        this.keys = new keycert.list.Keys(provider, this.readKeyStore);

        if (usage.checkOption("lalias")) {
            // With -check nothing is read here and checkItemExists tests the alias later.
            // Otherwise -lkspass also serves as the key password, and the certificate and chain
            // are read under the same alias.
            if (!usage.checkOption("check")) {
                this.keys.getKeys(usage.getOption("lalias"),
                        usage.getOption("lkspass"));
                this.certificate.readCertificate(usage.getOption("lalias"));
                this.certificate.readCertificateChain(usage.getOption("lalias"));
            }
        }
    }

    /**
     * Wygeneruj klucze i certyfikat
     *
     * @throws Exception
     */
    private void generateKeyAndCertificate() throws Exception {
        Provider provider = null;

        // checkOptions guarantees -save in generation mode. -save hsm puts key generation on a
        // slot provider; for example, -geninter without -sslot gives ERACOM.2. Any other value
        // uses BC.
        if (usage.getOption("save").equals("hsm")) {
            provider = Generator.getInstance(HSM_PREFIX_PROVIDER + usage.getOptionValue("sslot", getDefaultSlot()));
        } else {
            provider = Generator.getInstance("BC");
        }

        this.keys = new keycert.generator.keys.Keys(provider);
        // Key size defaults to 1024 bits; a non-numeric -keysize throws NumberFormatException
        // before any key is made.
        this.keys.setKeySize(Integer.parseInt(usage.getOptionValue("keysize", "1024")));
        this.keys.genKeys("RSA");

        // The DN is built once and becomes the subject of whichever certificate is generated.
        String dn = buildDn();

        if (usage.checkOption("genca")) {
            // A CA certificate is generated with null for both the issuer private key and the
            // issuer certificate.
            this.certificate = new CACert(provider);
            // The default start is the current time in the "yyyy-MM-dd HH:mm:ss" format that the
            // generators parse. The default serial is an empty string.
            this.certificate.generate(dn,
                    usage.getOptionValue("sserial", ""),
                    usage.getOptionValue("notbefore",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())),
                    usage.getOption("notafter"), usage.getOption("altname"),
                    this.keys, null, null);
        }
        if (usage.checkOption("geninter")) {
            Provider caProv = null;
            Keys caKeys = null;
            Certificate caCertificate = null;
            KeyStore caKeyStore = null;
            // The CA key and certificate come from the same kind of store as the output: either an
            // HSM slot (-caslot, default 1) or the PKCS#12 file in -cafile. -cakspass is used as
            // both the store password and the key password.
            if (usage.getOption("save").equals("hsm")) {
                caProv = Generator.getInstance(HSM_PREFIX_PROVIDER + usage.getOptionValue("caslot", HSM_CA_SLOT));
                caKeyStore = KeyStore.getInstance("CRYPTOKI", caProv.getName());
                caKeyStore.load(null, usage.getOption("cakspass").toCharArray());
                caKeys = new keycert.list.Keys(caKeyStore);
                caKeys.getKeys(usage.getOption("caalias"),
                        usage.getOption("cakspass"));
                caCertificate = new Cert(caProv, caKeyStore);
                caCertificate.readCertificate(usage.getOption("caalias"));
            } else if (usage.getOption("save").equals("pkcs12")) {
                caProv = Generator.getInstance("BC");
                caKeyStore = KeyStore.getInstance("PKCS12", caProv.getName());
                try (FileInputStream in = new FileInputStream(usage.getOption("cafile"))) {
                    caKeyStore.load(in, usage.getOption("cakspass").toCharArray());
                }
                caKeys = new keycert.list.Keys(caKeyStore);
                caKeys.getKeys(usage.getOption("caalias"),
                        usage.getOption("cakspass"));
                caCertificate = new Cert(caProv, caKeyStore);
                caCertificate.readCertificate(usage.getOption("caalias"));
            }
            // The intermediate certificate is built with the CA's provider, while its own keys
            // came from the provider chosen above.
            this.certificate = new IntermediateCert(caProv);

            // Called before generate, which builds the certificate.
            if (usage.checkOption("tsa")) {
                this.certificate.setTimeStamping();
            }
            // caKeys and caCertificate are set only when -save is hsm or pkcs12.
            this.certificate.generate(dn,
                    usage.getOptionValue("sserial", ""),
                    usage.getOptionValue("notbefore",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())), usage.getOption("notafter"),
                    usage.getOption("altname"), this.keys,
                    caKeys.getPrivate(), caCertificate.getCertificate());
        }
        if (usage.checkOption("gen")) {
            Provider interProv = null;
            Keys interKeys = null;
            Certificate interCertificate = null;
            KeyStore interKeyStore = null;
            // Mirrors the CA branch for the signing intermediate: either HSM slot -interslot
            // (default 2) or file -interfile, with -interkspass used for both the store and the
            // key.
            if (usage.getOption("save").equals("hsm")) {
                interProv = Generator.getInstance(HSM_PREFIX_PROVIDER + usage.getOptionValue("interslot", HSM_INTER_SLOT));
                interKeyStore = KeyStore.getInstance("CRYPTOKI", interProv.getName());
                interKeyStore.load(null, usage.getOption("interkspass").toCharArray());
                interKeys = new keycert.list.Keys(interKeyStore);
                interKeys.getKeys(usage.getOption("interalias"),
                        usage.getOption("interkspass"));
                interCertificate = new Cert(interProv, interKeyStore);
                interCertificate.readCertificate(usage.getOption("interalias"));
            } else if (usage.getOption("save").equals("pkcs12")) {
                interProv = Generator.getInstance("BC");
                interKeyStore = KeyStore.getInstance("PKCS12", interProv.getName());
                try (FileInputStream in = new FileInputStream(usage.getOption("interfile"))) {
                    interKeyStore.load(in, usage.getOption("interkspass").toCharArray());
                }
                interKeys = new keycert.list.Keys(interKeyStore);
                interKeys.getKeys(usage.getOption("interalias"),
                        usage.getOption("interkspass"));
                interCertificate = new Cert(interProv, interKeyStore);
                interCertificate.readCertificate(usage.getOption("interalias"));
            }
            // The user certificate is built with the intermediate's provider and signed with the
            // intermediate's private key and certificate.
            this.certificate = new EntityCert(interProv);

            this.certificate.generate(dn,
                    usage.getOptionValue("sserial", ""),
                    usage.getOptionValue("notbefore",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())), usage.getOption("notafter"),
                    usage.getOption("altname"), this.keys,
                    interKeys.getPrivate(), interCertificate.getCertificate());
        }
    }

    /**
     * Wyświetl aliasy
     *
     * @throws Exception
     */
    private void listKeys() throws Exception {
        // checkOptions refuses -list in generation mode, so this is always the keycert.list.Keys
        // built by readKeyStore.
        this.keys.showAliases();
    }

    /**
     * Wyświetl aliasy w formacie JSON
     *
     * @throws Exception
     */
    private void listJsonKeys() throws Exception {
        this.keys.showJSONAliases();
    }

    /**
     * Zapisz klucz i certyfikat w HSM lub w pliku PKCS#12
     *
     * @throws Exception
     */
    private void writeKeyStore() throws Exception {

        if (usage.getOption("save").equals("hsm")) {

            // The default slot follows the mode; with -load it is the slot for imported keys.
            Provider provider = Generator.getInstance(HSM_PREFIX_PROVIDER + usage.getOptionValue("sslot", getDefaultSlot()));

            this.writeKeyStore = KeyStore.getInstance("CRYPTOKI", provider.getName());
            // The HSM store is opened with -skspass on each save.
            this.writeKeyStore.load(null, usage.getOption("skspass").toCharArray());

            // An existing key entry under -salias is not overwritten; the save aborts instead.
            // Otherwise the key is stored with a null key password and a chain holding only the
            // new certificate, without its issuers.
            if (this.writeKeyStore.isKeyEntry(usage.getOption("salias"))) {
                throw new Exception("W KeyStore już istnieje alias " + usage.getOption("salias"));
            } else {
                this.writeKeyStore.setKeyEntry(usage.getOption("salias"),
                        this.keys.getPrivate(), null,
                        new X509Certificate[]{this.certificate.getCertificate()});
            }
        } else if (usage.getOption("save").equals("pkcs12")) {
            Provider provider = Generator.getInstance("BC");

            KeyStore store = KeyStore.getInstance("PKCS12", provider.getName());
            // load(null, null) initialises an empty store, which KeyStore requires before entries
            // can be added.
            store.load(null, null);

            X509Certificate[] chain = new X509Certificate[1];

            chain[0] = this.certificate.getCertificate();

            store.setCertificateEntry(usage.getOption("salias"),
                    this.certificate.getCertificate());

            // The key entry is protected with -skspass and carries a one-element chain holding
            // just the current certificate.
            store.setKeyEntry(usage.getOption("salias"),
                    this.keys.getPrivate(),
                    usage.getOption("skspass").toCharArray(), chain);

            // The store is serialised to memory with the same password, then its bytes are written
            // to -sfile, replacing any existing content.
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            store.store(bOut, usage.getOption("skspass").toCharArray());

            FileOutputStream fOut = new FileOutputStream(usage.getOption("sfile"));

            fOut.write(bOut.toByteArray());
            fOut.close();
        }
    }

    /**
     * Zbuduj DN
     *
     * @throws Exception
     */
    private String buildDn() throws Exception {
        // CN falls back to a fixed text when absent, although checkOptions requires -CN in
        // generation mode. Each present part is appended in the order CN, L, C, O, OU, ST, each
        // followed by ", ".
        String dn = "CN=" + usage.getOptionValue("CN", "Testowy certyfikat") + ", ";

        if (usage.checkOption("L")) {
            dn += "L=" + usage.getOption("L") + ", ";
        }
        if (usage.checkOption("C")) {
            dn += "C=" + usage.getOption("C") + ", ";
        }
        if (usage.checkOption("O")) {
            dn += "O=" + usage.getOption("O") + ", ";
        }
        if (usage.checkOption("OU")) {
            dn += "OU=" + usage.getOption("OU") + ", ";
        }
        if (usage.checkOption("ST")) {
            dn += "ST=" + usage.getOption("ST") + ", ";
        }

        // Dropping the last two characters removes the trailing separator: "CN=a, C=PL, " becomes
        // "CN=a, C=PL". CN is always present, so the string is never shorter than two characters.
        return dn.substring(0, dn.length() - 2);
    }

    /**
     * Wyświetl szczegóły certyfikatu
     *
     * @throws Exception
     */
    private void showCertDetails() throws Exception {
        // Needs a certificate read through -load with -lalias; showDetails throws when none was
        // found.
        this.certificate.showDetails();
    }

    /**
     * Pobierz domyślny slot
     *
     * @return default slot
     * @throws Exception
     */
    private String getDefaultSlot() throws Exception {
        // When several generation options are set, -gen takes precedence, then -geninter; -load
        // imports a user's key.
        if (usage.checkOption("gen")) {
            // For example, -gen -save hsm without -sslot yields provider ERACOM.3.
            return HSM_USER_GENERATE_SLOT;
        } else if (usage.checkOption("geninter")) {
            return HSM_INTER_SLOT;
        } else if (usage.checkOption("genca")) {
            return HSM_CA_SLOT;
        } else if (usage.checkOption("load")) {
            // Reached, for example, when keys read from a PKCS#12 file are saved with -save hsm.
            // The result is ERACOM.4, the provider name that Certificate.readCertificate exempts
            // from the ".0" suffix.
            return HSM_USER_IMPORT_SLOT;
        } else {
            // Reached only when none of the four mode options is set, a case checkOptions rejects
            // first.
            throw new Exception("Nie można wyznaczyć domyślnego slotu");
        }
    }

    private void checkItemExists() throws Exception {
        // Runs only in load mode, because checkOptions refuses -check with generation.
        // readKeyStore reads no alias when -check is set, leaving the lookup to this call.
        this.keys.checkItemExists(usage.getOption("lalias"));
    }

    public static void main(String[] args) {
        // Each Option has a name, a flag and help text. The flag is true for options whose value
        // the controller reads with getOption or getOptionValue, and false for those it only tests
        // with checkOption.
        ArrayList<Option> options = new ArrayList<Option>();

        options.add(new Option("gen", false, "Wygeneruj certyfikat użytkownika podpisany "
                + "certyfikatem pośrednim, \n"
                + "podczas generowania będzie użyty ten sam provider, który jest zdefiniowany w "
                + "parametrze -save,\n"
                + "wymagane są parametry -interkspass, -interalias"));
        options.add(new Option("geninter", false, "Wygeneruj certyfikat pośredni "
                + "podpisany certyfikatem CA, \n"
                + "podczas generowania będzie użyty ten sam provider, który jest zdefiniowany w "
                + "parametrze -save, \n"
                + "wymagane są parametry -cakspass, -caalias"));
        options.add(new Option("genca", false, "Wygeneruj certyfikat CA, \n"
                + "podczas generowania będzie użyty ten sam provider, który jest zdefiniowany w "
                + "parametrze -save"));
        options.add(new Option("CN", true, "Nazwa pospolita"));
        options.add(new Option("L", true, "Lokalizacja"));
        options.add(new Option("C", true, "Kraj"));
        options.add(new Option("O", true, "Organizacja"));
        options.add(new Option("OU", true, "Jednostka organizacyjna"));
        options.add(new Option("ST", true, "Województwo"));
        options.add(new Option("altname", true, "Alternatywna nazwa podmiotu"));
        options.add(new Option("notbefore", true, "Certyfikat ważny od <yyyy-mm-dd hh:ii:ss> "
                + "(domyślnie now)"));
        options.add(new Option("notafter", true, "Certyfikat ważny do <yyyy-mm-dd hh:ii:ss>"));
        options.add(new Option("keysize", true, "Rozmiar klucza do wygenerowania (domyślnie 1024)"));
        options.add(new Option("tsa", false, "Parametr dodaje do wygenerowanego certyfikatu użycie"
                + " znakowania czasem"));

        // The ca* and inter* options say where the signing CA or intermediate is loaded from; the
        // l* options configure -load and the s* options configure -save.
        options.add(new Option("caslot", true, "Slot urządzenia HSM"));
        options.add(new Option("cafile", true, "Wczytaj z określonego pliku PKCS#12"));
        options.add(new Option("cakspass", true, "Hasło do pliku PKCS#12"));
        options.add(new Option("caalias", true, "Alias certyfikatu CA"));

        options.add(new Option("interslot", true, "Slot urządzenia HSM"));
        options.add(new Option("interfile", true, "Wczytaj z określonego pliku PKCS#12"));
        options.add(new Option("interkspass", true, "Hasło do pliku PKCS#12"));
        options.add(new Option("interalias", true, "Alias certyfikatu pośredniego"));

        options.add(new Option("load", true, "Wczytaj certyfikat i klucze (hsm, pkcs12)"));
        options.add(new Option("lslot", true, "Slot urządzenia HSM"));
        options.add(new Option("lfile", true, "Wczytaj z określonego pliku PKCS#12"));
        options.add(new Option("lkspass", true, "Hasło do pliku PKCS#12"));
        options.add(new Option("lalias", true, "Alias certyfikatu"));

        options.add(new Option("save", true, "Zapisz przetworzoy klucz i certyfikat (hsm, pkcs12)"));
        options.add(new Option("sslot", true, "Slot urządzenia HSM"));
        options.add(new Option("sfile", true, "Plik do zapisu klucza i certyfikatu w formacie PKCS#12"));
        options.add(new Option("skspass", true, "Hasło do pliku"));
        options.add(new Option("salias", true, "Alias certyfikatu"));
        options.add(new Option("sserial", true, "Numer seryjny certyfikatu"));

        options.add(new Option("list", false, "Pokaż aliasy dostępne w KeyStore"));
        options.add(new Option("listjson", false, "Pokaż aliasy dostępne w KeyStore w formacie JSON"));
        options.add(new Option("certdetails", false, "Pokaż informacje na temat certyfikatu"));
        options.add(new Option("check", false, "Sprawdź czy istnieje podany alias"));

        // The constructor does all the work. Any exception is logged at SEVERE through
        // java.util.logging and the process exits with status 1; on success main returns normally.
        try {
            new CliController(args, options);
        } catch (Exception ex) {
            Logger.getLogger(CliController.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }

    }
}
