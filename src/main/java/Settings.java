public final class Settings {
    private static RecordStoreHelper store = new RecordStoreHelper("Settings");

    private static int mode = 0;

    private static int level = 0;

    static {
        mode = store.readIntRecord(1);
        if (Integer.MIN_VALUE == mode) {
            setMode(0);
            setLevel(-1);
            GameData.reset();
            GameData.save();
        } else {
            setMode(mode + 1);
            GameData.load();
        }
        level = store.readIntRecord(6);
        if (level == Integer.MIN_VALUE) setLevel(-1);
    }

    public static int getMode() {
        return mode;
    }

    private static void setMode(int mode) {
        Settings.mode = mode;
        store.writeIntRecord(1, mode);
    }


    public static void setLevel(int value) {
        Settings.level = value;
        store.writeIntRecord(6, value);
    }

    public static int getLevel() {
        return Settings.level;
    }

    public static boolean isFirstRun() {
        if (mode == 0) return true;
        return false;
    }

    public static void saveValues(int[] pointOffsets, int specialAlt) {
        if (pointOffsets.length == 4) {
            for (int i = 0; i < 4; i++) {
                store.writeIntRecord(2 + i, pointOffsets[i]);
            }
            store.writeIntRecord(7, specialAlt);
        }
    }

    public static int[] loadValues() {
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
            if (null == b) throw new NullPointerException();
            if (0 == b.length) throw new IllegalStateException("name");
            return new String(b);
        } catch (Exception e) {
            return "";
        }
    }

    public static void setProfileName(String value) {
        if (value.length() > 20) value = value.substring(0, 20);
        try {
            store.writeRecord(8, value.getBytes());
        } catch (Exception e) {

        }
    }
}
