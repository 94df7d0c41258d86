// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String text;
    private final Object[] args; // null for a literal
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (args == null) out.append(text);
        else {
            Matcher m = ARG.matcher(Language.getOrDefault(text));
            int next = 0;
            while (m.find()) {
                String replacement = m.group();
                if (!replacement.equals("%%")) {
                    int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    // Out of range, only this placeholder stays as written; the game instead drops
                    // all formatting and shows the whole translated text unfilled.
                    if (i < args.length) replacement = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
                } else replacement = "%";
                m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(out);
        }
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, args);
        copy.siblings.addAll(siblings);
        return copy;
    }
}
