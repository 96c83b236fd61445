/**
 * Persists app settings as numbered records in one record store and keeps the launch count and
 * country in memory. Loading the class counts the launch and either loads GameData or resets and
 * saves it. Records 2 to 5 and 7 hold saved values, and record 8 holds the profile name.
 */
public final class Settings {
    private static RecordStoreHelper store = new RecordStoreHelper("Settings");

    private static int launchCount = 0;

    private static int country = 0;

    static {
        launchCount = store.readIntRecord(1);
        // A MIN_VALUE result is taken as no record. The first launch stores count 0, country -1
        // and fresh GameData, and each later launch adds 1, so isFirstRun holds only on that first
        // launch.
        if (Integer.MIN_VALUE == launchCount) {
            setLaunchCount(0);
            setCountry(-1);
            GameData.reset();
            GameData.save();
        } else {
            setLaunchCount(launchCount + 1);
            GameData.load();
        }
        country = store.readIntRecord(6);
        if (country == Integer.MIN_VALUE) setCountry(-1);
    }

    public static int getLaunchCount() {
        return launchCount;
    }

    private static void setLaunchCount(int launchCount) {
        Settings.launchCount = launchCount;
        store.writeIntRecord(1, launchCount);
    }


    public static void setCountry(int value) {
        Settings.country = value;
        store.writeIntRecord(6, value);
    }

    public static int getCountry() {
        return Settings.country;
    }

    public static boolean isFirstRun() {
        if (launchCount == 0) return true;
        return false;
    }

    public static void saveValues(int[] pointOffsets, int specialAlt) {
        // Arrays of any other length are ignored.
        if (pointOffsets.length == 4) {
            for (int i = 0; i < 4; i++) {
                store.writeIntRecord(2 + i, pointOffsets[i]);
            }
            store.writeIntRecord(7, specialAlt);
        }
    }

    public static int[] loadValues() {
        // Slots 0 to 3 come from records 2 to 5, and slot 4 from record 7.
        int[] result = new int[5];
        for (int i = 0; i < 4; i++) {
            result[i] = store.readIntRecord(2 + i);
        }
        result[4] = store.readIntRecord(7);
        return result;
    }

    public static String getProfileName() {
        try {
            byte[] b = store.readRecord(8);
            // A missing or empty record falls to the catch and yields an empty name.
            if (null == b) throw new NullPointerException();
            if (0 == b.length) throw new IllegalStateException("name");
            return new String(b);
        } catch (Exception e) {
            return "";
        }
    }

    public static void setProfileName(String value) {
        // Names are cut to 20 characters and stored in the platform's default encoding; write
        // errors are ignored.
        if (value.length() > 20) value = value.substring(0, 20);
        try {
            store.writeRecord(8, value.getBytes());
        } catch (Exception e) {

        }
    }
}
