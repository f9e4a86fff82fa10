package app.focus;

public enum FocusMode {
    auto("auto"),
    locked("locked");

    private final String value;

    FocusMode(String value) {
        this.value = value;
    }

    /**
     * @param text string value to convert into {@link FocusMode} value
     * @return {@link FocusMode} that matches {@param text}. If there is no matching value, returns null
     */
    public static FocusMode fromValue(String text) {
        for (FocusMode mode : values()) {
            // Matching is exact and case-sensitive; a null text matches no constant, so it also
            // yields null.
            if (mode.value.equals(text)) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
