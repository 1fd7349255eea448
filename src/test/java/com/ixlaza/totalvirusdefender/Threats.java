/*
 * Builds infected and clean test fixtures from the app's own built-in signature list, so the tests
 * match whatever SignatureLoader provides. A signature chosen here gives a pattern that is written
 * into a file on disk. That file, or a clean one, can then serve as the source of a package
 * registered with Robolectric's package manager for a scan to find.
 */
package com.ixlaza.totalvirusdefender;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.infection.Signature;
import app.infection.SignatureLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Infected content and packages, built from the app's own signatures. */
final class Threats {

    private Threats() {
    }

    /** The first built-in content signature that a text line can hold as it is. */
    static Signature contentSignature() {
        for (Signature signature : SignatureLoader.builtInSignatures(false)) {
            // The regex accepts only printable ASCII, 0x20 to 0x7e, with no newline, so
            // infectedFile can put the pattern on one line and ISO-8859-1 writes it byte for byte.
            if (signature.getType() == 1 && signature.getPattern().matches("[\\x20-\\x7e]+")) {
                return signature;
            }
        }
        throw new AssertionError("no plain content signature");
    }

    /** The first built-in name signature, or the first risk-app one. */
    static Signature nameSignature(boolean riskApp) {
        List<Signature> plain = SignatureLoader.builtInSignatures(false);
        List<Signature> all = SignatureLoader.builtInSignatures(true);
        // Starting at plain.size() skips the entries the two lists share, which assumes the
        // risk-app signatures come after them in the full list. For example, with 10 plain entries
        // and 12 in all, riskApp scans only indexes 10 and 11.
        for (int i = riskApp ? plain.size() : 0; i < all.size(); i++) {
            if (all.get(i).getType() == 2) {
                return all.get(i);
            }
        }
        throw new AssertionError("no name signature");
    }

    static File write(File file, String content) throws IOException {
        // mkdirs lets callers name a folder that does not exist yet. Its result is not checked, so
        // a folder that still cannot be made makes FileOutputStream throw.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 turns each char up to 0xFF into one byte of the same value; other chars
            // are written as '?'.
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    /** A file whose middle line holds the pattern. */
    static File infectedFile(File file, String pattern) throws IOException {
        // The lines before and after keep the pattern away from both ends of the file.
        return write(file, "header\n" + pattern + "\nfooter\n");
    }

    static File cleanFile(File file) throws IOException {
        return write(file, "nothing to see\nhere\n");
    }

    /** Installs a package with that label whose source file is the given one. */
    static void install(String packageName, String label, File source) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the same file, so whichever one a scan reads, it finds that
        // file's contents.
        info.applicationInfo.sourceDir = source.getAbsolutePath();
        info.applicationInfo.publicSourceDir = source.getAbsolutePath();
        // The shadow package manager adds the package for the current test, so later queries of
        // installed packages return it with this label.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
