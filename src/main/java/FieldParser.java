/*
 * Pulls the values of named fields out of JSON-like text by plain string search and stores them,
 * in the order of the names, as strings in values. parseFields looks up each quoted name from
 * where the previous value ended and calls parseValue, which reads the value and advances the
 * shared position. The names must therefore appear in the given order, and reset is needed before
 * parsing again.
 */
import java.util.Vector;

public final class FieldParser {
    private String[] names = null;

    private String json = null;

    public Vector values = null;

    private int position = 0;

    private String currentValue = null;

    public FieldParser(String[] names, String json) {
        this.names = names;
        this.currentValue = "";
        this.json = json;
        this.position = 0;
    }

    public final boolean parseFields() {
        int index = 0;
        values = new Vector();

        for (int n = 0; n < names.length; n++) {
            String line = '"' + names[n] + '"';
            // A name found at index 0 also fails.
            if ((index = json.indexOf(line, position)) <= 0) {
                return false;
            }
            // Skips the quoted name and the colon after it; in {"a":"x","b":5} the name at 1 gives
            // position 5.
            position = index + line.length() + 1;
            if (parseValue()) {
                values.addElement(currentValue);
            } else {
                values = null;
                return false;
            }
        }
        return true;
    }

    private boolean parseValue() {
        currentValue = "";
        int commaPos = json.indexOf(',', position);
        int bracePos = json.indexOf('}', position);

        if (commaPos == -1 && bracePos == -1) return false;

        // Ends the value at the comma when there is one and it comes before any closing brace. So
        // "x" ends at the comma at 8 and 5 ends at the brace at 14.
        if ((bracePos >= commaPos || bracePos == -1) && commaPos != -1) {
            bracePos = commaPos;
        }
        currentValue = json.substring(position, bracePos);

        // Only one quote is removed from each end, and surrounding spaces are kept.
        if (currentValue.charAt(0) == '"') {
            currentValue = currentValue.substring(1);
        }
        if (currentValue.charAt(currentValue.length() - 1) == '"') {
            currentValue = currentValue
                    .substring(0, currentValue.length() - 1);
        }
        position = bracePos + 1;

        return true;
    }

    public final void reset() {
        position = 0;
        values = null;
    }
}
