package cryptotools;

/**
 * Wypisywanie komunikatów dla użytkownika
 */
public class Logger {

    /**
     * Wypisz linię na standardowe wyjście
     *
     * @param message komunikat
     */
    public static void log(String message) {
        System.out.println(message);
    }
}
