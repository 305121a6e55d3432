/*
 * Checks the rule language end to end: rule text is parsed into a Statement through ObjectFactory,
 * evaluated against files, printed and parsed again, and edited in place. Files are dynamic
 * proxies of the device File interface built from a path string alone, so a rule can only reach
 * the name, the full name, whether it is a file, and the parent. Other tests build on parse, and
 * most go through matches, which parses a rule and evaluates it against one such file.
 */
package tcdc.da4.beans.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import tcdc.common.beans.device.File;
import tcdc.da4.beans.rules.gen.All;
import tcdc.da4.beans.rules.gen.Expression;
import tcdc.da4.beans.rules.gen.ParseException;
import tcdc.da4.beans.rules.gen.Statement;
import tcdc.da4.factory.ObjectFactory;

/**
 * Rule text parsed, evaluated against files, printed and read back, and edited.
 */
public class RuleTest {

    /** A file handle that answers only name, full name, isFile and parent. */
    private static Object entry(final Class<?> type, final String fullName, final boolean isFile) {
        // Builds a proxy of the given interface whose answers all come from fullName. Any method
        // other than those handled below throws UnsupportedOperationException, so a rule element
        // that needs more of a file fails the test instead of returning a made-up value.
        return Proxy.newProxyInstance(RuleTest.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                String name = m.getName();
                if (name.equals("getFullName")) return fullName;
                // Takes the text after the last slash, for example "report.final.txt" from
                // "/home/ann/docs/report.final.txt".
                if (name.equals("getName")) return fullName.substring(fullName.lastIndexOf('/') + 1);
                if (name.equals("isFile")) return Boolean.valueOf(isFile);
                // Builds the parent on demand, as a directory proxy of the method's declared
                // return type, holding the text before the last slash: "/home/ann/docs" for the
                // example above, or "/a" for "/a/b.doc".
                if (name.equals("getParent")) return entry(m.getReturnType(), fullName.substring(0, fullName.lastIndexOf('/')), false);
                if (name.equals("toString")) return fullName;
                if (name.equals("hashCode")) return Integer.valueOf(fullName.hashCode());
                // Equality is identity, so two proxies for the same path are never equal.
                if (name.equals("equals")) return Boolean.valueOf(proxy == args[0]);
                throw new UnsupportedOperationException(name);
            }
        });
    }

    private static File file(String fullName) {
        return (File) entry(File.class, fullName, true);
    }

    private static Statement parse(String text) throws ParseException {
        return ObjectFactory.getInstance().getStatement(text);
    }

    private static boolean matches(String rule, String fullName) throws Exception {
        return parse(rule).eval(file(fullName));
    }

    @Test
    public void elementsAndOperators() throws Exception {
        String f = "/home/ann/docs/report.final.txt";
        assertTrue(matches("include if path equals \"/home/ann/docs\"", f));
        assertTrue(matches("include if file startswith \"report\"", f));
        assertTrue(matches("include if fullfilename contains \"ann/docs\"", f));
        assertTrue(matches("include if extension equals \"txt\"", f));
        assertTrue(matches("include if file endswith \".txt\"", f));
        // The expected results show that matches compares against the whole full name: ".*\.txt"
        // covers it, but "report.*" does not, because the full name begins with "/home".
        assertTrue(matches("include if fullfilename matches \".*\\.txt\"", f));
        assertFalse(matches("include if fullfilename matches \"report.*\"", f));
        // The extension is expected to be the part after the last dot, so "final" in
        // "report.final.txt" is not one.
        assertFalse(matches("include if extension equals \"final\"", f));
        assertFalse(matches("include if None", f));
        assertTrue(matches("Include All", f));
    }

    @Test
    public void operatorsIncludeExcludeAndNegation() throws Exception {
        // A file matches when the include part holds and the exclude part does not. "/a/tmpb.doc"
        // passes the include part and is then excluded; "/a/b.pdf" fails the include part.
        String rule = "include if extension equals \"txt\" or extension equals \"doc\" exclude if file startswith \"tmp\"";
        assertTrue(matches(rule, "/a/b.doc"));
        assertFalse(matches(rule, "/a/tmpb.doc"));
        assertFalse(matches(rule, "/a/b.pdf"));
        assertTrue(matches("include if file contains \"b\" and !(extension equals \"pdf\")", "/a/b.doc"));
        // Without parentheses, "!" applies to the comparison that follows it, so this reads as
        // "not (extension equals doc)", which is false for b.doc.
        assertFalse(matches("include if file contains \"b\" and !extension equals \"doc\"", "/a/b.doc"));
        assertFalse(matches("include all exclude if !path contains \"keep\"", "/tmp/x.txt"));
        assertTrue(matches("include all exclude if !path contains \"keep\"", "/keep/x.txt"));
    }

    @Test
    public void printedAndReadBack() throws Exception {
        String[] rules = {
            "include all",
            "include if None exclude if file equals \"a\"",
            "include if (path contains \"x\" or !(file equals \"y\" and extension matches \"t.*\")) exclude if !file startswith \"~\"",
        };
        for (int i = 0; i < rules.length; i++) {
            Statement s = parse(rules[i]);
            // Printing and reading back must give an equal Statement with identical text, so
            // toString has to keep grouping and negation.
            Statement again = parse(s.toString());
            assertEquals(s, again);
            assertEquals(s.toString(), again.toString());
        }
        assertEquals("!file equals \"y\"", parse("include if !file equals \"y\"").getInclusionExpression().toString());
    }

    @Test
    public void unreadableTextIsAParseException() {
        // These are an unterminated quote, a stray character, an include with no expression, and a
        // token left over after a full rule.
        String[] bad = { "include if file equals 'x", "include if file equals \"x\" #", "include if", "include all all" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                // fail throws an AssertionError, not a ParseException, so text that parses gets
                // past the catch and fails the test.
                fail("parsed " + bad[i]);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void editingRoundTrips() throws Exception {
        Statement s = parse("include if file equals \"a\" or file equals \"b\" exclude if extension equals \"tmp\"");
        // addOrToInclude returns the inclusion expression it replaced, printed in parentheses. The
        // test then expects the new include parts to contain an expression equal to a parsed
        // fullfilename matches ".*".
        Evaluatable previous = s.addOrToInclude();
        assertEquals("(file equals \"a\" or file equals \"b\")", previous.toString());
        assertEquals(s, parse(s.toString()));
        assertTrue(s.getParts(true).contains(parse("include if fullfilename matches \".*\"").getInclusionExpression()));

        Expression b = (Expression) parse("include if file equals \"b\"").getInclusionExpression();
        // The expression to remove is a separately parsed copy, so removal relies on expression
        // equality rather than identity.
        s.removeIncludeExpression(b);
        assertEquals(s, parse(s.toString()));
        assertFalse(s.toString().contains("\"b\""));
        assertTrue(s.toString().contains("\"a\""));

        s.removeExcludeExpression(s.getExclusionExpression());
        assertEquals(null, s.getExclusionExpression());
        s.includeAll();
        assertTrue(s.getInclusionExpression() instanceof All);
        assertEquals(parse("include all"), s);
        assertTrue(s.eval(file("/any/thing")));
    }
}
