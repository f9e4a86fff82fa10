// Stand-in for ML Kit's Text result (ML Kit's on-device engine is not served here): one block
// whose lines are the text's lines, elements split on spaces, one symbol per character; the text
// is read exactly, so each symbol's confidence is 1.
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private final List<TextBlock> textBlocks = new ArrayList<>();

    public Text(String text) {
        textBlocks.add(new TextBlock(text));
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines = new ArrayList<>();

        TextBlock(String text) {
            for (String line : text.split("\n")) lines.add(new Line(line));
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final List<Element> elements = new ArrayList<>();

        Line(String text) {
            this.text = text;
            for (String element : text.split(" ")) elements.add(new Element(element));
        }

        public String getText() {
            return text;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final List<Symbol> symbols = new ArrayList<>();

        Element(String text) {
            for (char c : text.toCharArray()) symbols.add(new Symbol(String.valueOf(c)));
        }

        public List<Symbol> getSymbols() {
            return symbols;
        }
    }

    public static class Symbol {
        private final String text;

        Symbol(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public float getConfidence() {
            return 1f;
        }
    }
}
