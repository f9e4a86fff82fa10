// Stand-in for ML Kit's Latin TextRecognizerOptions (ML Kit's on-device engine is not served here).
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
