package cli;

/**
 * Opcja linii poleceń, podawana jako -nazwa
 */
public class Option {

    /**
     * Nazwa opcji bez znaku '-'
     */
    private final String name;

    /**
     * Czy po opcji podawana jest wartość
     */
    private final boolean takesValue;

    /**
     * Opis wyświetlany użytkownikowi
     */
    private final String description;

    /**
     * @param name nazwa opcji
     * @param takesValue czy opcja przyjmuje wartość
     * @param description opis opcji
     */
    public Option(String name, boolean takesValue, String description) {
        this.name = name;
        this.takesValue = takesValue;
        this.description = description;
    }

    /**
     * @return Nazwa opcji
     */
    public String getName() {
        return name;
    }

    /**
     * @return Czy opcja przyjmuje wartość
     */
    public boolean takesValue() {
        return takesValue;
    }

    /**
     * @return Opis opcji
     */
    public String getDescription() {
        return description;
    }
}
