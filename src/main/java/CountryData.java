/**
 * Countries offered on the first run.
 */
public final class CountryData {

    /**
     * Non-ASCII letters are written as Unicode escapes so the source file stays ASCII.
     */
    public static final String[] countries = new String[] {
        "Vi\u1ec7t Nam",
        "Nga",
        "Ukraina",
        "Belarus",
        "Kazakhstan",
        "Qu\u1ed1c gia kh\u00e1c"
    };
}
