/*
 * Formats a message without ever throwing from an argument's toString. First every argument is
 * turned into a string, and then each placeholder found in the template is replaced in order. A
 * null template is formatted as "null". Arguments left over once no more placeholders are found
 * are appended after the text as " [x, y]".
 */
package app.text;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class Messages {
    public static String lenientFormat(@CheckForNull String template, @CheckForNull Object... args) {
        String text;
        // The caller's array is overwritten in place with the string forms, so it no longer holds
        // the original objects afterwards.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                text = "null";
            } else {
                try {
                    text = arg.toString();
                } catch (Exception e) {
                    // Identity is class name plus identity hash in hex, which works even when
                    // toString itself fails.
                    String identity = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(identity), e);
                    // The failed argument is shown as a marker naming its identity and the
                    // exception class, so formatting carries on.
                    text = "<" + identity + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = text;
        }
        template = String.valueOf(template);
        // Capacity guesses 16 characters per argument plus the template length, to limit buffer
        // regrowth.
        StringBuilder sb = new StringBuilder((args.length * 16) + template.length());
        int templateStart = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int placeholderStart = template.indexOf("", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            sb.append(template, templateStart, placeholderStart);
            sb.append(args[argIndex]);
            // Skips two characters past the placeholder start before searching again.
            templateStart = placeholderStart + 2;
            argIndex++;
        }
        sb.append(template, templateStart, template.length());
        // Extra arguments are kept rather than dropped, so no value is lost from the message.
        if (argIndex < args.length) {
            sb.append(" [");
            sb.append(args[argIndex]);
            for (int i = argIndex + 1; i < args.length; i++) {
                sb.append(", ");
                sb.append(args[i]);
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
