/*
 * Builds lists of detection Signature records, each holding a numeric kind, a display name and one
 * decoded byte string, from either an AES-encrypted text file or a fixed in-code table.
 * loadSignatures decrypts the whole file into one string, cuts it into lines and
 * semicolon-separated fields, and picks the kind from the field count. builtInSignatures creates
 * the same two kinds directly and can append an extra group at the end. Both paths turn
 * space-separated hex text into strings through decodeHex. Every method is static and shares no
 * state, and each call returns a new list.
 */
package app.infection;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static helpers with no fields, so nothing carries over between calls and the methods
 * can be called in any order.
 */
public class SignatureLoader {
	
	/**
	 * Returns the signatures in file order, or null if any step fails. A null path or pass also
	 * ends in null, because the resulting exception is caught below. An empty but readable file
	 * gives an empty list, not null.
	 */
	public static ArrayList<Signature> loadSignatures(String path, String pass){
		ArrayList<Signature> signatures = new ArrayList<Signature>();
		try {
			FileInputStream fis = new FileInputStream(path);
			// The raw bytes of pass, in the platform default charset, are used directly as the
			// key, with no derivation. AES accepts only 16, 24 or 32 key bytes, so a 16-character
			// ASCII pass gives a 128-bit key, while a 10-character one makes init throw and the
			// method return null.
			SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "AES");
			// Asking for plain "AES" leaves the mode and padding to the provider's default, so the
			// file must have been encrypted with that same default for decryption and unpadding to
			// succeed.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Decryption happens lazily as bytes are read through this stream. Closing it at the
			// end also closes the underlying file stream.
			CipherInputStream cis = new CipherInputStream(fis,cipher);
			// Reads plaintext in 8-byte chunks. Each chunk of count bytes is turned into text with
			// the default charset and appended, so a short final read of, say, 3 bytes adds only
			// those 3.
			byte[] temp = new byte[8];
			String data = "";
			int count;
			// read returns -1 only at end of stream, so the whole file is decrypted and held in
			// memory before any line is parsed.
			while((count = cis.read(temp)) != -1){
				data += new String(temp, 0, count);
			}
			cis.close();
			// split drops trailing empty strings, so a final newline adds no empty line. An empty
			// file still yields one empty element; it has a single field, is skipped, and gives an
			// empty list.
			String[] lines = data.split("\n");
			for (String line: lines){
				Signature s = null;
				// split also drops trailing empty fields. "name;hex;" gives 2 parts and becomes a
				// kind 1 entry; only "name;hex;x", with a non-empty third field, gives 3. Lines
				// with 1 field or 4 or more leave s null and are skipped without error.
				String[] parts = line.split(";");
				// two fields: content signature, three fields: package name signature
				if(parts.length == 2){
					String virusName = parts[0];
					// The hex field is taken exactly as split left it. A carriage return from a
					// CRLF line ending stays at its end, which gives decodeHex an odd length.
					// decodeHex then throws, and the whole load returns null.
					String hex = parts[1];
					// Kind 1 keeps the decoded bytes in the fourth constructor argument and leaves
					// the third empty.
					s = new Signature(1, virusName, "", decodeHex(hex));
				}else if ( parts.length == 3){
					String virusName = parts[0];
					String hex = parts[1];
					// Kind 2 swaps the slots: the decoded bytes go in the third argument and the
					// fourth is empty. The third field of the line, parts[2], only affects the
					// count and is never read.
					s = new Signature(2, virusName, decodeHex(hex), "");
				}
				// Only lines that matched one of the two field counts reach the list, so skipped
				// lines leave no null entries behind.
				if(s != null) signatures.add(s);
			}
		} catch (Exception e) {
			// Any failure, such as a missing file, a wrong key length, bad padding or malformed
			// hex in a single line, throws away the partly built list and returns null. Callers
			// must therefore test for null separately from an empty result.
			return null;
		}
		// Reached only when every line decoded, so the list reflects the entire file.
		return signatures;
	}
	
	/**
	 * Builds a new list on every call and decodes every hex literal again. The kind 1 entries come
	 * first, then the kind 2 entries, then, only when riskyware is true, the extra group.
	 */
	public static ArrayList<Signature> builtInSignatures(boolean riskyware){
		ArrayList<Signature> signatures = new ArrayList<Signature>();
		// The hex literals separate bytes with spaces, which decodeHex strips. Bytes of 00, as in
		// several entries below, become char 0 and stay inside the decoded string.
		signatures.add(new Signature(1,"EICAR Virus Signature or EICAR Virus Test", "", decodeHex("58 35 4f 21 50 25 40 41 50 5b 34 5c 50 5a 58 35 34 28 50 5e 29 37 43 43 29 37 7d 24 45 49 43 41 52 2d 53 54 41 4e 44 41 52 44 2d 41 4e 54 49 56 49 52 55 53 2d 54 45 53 54 2d 46 49 4c 45 21 24 48 2b 48 2a")));
		signatures.add(new Signature(1,"Android/Trojan Kmin", "",decodeHex("26 54 3d 30 00 05 26 74 70 3d 32 00 26 68 74 74 70 3a 2f 2f 73 75 2e 35 6b 33 67 2e 63 6f 6d 2f 70 6f 72 74 61 6c 2f 6d 2f 63 35 2f 30 2e 61 73 68 78 3f 00")));
		signatures.add(new Signature(1,"Android/Trojan Kmin", "",decodeHex("67 65 74 48 74 74 70 4a 73 6f 6e 00 26 68 74 74 70 3a 2f 2f 73 75 2e 35 6b 33 67 2e 63 6f 6d 2f 70 6f 72 74 61 6c 2f 6d 2f 63 35 2f 33 2e 61 73 68 78 3f 00 05 26 6e 74 32 3d 00 04 75 72 6c 3d 00 0c 72 65 73 70 6f 6e 73 65 43 6f 64 65 00 0f 67 65 74 52 65 73 70 6f 6e 73 65 43 6f 64 65 00")));
		signatures.add(new Signature(1,"Android/Trojan Kmin", "",decodeHex("68 74 74 70 3a 2f 2f 73 75 2e 35 6b 33 67 2e 63 6f 6d 2f 70 6f 72 74 61 6c 2f 6d 2f 63 35 2f 30 2e 61 73 68 78 3f")));
		signatures.add(new Signature(1,"Android/Trojan Rooter", "",decodeHex("67 65 74 49 4d 53 49 0f 67 65 74 53 75 62 73 63 72 69 62 65 72 49 64 0e 70 72 65 70 61 72 65 52 61 77 46 69 6c 65 12 72 61 67 65 61 67 61 69 6e 73 74 74 68 65 63 61 67 65 07 70 72 6f 66 69 6c 65 1a 4c 63 6f 6d 2f 61 6e 64 72 6f 69 64 2f 72 6f 6f 74 2f 53 65 74 74 69 6e 67 3b 04 5a 4c 4c 4c 0e 67 65 74 52 61 77 52 65 73 6f 75 72 63 65 02 62 31")));
		signatures.add(new Signature(1,"Android/Trojan GMaster", "",decodeHex("69 6e 67 65 72 62 72 65 61 6b 2c 20 73 64 20 63 61 72 64 20 75 6e 6d 6f 75 6e 74 65 64 0a 43 61 74 63 68 20 6e 75 6c 6c 0e 43 6f 6e 74 65 6e 74 2d 4c 65 6e 67 74 68 0f 43 6f 6e 74 65 6e 74 4c 65 6e 67 74 68 3a 20 0e 43 72 65 61 74 65 20 54 69 6d 65 72 3a 20 31")));
		signatures.add(new Signature(1,"Android/Trojan Plangton A", "",decodeHex("23 61 6e 64 72 6f 69 64 2e 69 6e 74 65 6e 74 2e 62 72 6f 77 73 65 72 2e 53 45 54 5f 48 4f 4d 45 50 41")));
		signatures.add(new Signature(1,"Android/Trojan Plangton B", "",decodeHex("2c 68 74 74 70 3a 2f 2f 77 77 77 2e 61 70 70 65 72 68 61 6e 64 2e 63 6f 6d 2f 50 72 6f 74 6f 63 6f 6c 47 57 2f 70 72 6f 74 6f 63")));
		signatures.add(new Signature(1,"Android/Trojan Boxer.SMS", "",decodeHex("41 43 54 49 56 41 54 45 44 5f 55 52 4c 00 14 41 43 54 49 56 49 54 59 5f 52 45 41 44 5f 4f 46 46 45 52 54 00 0a 41 4c 5a 48 49 52 5f 4d 43 43 00 0a 41 4e 47 4c 49 41 5f 4d 43 43 00 12 41 50 50 5f 4e 41 4d 45 5f 50 41 52 41 4d 45 54 45 52 00 0a 41 52 41 56 49 41 5f 4d 43 43 00 0d 41 52 47 45 4e 54 49 4e 41 5f 4d 43 43 00 0b 41 52 4d 45 4e 49 41 5f 4d 43 43 00 0b 41 56 53 54 52 49 41 5f 4d 43 43 00 06 41 5a 5f 4d 43 43 00 1b 41 63 74 69 76 61 74 69 6f 6e 44 6f 6e 65 41 63 74 69 76 69 74 79 2e 6a 61 76 61 00 15 41 63 74 69 76 61 74 69 6f 6e 53 63 68 65 6d 65 2e 6a 61 76 61 00 15 41 63 74 69 76 61 74 6f 72 5f 70 72 65 66 65 72 65 6e 63 65 73 00 0a 42 45 4c 47")));
		signatures.add(new Signature(1,"Android/Trojan SMS", "",decodeHex("6c 6f 61 64 2d 63 65 6e 74 65 72 2e 72 75")));
		signatures.add(new Signature(1,"Android/Trojan Fake iMessage A", "",decodeHex("48 75 4c 75 57 61 20 54 65 61 6d")));
		signatures.add(new Signature(1,"Android/Trojan Fake iMessage B", "",decodeHex("41 6e 64 72 6f 69 64 20 76 65 72 73 69 6f 6e 20 6f 66 20 69 4d 65 73 73 61 67 65")));
		signatures.add(new Signature(1,"Android/Trojan Oldboot A", "",decodeHex("67 65 74 42 61 6b 53 79 73 49 6e 66 6f")));
		signatures.add(new Signature(1,"Android/Trojan Oldboot B", "",decodeHex("30 39 30 2f 69 6e 73 74 61 6c 6c 61 70 70 2e 64 6f")));
		signatures.add(new Signature(1,"Android/Trojan Zdtpay", "",decodeHex("4c 63 6f 6d 2f 7a 64 74 70 61 79 2f 4d 61 69 6e 41 63 74 69 76 69 74 79 3b 00")));
		signatures.add(new Signature(1,"Android/Kuguo A", "",decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 61 64 2f 50 75 73 68 41 64 73 4d 61 6e 61 67 65 72 3b 00")));
		signatures.add(new Signature(1,"Android/Kuguo B", "",decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 61 64 2f 4b 75 67 75 6f 41 64 73 4d 61 6e 61 67 65 72 3b 00")));
		signatures.add(new Signature(1,"Android/Kuguo C", "",decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 70 75 73 68 2f 50 75 73 68 41 64 73 4d 61 6e 61 67 65 72 3b 00")));
		signatures.add(new Signature(1,"Android/Kuguo D", "",decodeHex("4c 63 6f 6d 2f 6b 75 67 75 6f 2f 61 2f 62 3b 00")));
		signatures.add(new Signature(1,"Android/Kuguo E", "",decodeHex("63 6f 6d 2e 6b 75 67 75 6f 2e 70 75 73 68 2e 4d 61 69 6e 41 63 74 69 76 69 74 79 00")));
		signatures.add(new Signature(1,"Android/Smspacem", "",decodeHex("62 69 6f 66 61 63 74 69 6f 6e 2e 6e 6f 2d 69 70 2e 62 69 7a")));
		// From here on, every entry is kind 2, so the decoded bytes move into the third
		// constructor argument with an empty fourth.
		signatures.add(new Signature(2,"Android/Arspam", decodeHex("61 6c 41 72 61 62 69 79 79 61 68"), ""));
		signatures.add(new Signature(2,"Android/BaseBridge A", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 62 61 74 74 65 72 79"), ""));
		signatures.add(new Signature(2,"Android/Bgyoulu A", decodeHex("42 67 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/CallAccepter.A", decodeHex("41 74 74 61 63 6b 41 6e 64 72 6f 69 64"), ""));
		signatures.add(new Signature(2,"Android/Carotap A", decodeHex("63 6f 6d 2e 63 61 72 72 6f 74 61 70 70 2e 73 6d 73 73 70 79 70 72 6f"), ""));
		signatures.add(new Signature(2,"Android/Carotap B", decodeHex("63 6f 6d 2e 63 61 72 72 6f 74 61 70 70 2e 73 6d 73 73 70 79 66 72 65 65"), ""));
		signatures.add(new Signature(2,"Android/Crusewin A", decodeHex("6d 6d 73 32 39"), ""));
		signatures.add(new Signature(2,"Android/Crusewin B", decodeHex("66 6c 61 73 68 70 32 39"), ""));
		signatures.add(new Signature(2,"Android/Crusewin C", decodeHex("66 6c 61 73 68 73 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Droisnake A", decodeHex("61 6e 64 72 6f 69 64 6f 73 2e 64 72 6f 69 73 6e 61 6b 65 2e 61"), ""));
		signatures.add(new Signature(2,"Android/Fakeplayer A", decodeHex("6f 72 67 2e 6d 65 2e 61 6e 64 72 6f 69 64 61 70 70 6c 69 63 61 74 69 6f 6e 31"), ""));
		signatures.add(new Signature(2,"Android/Foncy", decodeHex("53 75 69 43 6f 6e 46 6f"), ""));
		signatures.add(new Signature(2,"Android/FakeDefender", decodeHex("4c 61 62 65 6c 52 65 61 64 65 72"), ""));
		signatures.add(new Signature(2,"Android/Geinimi A", decodeHex("63 6f 6d 2e 64 73 65 66 66 65 63 74 73 2e 4d 6f 6e 6b 65 79 4a 75 6d 70 32"), ""));
		// Several consecutive entries share one name. Each stays a separate list element, because
		// nothing merges entries by name.
		signatures.add(new Signature(2,"Android/Geinimi A", decodeHex("63 6f 6d 2e 73 77 61 6d 70 79 2e 73 65 78 70 6f 73"), ""));
		signatures.add(new Signature(2,"Android/Geinimi A", decodeHex("63 6f 6d 2e 63 6f 6d 70 75 74 65 72 74 69 6d 65 63 6f 2e 61 6e 64 72 6f 69 64 2e 61 6c 69 65 6e 73 70 72 65 73 69 64 65 6e 74"), ""));
		signatures.add(new Signature(2,"Android/Logkare A", decodeHex("53 65 72 76 69 63 63 65"), ""));
		signatures.add(new Signature(2,"Android/Notcompatible A", decodeHex("63 6f 6d 2e 53 65 63 75 72 69 74 79 2e 55 70 64 61 74 65"), ""));
		signatures.add(new Signature(2,"Android-Elite-Virus A", decodeHex("63 6f 6d 2e 65 6c 69 74 65 2e 4d 61 69 6e 41 63 74 69 76 69 74 79"), ""));
		signatures.add(new Signature(2,"Android/Trojan Tascudap A", decodeHex("63 6f 6d 2e 67 6f 6f 67 6c 65 2e 74 68 65 6d 65 73 2e 70 72 6f 76 69 64 65 72"), ""));
		signatures.add(new Signature(2,"Android/Spitmo", decodeHex("6f 72 67 2e 61 6e 64 72 6f 69 64 2e 73 79 73 74 65 6d"), ""));
		signatures.add(new Signature(2,"Android/BlitzForce A", decodeHex("63 6f 6d 2e 62 6c 69 74 7a 66 6f 72 63 65 2e 6d 61 73 73 61 64 61"), ""));
		signatures.add(new Signature(2,"EICAR Virus Signature or EICAR Virus Test", decodeHex("70 72 75 65 62 61 74 75 61 6e 74 69 76 69 72 75 73"), ""));
		signatures.add(new Signature(2,"Android/BaseBridge C", decodeHex("63 6f 6d 2e 6b 65 6a 69 2e 75 6e 63 6c 65 61 72"), ""));
		signatures.add(new Signature(2,"Android/BaseBridge", decodeHex("63 6f 6d 2e 64 72 6f 69 64 68 65 6e 2e 64 75 63 6b"), ""));
		signatures.add(new Signature(2,"Android/Boxer", decodeHex("63 6f 6d 2e 64 65 70 6f 73 69 74 6d 6f 62 69 2e 4d 61 69 6e"), ""));
		signatures.add(new Signature(2,"Android/Crusewind", decodeHex("63 6f 6d 2e 66 6c 61 73 68 70 2e 46 6c 61 73 68 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Crusewind", decodeHex("63 6f 6d 2e 66 6c 61 73 68 70 2e 64 61 74 61 2e 50 68 6f 6e 65 44 61 74 61 4d 61 6e 61 67 65 72"), ""));
		signatures.add(new Signature(2,"Android/DogoWar", decodeHex("63 6f 6d 2e 64 6f 67 62 69 74 65"), ""));
		signatures.add(new Signature(2,"Android/DroidDeluxe", decodeHex("63 6f 6d 2e 70 6f 63 6b 65 74 6c 75 78 75 73 2e 72 65 63 6f 76 65 72 79"), ""));
		signatures.add(new Signature(2,"Android/DroidDream", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 70 72 6f 76 69 64 65 72 73 2e 64 6f 77 6e 6c 6f 61 64 73 6d 61 6e 61 67 65 72 2e 63"), ""));
		signatures.add(new Signature(2,"Android/DroidDreamLight", decodeHex("63 6f 6d 2e 70 61 73 73 69 6f 6e 74 65 61 6d 2e 6c 69 67 68 74 64 64"), ""));
		signatures.add(new Signature(2,"Android/DroidDream", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 72 6f 6f 74 2e 53 65 74 74 69 6e 67"), ""));
		signatures.add(new Signature(2,"Android/DroidKungfu", decodeHex("63 6f 6d 2e 67 6f 6f 67 6c 65 2e 73 73 65 61 72 63 68 2e 53 65 61 72 63 68 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/DroidKungfu2", decodeHex("63 6f 6d 2e 74 75 74 75 73 77 2e 6f 6e 65 6b 65 79 76 70 6e"), ""));
		// Its hex literal is identical to the one two entries above, under a different name. The
		// list is never deduplicated, so both records are kept.
		signatures.add(new Signature(2,"Android/DroidKungfu.3", decodeHex("63 6f 6d 2e 67 6f 6f 67 6c 65 2e 73 73 65 61 72 63 68 2e 53 65 61 72 63 68 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Ewalls.B", decodeHex("63 6f 6d 2e 6a 61 63 6b 65 65 79 2e 65 57 61 6c 6c 70 61 70 65 72 73 2e 67 75 6e 64 61 6d"), ""));
		signatures.add(new Signature(2,"Android/Ewalls", decodeHex("63 6f 6d 2e 6a 61 63 6b 65 65 79 2e 65 57 61 6c 6c 70 61 70 65 72 73 2e 63 61 72 74 6f 6f 6e 5f 68 65 6c 6c 6f 5f 6b 69 74 74 79"), ""));
		signatures.add(new Signature(2,"Android/Foncy.B", decodeHex("6f 72 67 2e 65 61 70 70 2e 4d 61 67 69 63 53 4d 53 41 63 74 69 76 69 74 79"), ""));
		signatures.add(new Signature(2,"Android/Foncy.C", decodeHex("6f 72 67 2e 6c 6f 6b 79 2e 4d 61 67 69 63 53 4d 53 41 63 74 69 76 69 74 79"), ""));
		signatures.add(new Signature(2,"Android/Foncy", decodeHex("63 6f 6d 2e 6d 61 67 69 63 73 6d 73 2e 6f 77 6e 2e 4d 61 67 69 63 53 4d 53 41 63 74 69 76 69 74 79"), ""));
		signatures.add(new Signature(2,"Android/GGTracker", decodeHex("74 34 74 2e 70 6f 77 65 72 2e 6d 61 6e 61 67 65 6d 65 6e 74 2e 61 63 74 69 76 69 74 79"), ""));
		signatures.add(new Signature(2,"Android/GingerMaster", decodeHex("63 6f 6d 2e 69 67 61 6d 65 70 6f 77 65 72 2e 61 70 70 6d 61 73 74 65 72"), ""));
		signatures.add(new Signature(2,"Android/GoldDream", decodeHex("63 6f 6d 2e 47 6f 6c 64 44 72 65 61 6d 2e 7a 6a"), ""));
		signatures.add(new Signature(2,"Android/HippoSMS.B", decodeHex("63 6f 6d 2e 6b 75 36 2e 61 6e 64 72 6f 69 64 2e 76 69 64 65 6f 62 72 6f 77 73 65 72"), ""));
		signatures.add(new Signature(2,"Android/Hongtoutou", decodeHex("63 6f 6d 2e 78 78 78 2e 79 79 79 2e 4d 79 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Logastrod", decodeHex("63 6f 6d 2e 70 61 76 65 6c 2e 6e 65 77 6d 6f 64 75 6c 65"), ""));
		signatures.add(new Signature(2,"Android/Lovetrap", decodeHex("6d 75 6a 65 65 2e 52 65 61 64 50 6f 72 74 61 6c 2e 63 6f 6e 6e 6d 67 72"), ""));
		signatures.add(new Signature(2,"Android/Moghava", decodeHex("63 6f 6d 2e 4d 6f 67 68 61 76 61"), ""));
		signatures.add(new Signature(2,"Android/NickySpy", decodeHex("63 6f 6d 2e 6e 69 63 6b 79 2e 6c 79 79 77 73 2e 78 6d 61 6c 6c"), ""));
		signatures.add(new Signature(2,"Android/Ozotshielder.B", decodeHex("63 6f 6d 2e 6a 78 2e 61 64"), ""));
		signatures.add(new Signature(2,"Android/Ozotshielder.C", decodeHex("63 6f 6d 2e 6b 6d 2e 4d 61 69 6e 41 63 74 69 76 69 74 79"), ""));
		signatures.add(new Signature(2,"Android/Ozotshielder", decodeHex("63 6f 6d 2e 6b 6d 2e 63 68 61 72 67 65 2e 43 68 61 72 67 65 55 74 69 6c"), ""));
		signatures.add(new Signature(2,"Android/Plankton.B", decodeHex("63 6f 6d 2e 70 6c 61 6e 6b 74 6f 6e 2e 64 65 76 69 63 65 2e 61 6e 64 72 6f 69 64 2e 73 65 72 76 69 63 65 2e 41 6e 64 72 6f 69 64 4d 44 4b 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Plankton.C", decodeHex("63 6f 6d 2e 70 6c 61 6e 6b 74 6f 6e 2e 64 65 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/RogueSPPush", decodeHex("63 6f 6d 2e 67 6f 31 30 38 2e 6c 69 63 2e 75 74 69 6c 2e 53 6d 73 52 65 63 65 69 76 65 72"), ""));
		signatures.add(new Signature(2,"Android/SMSHider", decodeHex("6a 2e 53 4d 53 48 69 64 65 72 2e 4d 79 49 6e 66 6f 72 6d 61 74 69 6f 6e"), ""));
		signatures.add(new Signature(2,"Android/SMSSend", decodeHex("6f 72 67 2e 6d 65 2e 61 6e 64 72 6f 69 64 61 70 70 6c 69 63 61 74 69 6f 6e 31 2e 4d 6f 76 69 65 50 6c 61 79 65 72"), ""));
		signatures.add(new Signature(2,"Android/SndApps", decodeHex("63 6f 6d 2e 61 6e 64 2e 73 6e 64 2e 4e 6f 74 69 66 69 65 72"), ""));
		signatures.add(new Signature(2,"Android/SndApps", decodeHex("63 6f 6d 2e 61 6e 64 2e 73 6e 64 2e 4d 6f 73 71 75 69 74 6f 53 6f 75 6e 64 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Spy32", decodeHex("63 6f 6d 2e 61 6e 64 72 6f 69 64 2e 6d 61 69 6e 2e 4d 61 69 6e 53 65 72 76 69 63 65"), ""));
		signatures.add(new Signature(2,"Android/Wat", decodeHex("63 6f 6d 2e 69 6e 63 6f 72 70 6f 72 61 74 65 61 70 70 73 2e 77 61 6c 6b 74 65 78 74 2e 4c 69 63 65 6e 73 65 43 68 65 63 6b"), ""));
		signatures.add(new Signature(2,"Android/YZHCSMS.B", decodeHex("44 61 65 6d 6f 6e 2e 50 72 6f 74 6f 63 6f 6c 2e 52 65 67 48 74 74 70"), ""));
		signatures.add(new Signature(2,"Android/YZHCSMS", decodeHex("44 61 65 6d 6f 6e 2e 53 65 72 76 69 63 65 2e 52 65 72 76 69 63 65 48 74 74 70"), ""));
		signatures.add(new Signature(2,"Android/YZHCSMS", decodeHex("44 61 65 6d 6f 6e 2e 53 65 72 76 69 63 65 2e 53 4d 53 4f 62 73 65 72 76 65 72"), ""));
		signatures.add(new Signature(2,"Android/Zitmo", decodeHex("63 6f 6d 2e 73 79 73 74 65 6d 73 65 63 75 72 69 74 79 36 2e 67 6d 73"), ""));
		signatures.add(new Signature(2,"Android/Zsone", decodeHex("63 6f 6d 2e 6d 6a 2e 69 43 61 6c 65 6e 64 61 72 2e 53 6d 73 52 65 63 65 69 76 65 72"), ""));
		
		// Returning early here is the only difference riskyware makes. When it is true, the
		// entries below are appended after all the others, so the fixed entries always keep the
		// same leading positions.
		if(!riskyware) return signatures;
		
		// Every entry in this optional group is kind 2.
		signatures.add(new Signature(2,"Risk app: Pro Camera Beauty", decodeHex("63 6f 6d 2e 62 65 61 75 74 79 2e 63 61 6d 65 72 61 2e 79 65 61 72 73 2e 70 72 6f"), ""));
		signatures.add(new Signature(2,"Risk app: Cartoon Art Photo", decodeHex("63 6f 6d 2e 63 61 72 74 6f 6f 6e 2e 61 72 74 2e 70 68 6f 74 6f 2e 79 67 79 2e 63 61 6d 65 72 61"), ""));
		signatures.add(new Signature(2,"Risk app: Emoji Camera", decodeHex("63 6f 6d 2e 6c 79 72 65 62 69 72 64 73 74 75 64 69 6f 2e 65 6d 6f 6a 69 5f 63 61 6d 65 72 61"), ""));
		signatures.add(new Signature(2,"Risk app: Artistic effect Filter", decodeHex("61 72 74 2e 65 66 66 2e 66 69 6c 74 65 72 2e 70 68 6f 74 6f 2e 65 64 69 74 6f 72"), ""));
		signatures.add(new Signature(2,"Risk app: Art Editor", decodeHex("61 72 74 2e 66 69 6c 74 65 72 2e 65 64 69 74 6f 72 2e 69 6d 67 65"), ""));
		signatures.add(new Signature(2,"Risk app: Beauty Camera", decodeHex("63 6f 6d 2e 62 65 61 75 74 79 2e 63 61 6d 65 72 61 2e 70 72 6f 6a 65 63 74 2e 63 6c 6f 75 64"), ""));
		signatures.add(new Signature(2,"Risk app: Selfie Camera Pro", decodeHex("63 6f 6d 2e 73 65 6c 66 69 65 2e 63 61 6d 65 72 61 70 72 6f 2e 70 72 6f"), ""));
		signatures.add(new Signature(2,"Risk app: Horizon Beauty Camera", decodeHex("63 6f 6d 2e 63 61 6d 65 72 61 2e 62 65 61 75 74 79 2e 6b 77 6f 6b 2e 68 6f 72 69 7a 6f 6e"), ""));		
		signatures.add(new Signature(2,"Risk app: Super Camera", decodeHex("63 6f 6d 2e 63 61 6d 65 72 61 2e 79 67 79 73 75 70 65 72 2e 70 68 6f 74 6f 67 72 61 70 68"), ""));
		signatures.add(new Signature(2,"Risk app: Art Effects for Photo", decodeHex("63 6f 6d 2e 65 66 66 65 63 74 73 2e 61 72 74 2e 70 68 6f 74 6f 2e 66 6f 72 2e 73 65 6c 66"), ""));
		signatures.add(new Signature(2,"Risk app: Awesome Cartoon Art", decodeHex("63 6f 6d 2e 73 6f 6c 69 64 62 6c 61 63 6b 2e 61 77 65 73 6f 6d 65 2e 63 61 72 74 6f 6f 6e 2e 61 72 74 2e 70 69 63 73 2e 70 68 6f 74 6f 2e 65 64 69 74 6f 72"), ""));
		signatures.add(new Signature(2,"Risk app: Art Filter Photo", decodeHex("63 6f 6d 2e 70 68 6f 74 6f 65 64 69 74 6f 72 2e 61 72 74 66 69 6c 74 65 72 70 68 6f 74 6f"), ""));
		signatures.add(new Signature(2,"Risk app: Art Filter Photo Effcts", decodeHex("63 6f 6d 2e 70 68 6f 74 6f 63 6f 72 6e 65 72 2e 61 72 74 66 69 6c 74 65 72 2e 61 72 74 65 66 66 65 63 74 2e 70 72 69 7a 6d 61"), ""));
		signatures.add(new Signature(2,"Risk app: Cartoon Effect", decodeHex("63 6f 6d 2e 70 69 63 66 69 78 2e 63 61 72 74 6f 6f 6e 70 68 6f 74 6f 65 66 66 65 63 74 73"), ""));
		signatures.add(new Signature(2,"Risk app: Art Effect", decodeHex("63 6f 6d 2e 70 69 63 73 61 72 74 69 74 75 64 65 2e 61 72 74 65 66 66 65 63 74"), ""));
		signatures.add(new Signature(2,"Risk app: Photo Editor", decodeHex("63 6f 6d 2e 63 73 6d 61 72 74 2e 70 68 6f 74 6f 66 72 61 6d 65 6c 61 62"), ""));
		signatures.add(new Signature(2,"Risk app: Wallpapers HD", decodeHex("63 6f 6d 2e 77 61 6c 6c 70 61 70 65 72 73 2e 6e 75 63 6c 65 61 72 2e 68 64 2e 68 64 33 64 2e 62 65 73 74 2e 6c 69 76 65 2e 6e 75 63 6c 65 61 72"), ""));
		signatures.add(new Signature(2,"Risk app: Magic Art Filter Photo Editor", decodeHex("63 6f 6d 2e 70 65 72 66 65 63 74 6d 61 6b 65 75 70 2e 6d 61 67 69 63 61 72 74 66 69 6c 74 65 72 2e 70 68 6f 74 6f 65 64 69 74 6f 72 2e 73 65 6c 66 69 65 63 61 6d 65 72 61"), ""));
		signatures.add(new Signature(2,"Risk app: Fill Art Photo Editor", decodeHex("61 70 70 77 6f 72 6c 64 2e 66 69 6c 6c 61 72 74 70 68 6f 74 6f 65 64 69 74 6f 72 2e 74 65 63 68 6e 6f 6c 6f 67 79"), ""));
		signatures.add(new Signature(2,"Risk app: ArtFlipPhotoEditing", decodeHex("63 6f 6d 2e 61 72 74 66 6c 69 70 70 68 6f 74 6f 65 64 69 74 69 6e 67"), ""));
		signatures.add(new Signature(2,"Risk app: Art Filter", decodeHex("63 6f 6d 2e 61 72 74 70 68 6f 74 6f 2e 61 72 74 66 69 6c 74 65 72 2e 61 72 74 70 69 63 7a 6f 6e 65"), ""));
		signatures.add(new Signature(2,"Risk app: Cartoon Art Photo", decodeHex("63 6f 6d 2e 70 68 6f 74 6f 65 64 69 74 6f 72 2e 63 61 72 74 6f 6f 6e 70 68 6f 74 6f"), ""));
		signatures.add(new Signature(2,"Risk app: Prizma Photo Effect", decodeHex("63 6f 6d 2e 70 68 6f 74 6f 65 64 69 74 6f 72 2e 70 72 69 73 6d 61 65 66 66 65 63 74 73"), ""));
		signatures.add(new Signature(2,"Risk app: Cartoon Art Photo Filter", decodeHex("63 6f 6d 2e 63 6d 64 73 2e 61 72 74 70 68 6f 74 6f 66 69 6c 74 65 72 65 66 66 65 63 74"), ""));
		signatures.add(new Signature(2,"Risk app: Art Filter Photo Editor", decodeHex("63 6f 6d 2e 6c 61 74 65 73 74 6e 65 77 61 70 70 7a 6f 6e 65 2e 70 68 6f 74 6f 61 72 74 66 69 6c 74 65 72 65 64 69 74 6f 72"), ""));
		signatures.add(new Signature(2,"Risk app: Pixture", decodeHex("63 6f 6d 2e 6c 69 76 65 77 61 6c 6c 70 61 70 65 72 73 74 75 64 69 6f 2e 70 69 78 74 75 72 65"), ""));
		signatures.add(new Signature(2,"Risk app: Art Effect", decodeHex("61 70 70 2e 70 69 78 65 6c 77 6f 72 6c 64 73 2e 61 72 74 65 66 66 65 63 74"), ""));
		signatures.add(new Signature(2,"Risk app: Photo Art Effect", decodeHex("74 69 6d 65 70 61 73 73 76 69 64 65 6f 73 74 61 74 75 73 2e 70 68 6f 74 6f 61 72 74 65 66 66 65 63 74 2e 63 61 72 74 6f 6f 6e 70 61 69 6e 74 65 66 66 65 63 74"), ""));
		signatures.add(new Signature(2,"Risk app: Cartoon Photo Filter", decodeHex("63 6f 6d 2e 74 65 63 68 62 75 7a 7a 2e 63 61 72 74 6f 6f 6e 66 69 6c 74 65 72"), ""));
		
		// The list holds every entry above when riskyware is true.
		return signatures;
	}
	
	/**
	 * Turns text such as "0a ff" into one char per byte. The spaces are removed to give "0aff",
	 * each pair is parsed in base 16, and the result is chars 10 and 255. Every char therefore has
	 * a code point from 0 to 255.
	 */
	public static String decodeHex(String hex){
		// Only the space character is removed; tabs, carriage returns and newlines stay and break
		// the pairing below. replaceAll treats its first argument as a regex, and a single space
		// there matches a literal space.
		hex = hex.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// After the spaces are removed the length must be even. With an odd length, the last
		// substring call reads past the end and throws StringIndexOutOfBoundsException. Empty
		// input skips the loop.
		while(i<hex.length()){
			String h = hex.substring(i, i+2);
			// parseInt accepts upper- and lower-case hex digits, and a pair containing any other
			// character throws NumberFormatException. The cast keeps the byte value as the char's
			// code point, with no charset conversion.
			sb.append((char)Integer.parseInt(h,16));
			i += 2;
		}
		// Empty or all-space input returns an empty string.
		return sb.toString();
	}

}
