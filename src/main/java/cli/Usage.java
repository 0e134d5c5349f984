package cli;

import cryptotools.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parsowanie parametrów linii poleceń według zdefiniowanych opcji
 */
public class Usage {

    /**
     * Parametry z linii poleceń
     */
    private final String[] args;

    /**
     * Zdefiniowane opcje
     */
    private ArrayList<Option> options = new ArrayList<Option>();

    /**
     * Podane opcje i ich wartości (pusty napis dla opcji bez wartości)
     */
    private final HashMap<String, String> values = new HashMap<String, String>();

    /**
     * @param args parametry z linii poleceń
     */
    public Usage(String[] args) {
        this.args = args;
    }

    /**
     * Ustaw zdefiniowane opcje
     *
     * @param options opcje
     */
    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    /**
     * Przetwórz parametry; bez parametrów lub przy nieznanym parametrze wyświetla opis opcji
     *
     * @throws Exception nieznany parametr lub brak wartości
     */
    public void parse() throws Exception {
        if (args.length == 0) {
            showUsage();
        }
        for (int i = 0; i < args.length; i++) {
            Option option = findOption(args[i]);
            if (option == null) {
                showUsage();
                throw new Exception("Nieznany parametr " + args[i]);
            }
            if (!option.takesValue()) {
                values.put(option.getName(), "");
            } else if (i + 1 < args.length) {
                values.put(option.getName(), args[++i]);
            } else {
                throw new Exception("Brak wartości parametru " + args[i]);
            }
        }
    }

    /**
     * Czy opcja została podana
     *
     * @param name nazwa opcji
     * @return true, jeśli podana
     */
    public boolean checkOption(String name) {
        return values.containsKey(name);
    }

    /**
     * Pobierz wartość podanej opcji
     *
     * @param name nazwa opcji
     * @return wartość
     * @throws Exception opcja nie została podana
     */
    public String getOption(String name) throws Exception {
        if (!values.containsKey(name)) {
            throw new Exception("Brak parametru -" + name);
        }
        return values.get(name);
    }

    /**
     * Pobierz wartość opcji lub wartość domyślną, gdy opcji nie podano
     *
     * @param name nazwa opcji
     * @param defaultValue wartość domyślna
     * @return wartość
     */
    public String getOptionValue(String name, String defaultValue) {
        return values.getOrDefault(name, defaultValue);
    }

    /**
     * Znajdź opcję zapisaną jako -nazwa
     */
    private Option findOption(String arg) {
        for (Option option : options) {
            if (arg.equals("-" + option.getName())) {
                return option;
            }
        }
        return null;
    }

    /**
     * Wyświetl wszystkie opcje z opisami
     */
    private void showUsage() {
        Logger.log("Parametry:");
        for (Option option : options) {
            Logger.log("-" + option.getName() + (option.takesValue() ? " <wartość>" : "")
                    + "\n\t" + option.getDescription().replace("\n", "\n\t"));
        }
    }
}
