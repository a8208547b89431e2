// Stand-in for Minecraft 1.20.1's TagParser (stubs/, not the real class): reads the SNBT that Tag.toString() writes.
package net.minecraft.nbt;

/**
 * Reads only what these stub tags write. The game's parser also takes unquoted words as strings,
 * true and false, single quotes and typed arrays, and it throws CommandSyntaxException where this
 * one throws IllegalArgumentException or NumberFormatException.
 */
public final class TagParser {
    private final String text;
    private int at;

    private TagParser(String text) { this.text = text; }

    /** parseTag */
    public static CompoundTag m_129359_(String snbt) {
        TagParser parser = new TagParser(snbt.trim());
        if (!(parser.value() instanceof CompoundTag tag) || parser.at != parser.text.length()) {
            throw new IllegalArgumentException("Bad SNBT: " + snbt);
        }
        return tag;
    }

    private Tag value() {
        char first = text.charAt(at);
        if (first == '{') {
            CompoundTag tag = new CompoundTag();
            at++;
            while (!skip('}')) {
                String key = text.charAt(at) == '"' ? quoted() : word();
                expect(':');
                tag.m_128365_(key, value());
                skip(',');
            }
            return tag;
        }
        if (first == '[') {
            ListTag list = new ListTag();
            at++;
            while (!skip(']')) {
                list.add(value());
                skip(',');
            }
            return list;
        }
        if (first == '"') return new StringTag(quoted());
        String word = word();
        char last = Character.toLowerCase(word.charAt(word.length() - 1));
        String digits = word.substring(0, word.length() - 1);
        return switch (last) {
            case 'b' -> NumericTag.of(Byte.parseByte(digits));
            case 's' -> NumericTag.of(Short.parseShort(digits));
            case 'l' -> NumericTag.of(Long.parseLong(digits));
            case 'f' -> NumericTag.of(Float.parseFloat(digits));
            case 'd' -> NumericTag.of(Double.parseDouble(digits));
            default -> word.contains(".") ? NumericTag.of(Double.parseDouble(word)) : NumericTag.of(Integer.parseInt(word));
        };
    }

    private String word() {
        int start = at;
        while (at < text.length() && "{}[]:,\"".indexOf(text.charAt(at)) < 0) at++;
        return text.substring(start, at).trim();
    }

    private String quoted() {
        StringBuilder out = new StringBuilder();
        at++;
        for (char c; (c = text.charAt(at++)) != '"'; ) out.append(c == '\\' ? text.charAt(at++) : c);
        return out.toString();
    }

    private boolean skip(char c) {
        if (at < text.length() && text.charAt(at) == c) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!skip(c)) throw new IllegalArgumentException("Expected " + c + " at " + at + " in " + text);
    }
}
