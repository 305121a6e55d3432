/*
 * Leaf condition of a rule: picks one part of a file's name (its directory path, bare name, full
 * name or extension) and tests it against a literal with one of five string operators. eval first
 * fills dataToMatch from the file through selectElementByteData, then switches on the operator
 * code. An unset or unknown element or operator, or an empty selection, makes the result false.
 * The literal is stored without its surrounding quotes, and toString writes it back in rule
 * syntax, which equals then compares. validate lets a caller check a regular expression before the
 * matches operator uses it.
 */
package tcdc.da4.beans.rules.gen;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.Evaluatable;
import tcdc.da4.beans.rules.EvaluationException;

public class Expression extends ComparableSimpleNode implements Evaluatable {

    private static final long serialVersionUID = 1L;
    /**
     * The greedy ".*" puts group 1 after the last dot, so "report.tar.gz" yields "gz"; a name with
     * no dot, or ending in a dot, does not match.
     */
    private static final Pattern extensionPattern = Pattern.compile(".*\\.(\\w+)");
    /**
     * Holds the text picked by the most recent selectElementByteData call; each eval overwrites
     * it.
     */
    private String dataToMatch;

    public Expression() {
        super();
    }

    public Expression(int i) {
        super(i);
    }

    public Expression(StringParser p, int i) {
        super(p, i);
    }
    
    
    public boolean eval(File fullPathName) throws EvaluationException {
        selectElementByteData(fullPathName);
        // An empty selection, such as the extension of "README", is false for every operator, even
        // for a pattern like ".*" that would match empty text.
        if (dataToMatch == null || dataToMatch.length() == 0) return false;

        switch (op) {
            case CONDITION_CONTAINS:
                return dataToMatch.contains(literal);
            case CONDITION_EQUALS:
                return dataToMatch.equals(literal);
            case CONDITION_STARTSWITH:
                return dataToMatch.startsWith(literal);
            case CONDITION_ENDSWITH:
                return dataToMatch.endsWith(literal);
            case CONDITION_MATCHES:
                // Uses full-match semantics, so "abc" matches "a.c" but not "b".
                return matchesPattern(literal, dataToMatch);
            default:
                return false;
        }

    }

    private boolean matchesPattern(String expression, String textToMatch) {
        // The pattern is compiled on every call; a bad pattern throws PatternSyntaxException here,
        // which is what validate relies on.
        Pattern pattern = Pattern.compile(expression);
        return pattern.matcher(textToMatch).matches();
    }

    private void selectElementByteData(File fileObject) {
        // Reset first so an unknown element leaves an empty string and eval returns false.
        dataToMatch = "";
        switch (element) {
            case ELEMENT_PATH:
                try {
                    // For a file, the containing directory's full name is used, so "path" tests
                    // the directory. Any Throwable while resolving the parent falls back to the
                    // node's own full name.
                    dataToMatch = fileObject.isFile() ? fileObject.getParent().getFullName() : fileObject.getFullName();
                }catch(Throwable t) {
                    dataToMatch = fileObject.getFullName();
                }
                break;
            case ELEMENT_FILE:
                dataToMatch = fileObject.getName();
                break;
            case ELEMENT_FULLFILENAME:
                dataToMatch = fileObject.getFullName();
                break;
            case ELEMENT_EXTENSION:
                Matcher m = extensionPattern.matcher(fileObject.getName());
                // Without a match the selection stays empty and eval returns false.
                if (m.matches()) {
                    dataToMatch = m.group(1);
                }
                break;
            default:
                log.error(MessageFormat.format("element {0} is not a valid value for Expression", new Integer(element)));
        }

    }

    public String getLiteral() {
        return this.literal;
    }

    public int getOp() {
        return this.op;
    }

    public int getElement() {
        return this.element;
    }


    public void setElement(int elementID) {
        this.element = elementID;
    }

    public void setOperator(int operatorID) {
        this.op = operatorID;
    }

    public void setLiteral(String newLiteral) {
        // Strips the first and last characters, which are the quotes of the string token, so
        // "\".*\"" becomes ".*"; an argument shorter than two characters makes substring throw.
        this.literal = newLiteral.substring(1, newLiteral.length() - 1);
    }

    public String toString() {
        // elementMap and opMap are indexed by the codes, so code 0 prints "<not set>" and a code
        // past the array ends throws ArrayIndexOutOfBoundsException.
        return MessageFormat.format("{0} {1} \"{2}\"", elementMap[element], opMap[op], literal);
    }

    public void validate() throws ParseException {
        validate(literal);
    }

    public void validate(String newValue) throws ParseException {
        // Only the matches operator is checked; every other operator accepts any literal.
        if (op == CONDITION_MATCHES) {
            try {
                // Compiling and running the pattern on arbitrary text brings out syntax errors;
                // whether it matches is ignored.
                matchesPattern(newValue, "some text");
            } catch (Throwable t) {
                throw new ParseException("Error in regular expression, the expression " + newValue + " appears to be invalid. " + t.getMessage());
            }
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Expression)) return false;
        if (!super.equals(o)) {
        	return false;
        }

        final Expression expression = (Expression) o;

        // Two expressions with the same element, operator and literal render the same text and so
        // are equal.
        return toString().equals(expression.toString());
    }

    public int hashCode() {
        int result = element;
        result = 29 * result + op;
        result = 29 * result + (dataToMatch != null ? dataToMatch.hashCode() : 0);
        return result;
    }

    /**
     * One of the ELEMENT codes 1 to 4; 0 means not set.
     */
    private int element = 0;

    /**
     * One of the CONDITION codes 1 to 5; 0 means not set.
     */
    private int op = 0;

    private String literal = "<not set>";

    public static final int ELEMENT_PATH = 1;

    public static final int ELEMENT_FILE = 2;

    public static final int ELEMENT_FULLFILENAME = 3;

    public static final int ELEMENT_EXTENSION = 4;

    public static final int CONDITION_CONTAINS = 1;

    public static final int CONDITION_EQUALS = 2;

    public static final int CONDITION_STARTSWITH = 3;

    public static final int CONDITION_ENDSWITH = 4;

    public static final int CONDITION_MATCHES = 5;

    /**
     * Indexed by element code, with the same words the rule syntax uses.
     */
    public static Object[] elementMap = { "<not set>", "path", "file", "fullfilename", "extension" };

    public static Object[] opMap = { "<not set>", "contains", "equals", "startswith", "endswith", "matches" };
    
    private static final Logger log = Logger.getLogger(Expression.class);

    // non serializable stuff
    @Deprecated
    private transient byte[] literalByteData;

    @Deprecated
    private transient byte[] elementByteData;

    @Deprecated
    private transient int elementStart;

    @Deprecated
    private transient int elementLength;
}
