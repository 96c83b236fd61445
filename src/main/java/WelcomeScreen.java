/**
 * Greets the player on the first run and leads to the choice of country.
 */
public final class WelcomeScreen extends ListScreen {

    public WelcomeScreen() {
        setTitle("Stalingrad");
        setSoftLabels(null, "Ti\u1ebfp t\u1ee5c");
        addItem(new TextItem("Ch\u00e0o m\u1eebng b\u1ea1n \u0111\u1ebfn v\u1edbi \u0110\u1ea1i chi\u1ebfn xe t\u0103ng! "
                + "H\u00e3y ch\u1ecdn qu\u1ed1c gia c\u1ee7a b\u1ea1n."));
        addItem(new ChoiceItem("Ch\u1ecdn qu\u1ed1c gia", new CountryMenu()));
        // Item 1 is the country choice. The right soft key always activates it, whatever is
        // selected.
        setSelectedIndex(1);
    }

    public final void onRightSoftKey() {
        ((ChoiceItem) getItem(1)).activate();
    }
}
