// Stand-in for Minecraft's net.minecraft.nbt.TagParser.
package net.minecraft.nbt;

/**
 * Reads the text form of tags that commands take ({@code {VillagerData:{profession:"minecraft:farmer"}}}):
 * compounds, lists, quoted or bare strings, numbers with an optional b/s/l/f/d suffix, true/false.
 */
public class TagParser {
    private final String text;
    private int at;

    private TagParser(String text) { this.text = text; }

    /** parseTag: the whole text as one compound; a malformed text throws IllegalArgumentException. */
    public static CompoundTag m_129359_(String text) {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.at != text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}') { at++; return tag; }
        do {
            String key = string();
            expect(':');
            tag.m_128365_(key, value());
        } while (next(','));
        expect('}');
        return tag;
    }

    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        // Typed arrays such as [I;1,2] are not read here, and mixed element types fail with
        // ListTag's UnsupportedOperationException rather than a parse error.
        if (c == '[') {
            at++;
            ListTag list = new ListTag();
            if (peek() != ']') do list.add(value()); while (next(','));
            expect(']');
            return list;
        }
        if (c == '"' || c == '\'') return StringTag.m_129297_(string());
        String word = string();
        if (word.equals("true") || word.equals("false")) return ByteTag.m_128266_((byte) (word.equals("true") ? 1 : 0));
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            switch (suffix) {
                case 'b': return ByteTag.m_128266_(Byte.parseByte(number));
                case 's': return new ShortTag(Short.parseShort(number));
                case 'l': return new LongTag(Long.parseLong(number));
                case 'f': return new FloatTag(Float.parseFloat(number));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(number));
                default: return word.matches("-?\\d+") ? IntTag.m_128679_(Integer.parseInt(word)) : DoubleTag.m_128500_(Double.parseDouble(word));
            }
        } catch (NumberFormatException e) {
            return StringTag.m_129297_(word);
        }
    }

    /** A quoted string (with backslash escapes) or a bare word of letters, digits and _-.+ */
    private String string() {
        char quote = peek();
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            at++;
            while (at < text.length() && text.charAt(at) != quote) {
                if (text.charAt(at) == '\\' && at + 1 < text.length()) at++;
                out.append(text.charAt(at++));
            }
            expect(quote);
            return out.toString();
        }
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "_-.+".indexOf(text.charAt(at)) >= 0)) out.append(text.charAt(at++));
        if (out.length() == 0) throw error("Expected a value");
        return out.toString();
    }

    private void skip() { while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++; }
    private char peek() { skip(); return at < text.length() ? text.charAt(at) : 0; }
    private boolean next(char c) { if (peek() != c) return false; at++; return true; }
    private void expect(char c) { if (!next(c)) throw error("Expected '" + c + "'"); }
    /**
     * Errors are unchecked IllegalArgumentException here, whereas Minecraft's TagParser throws the
     * checked CommandSyntaxException.
     */
    private IllegalArgumentException error(String message) { return new IllegalArgumentException(message + " at position " + at + ": " + text); }
}
