/*
 * Holds the fixed fields of one virus signature. The getters return exactly what the constructor
 * was given, and nothing here checks the type code, the names or the pattern.
 */
package app.infection;

/**
 * One virus signature. Type 1 is a content signature, matched against the text of a file; type 2
 * is a name signature, matched against a package name.
 */
public class Signature {

    /**
     * The class comment gives 1 for content and 2 for name signatures, but the constructor accepts
     * any int.
     */
    private final int type;
    private final String virusName;
    private final String name;
    private final String pattern;

    public Signature(int type, String virusName, String name, String pattern) {
        this.type = type;
        this.virusName = virusName;
        this.name = name;
        this.pattern = pattern;
    }

    public int getType() {
        return type;
    }

    public String getVirusName() {
        return virusName;
    }

    public String getName() {
        return name;
    }

    public String getPattern() {
        return pattern;
    }
}
