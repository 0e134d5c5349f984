/*
 * Runs CliController.main end to end with real PKCS12 files and HSM slots placed in a temporary
 * folder. Successful runs execute in this JVM with standard output captured; runs expected to fail
 * start a child JVM so their exit status and output can be read. Helpers build a chain step by
 * step: a CA saved to ca.p12, an intermediate loaded from it into inter.p12, then a user
 * certificate in user.p12. Each test opens the written key stores and checks signatures,
 * extensions and the program's printed output.
 */
package keycert.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zadania programu uruchamiane przez CliController.main
 */
public class CliControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String dir;

    @Before
    public void setUp() {
        dir = tmp.getRoot().getPath() + File.separator;
        // HsmKeyStore reads hsm.dir to place its slot files, so each test starts with empty slots
        // under its own temporary folder.
        System.setProperty("hsm.dir", dir + "hsm");
    }

    /** Dane podmiotu wymagane przy generowaniu */
    private static String[] subject(String cn, String... more) {
        // The extra options go first and the required subject options are appended; order does not
        // matter because Usage looks options up by name.
        List<String> args = new ArrayList<>(Arrays.asList(more));
        args.addAll(Arrays.asList("-CN", cn, "-L", "Warszawa", "-C", "PL", "-O", "Firma",
                "-altname", cn + "@firma.pl", "-notafter", "2030-01-01 00:00:00"));
        return args.toArray(new String[0]);
    }

    /** Uruchom program w tym procesie i zwróć jego wyjście */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Logger writes through System.out, so replacing it here captures everything the program
        // prints.
        System.setOut(new PrintStream(buf, true));
        try {
            CliController.main(args);
        } finally {
            // Restored in finally, so a throwing main does not leave the test's output redirected.
            System.setOut(out);
        }
        return buf.toString();
    }

    /** Uruchom program w osobnej JVM, sprawdź kod wyjścia 1 i zwróć wyjście */
    private String exitOne(String... args) throws Exception {
        // The child gets the same hsm.dir and class path, so it sees the same slot files and
        // classes as the in-process runs.
        List<String> cmd = new ArrayList<>(Arrays.asList("java", "-Dhsm.dir=" + dir + "hsm",
                "-cp", System.getProperty("java.class.path"), CliController.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets assertions find messages whichever stream prints them,
        // such as the exception name in the wrong-PIN test.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // The captured output is the assertion message, so a wrong exit status shows what the
        // program printed.
        assertEquals(out, 1, p.waitFor());
        return out;
    }

    private static KeyStore p12(String file, String pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, pass.toCharArray());
        }
        return ks;
    }

    private static X509Certificate cert(KeyStore ks, String alias) throws Exception {
        return (X509Certificate) ks.getCertificate(alias);
    }

    /**
     * CA with serial 7 and a 2048-bit key, saved in ca.p12 under alias "ca" with password "P".
     */
    private void makeCa() {
        run(subject("CA", "-genca", "-sserial", "7", "-keysize", "2048",
                "-save", "pkcs12", "-sfile", dir + "ca.p12", "-skspass", "P", "-salias", "ca"));
    }

    /**
     * Always creates the CA first, then signs the intermediate with the CA key read back from
     * ca.p12; extra options such as -tsa or -sserial come before the fixed ones.
     */
    private void makeInter(String... more) {
        makeCa();
        List<String> args = new ArrayList<>(Arrays.asList(more));
        args.addAll(Arrays.asList("-geninter", "-cafile", dir + "ca.p12", "-cakspass", "P",
                "-caalias", "ca", "-save", "pkcs12", "-sfile", dir + "inter.p12", "-skspass", "P2", "-salias", "inter"));
        run(subject("Inter", args.toArray(new String[0])));
    }

    /**
     * Produces the full chain CA, Inter, Jan, where the user certificate has serial 5 and is
     * signed with the key from inter.p12.
     */
    private void makeUser() {
        makeInter();
        run(subject("Jan", "-gen", "-sserial", "5", "-interfile", dir + "inter.p12", "-interkspass", "P2",
                "-interalias", "inter", "-save", "pkcs12", "-sfile", dir + "user.p12", "-skspass", "Q", "-salias", "user"));
    }

    private String[] loadUser(String... more) {
        List<String> args = new ArrayList<>(Arrays.asList("-load", "pkcs12", "-lfile", dir + "user.p12", "-lkspass", "Q"));
        args.addAll(Arrays.asList(more));
        return args.toArray(new String[0]);
    }

    @Test
    public void genCaWritesSelfSignedV1CertificateStartingNow() throws Exception {
        makeCa();
        X509Certificate ca = cert(p12(dir + "ca.p12", "P"), "ca");
        // A CA certificate built without extensions comes out as version 1.
        assertEquals(1, ca.getVersion());
        assertEquals(7, ca.getSerialNumber().intValue());
        assertEquals("SHA256withRSA", ca.getSigAlgName());
        assertEquals(2048, ((RSAPublicKey) ca.getPublicKey()).getModulus().bitLength());
        assertEquals(ca.getSubjectX500Principal(), ca.getIssuerX500Principal());
        ca.verify(ca.getPublicKey());
        // No -notbefore is given, so the start date must fall within 60 seconds of the current
        // time.
        assertTrue(Math.abs(ca.getNotBefore().getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void genInterIsIssuedByCaWithItsSerial() throws Exception {
        makeInter("-sserial", "77");
        X509Certificate ca = cert(p12(dir + "ca.p12", "P"), "ca");
        X509Certificate inter = cert(p12(dir + "inter.p12", "P2"), "inter");
        inter.verify(ca.getPublicKey());
        assertEquals(ca.getSubjectX500Principal(), inter.getIssuerX500Principal());
        assertEquals(77, inter.getSerialNumber().intValue());
        assertEquals(3, inter.getVersion());
        // 0 means a CA whose path length allows no further intermediate CAs below it.
        assertEquals(0, inter.getBasicConstraints());
        // Indexes 5 and 6 of getKeyUsage are keyCertSign and cRLSign.
        assertTrue(inter.getKeyUsage()[5] && inter.getKeyUsage()[6]);
        assertEquals(Arrays.asList(1, "Inter@firma.pl"), inter.getSubjectAlternativeNames().iterator().next());
    }

    @Test
    public void genInterWithTsaIsForTimeStampingOnly() throws Exception {
        makeInter("-tsa");
        X509Certificate tsa = cert(p12(dir + "inter.p12", "P2"), "inter");
        assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.8"), tsa.getExtendedKeyUsage());
        assertTrue(tsa.getCriticalExtensionOIDs().contains("2.5.29.37"));
        // -1 means the certificate is not a CA.
        assertEquals(-1, tsa.getBasicConstraints());
    }

    @Test
    public void genUserIsIssuedByIntermediate() throws Exception {
        makeUser();
        X509Certificate inter = cert(p12(dir + "inter.p12", "P2"), "inter");
        X509Certificate user = cert(p12(dir + "user.p12", "Q"), "user");
        user.verify(inter.getPublicKey());
        assertEquals(inter.getSubjectX500Principal(), user.getIssuerX500Principal());
        assertEquals(-1, user.getBasicConstraints());
        assertEquals(5, user.getSerialNumber().intValue());
    }

    @Test
    public void listShowsAliasesAsTextAndJson() throws Exception {
        makeUser();
        // The text listing puts two spaces between the alias and the entry kind.
        assertTrue(run(loadUser("-list")).contains("user:  Klucz"));
        // -listjson prints a JSON array with one object per alias, carrying flags such as isKey
        // and isCert.
        JSONObject item = (JSONObject) ((JSONArray) JSONValue.parse(run(loadUser("-listjson")))).get(0);
        assertEquals("user", item.get("alias"));
        assertEquals(true, item.get("isKey"));
    }

    @Test
    public void certDetailsPrintsSubjectAndSerial() throws Exception {
        makeUser();
        String out = run(loadUser("-lalias", "user", "-certdetails"));
        assertTrue(out, out.contains("Wystawiony dla: ") && out.contains("CN=Jan"));
        assertTrue(out, out.contains("Wystawiony przez: ") && out.contains("CN=Inter"));
        // The serial, type and version lines must follow each other exactly in this order.
        assertTrue(out, out.contains("Numer seryjny: 5\nTyp: X.509\nWersja: 3\n"));
    }

    @Test
    public void checkExitsOneForMissingAlias() throws Exception {
        makeUser();
        // An existing alias passes the check; only the missing one below must end with status 1.
        run(loadUser("-lalias", "user", "-check"));
        assertTrue(exitOne(loadUser("-lalias", "nikt", "-check")).contains("Alias nikt nie istnieje"));
    }

    @Test
    public void loadAndSaveCopiesKeyAndCertificate() throws Exception {
        makeUser();
        run(loadUser("-lalias", "user", "-save", "pkcs12", "-sfile", dir + "copy.p12", "-skspass", "R", "-salias", "kopia"));
        KeyStore user = p12(dir + "user.p12", "Q");
        KeyStore copy = p12(dir + "copy.p12", "R");
        // Certificates compare by encoded form, so equality shows the copy is byte-identical
        // although alias and password changed.
        assertEquals(cert(user, "user"), cert(copy, "kopia"));
        assertArrayEquals(user.getKey("user", "Q".toCharArray()).getEncoded(),
                copy.getKey("kopia", "R".toCharArray()).getEncoded());
    }

    @Test
    public void wrongOptionCombinationsExitOne() throws Exception {
        // The -altname option is left out, so the program must report its required subject
        // parameters.
        assertTrue(exitOne("-genca", "-CN", "X", "-L", "W", "-C", "PL", "-O", "F", "-notafter", "2030-01-01 00:00:00",
                "-save", "pkcs12", "-sfile", dir + "x.p12", "-skspass", "P", "-salias", "x")
                .contains("wymagane są parametry -CN, -L"));
        // -certdetails without -lalias has no alias to show.
        assertTrue(exitOne(loadUser("-certdetails")).contains("Podaj alias, który ma zostać sprawdzony"));
        // Without arguments no mode is chosen.
        assertTrue(exitOne().contains("Jeden z parametrów -gen, -genca, -geninter lub -load"));
        // -tsa is refused together with -gen.
        assertTrue(exitOne(subject("X", "-gen", "-tsa", "-interkspass", "P", "-interalias", "i", "-save", "hsm"))
                .contains("Parametr -tsa dostępny jest tylko"));
        // -gen has a password but no -interalias, so no intermediate certificate is named.
        assertTrue(exitOne(subject("X", "-gen", "-interkspass", "P", "-save", "hsm"))
                .contains("trzeba podać certyfikat pośredni"));
        // Keys loaded from the HSM cannot be saved elsewhere, so -save is rejected.
        assertTrue(exitOne("-load", "hsm", "-lkspass", "1", "-lalias", "a", "-save", "pkcs12")
                .contains("klucze załadowane z HSM można tylko wyświetlić"));
    }

    /**
     * No files are named: each key goes into an HSM slot opened with its own PIN, and the
     * intermediate and user keys are signed with keys read back from those slots.
     */
    private void makeHsmChain() {
        run(subject("CA", "-genca", "-save", "hsm", "-skspass", "1111", "-salias", "ca"));
        run(subject("Inter", "-geninter", "-cakspass", "1111", "-caalias", "ca",
                "-save", "hsm", "-skspass", "2222", "-salias", "inter"));
        run(subject("Jan", "-gen", "-interkspass", "2222", "-interalias", "inter",
                "-save", "hsm", "-skspass", "3333", "-salias", "jan"));
    }

    @Test
    public void hsmGenerateChainIntoSlots() throws Exception {
        makeHsmChain();
        run(subject("TSA", "-geninter", "-tsa", "-cakspass", "1111", "-caalias", "ca",
                "-save", "hsm", "-skspass", "2222", "-salias", "tsa"));
        // Generating "ca" again into the same slot fails because the alias already exists.
        assertTrue(exitOne(subject("CA", "-genca", "-save", "hsm", "-skspass", "1111", "-salias", "ca"))
                .contains("W KeyStore już istnieje alias ca"));
        // Slot 1 holds the CA under PIN 1111 and slot 2 the intermediates under PIN 2222.
        assertTrue(run("-load", "hsm", "-lslot", "1", "-lkspass", "1111", "-list").contains("ca:  Certyfikat  Klucz"));
        String inter = run("-load", "hsm", "-lslot", "2", "-lkspass", "2222", "-lalias", "tsa", "-certdetails");
        assertTrue(inter, inter.contains("Wystawiony przez: CN=CA"));
        // Without -lslot the load reaches the slot where the user key "jan" was saved.
        String user = run("-load", "hsm", "-lkspass", "3333", "-lalias", "jan", "-certdetails");
        assertTrue(user, user.contains("Wystawiony dla: CN=Jan") && user.contains("Wystawiony przez: CN=Inter"));
    }

    @Test
    public void hsmListCheckAndWrongPin() throws Exception {
        makeHsmChain();
        assertTrue(run("-load", "hsm", "-lkspass", "3333", "-list").contains("jan:  Certyfikat  Klucz"));
        JSONObject item = (JSONObject) ((JSONArray) JSONValue.parse(run("-load", "hsm", "-lkspass", "3333", "-listjson"))).get(0);
        assertEquals(true, item.get("isCert"));
        run("-load", "hsm", "-lkspass", "3333", "-lalias", "jan", "-check");
        assertTrue(exitOne("-load", "hsm", "-lkspass", "3333", "-lalias", "nikt", "-check").contains("Alias nikt nie istnieje"));
        // A wrong PIN makes the PKCS12 load of the slot file fail, and the output names an
        // IOException.
        assertTrue(exitOne("-load", "hsm", "-lkspass", "9999", "-list").contains("IOException"));
    }

    @Test
    public void hsmImportsUserKeyIntoSlotFour() throws Exception {
        makeUser();
        // Importing a key read from a PKCS12 file puts it into slot 4 under the new alias and PIN.
        run(loadUser("-lalias", "user", "-save", "hsm", "-skspass", "4444", "-salias", "imported"));
        assertTrue(run("-load", "hsm", "-lslot", "4", "-lkspass", "4444", "-list").contains("imported:  Certyfikat  Klucz"));
        String out = run("-load", "hsm", "-lslot", "4", "-lkspass", "4444", "-lalias", "imported", "-certdetails");
        assertTrue(out, out.contains("Numer seryjny: 5"));
        // Slot 1 was never written in this test, so its file must not exist.
        assertFalse(new File(dir + "hsm", "slot1.p12").exists());
    }
}
