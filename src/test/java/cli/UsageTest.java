/*
 * Tests the Usage parser against two options, "CN" with a value and "list" without, covering value
 * consumption, defaults and the three error messages.
 */
package cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Reguły parsowania parametrów
 */
public class UsageTest {

    private static Usage parse(String... args) throws Exception {
        Usage usage = new Usage(args);
        usage.setOptions(new ArrayList<>(Arrays.asList(new Option("CN", true, "Nazwa"),
                new Option("list", false, "Lista"))));
        usage.parse();
        return usage;
    }

    private static void assertFails(String message, String... args) {
        try {
            parse(args).getOption("CN");
            fail();
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains(message));
        }
    }

    @Test
    public void parsesOptionsAndValues() throws Exception {
        // "-CN" takes the next token as its value even though it looks like an option, so CN
        // becomes "-list"; "list" is still set by the first token.
        Usage usage = parse("-list", "-CN", "-list");
        assertTrue(usage.checkOption("list"));
        assertEquals("-list", usage.getOption("CN"));
        // An empty argument list prints the usage text but does not throw, so defaults apply and
        // nothing counts as given.
        assertEquals("x", parse().getOptionValue("CN", "x"));
        assertFalse(parse().checkOption("list"));
    }

    @Test
    public void rejectsUnknownMissingOrValuelessOptions() {
        // Names are compared case-sensitively, so "-cn" is unknown.
        assertFails("Nieznany parametr -cn", "-cn", "a");
        assertFails("Brak wartości parametru -CN", "-CN");
        // Parsing succeeds here; the error comes later from getOption, because CN was never given.
        assertFails("Brak parametru -CN", "-list");
    }
}
