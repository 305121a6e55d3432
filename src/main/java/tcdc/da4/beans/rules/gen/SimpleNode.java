package tcdc.da4.beans.rules.gen;

import java.io.Serializable;

/**
 * Base of the rule tree nodes built by StringParser. It keeps no reference to the parser, so a
 * tree can be deep-cloned by serialisation and stored by XStream.
 */
public class SimpleNode implements Node, Serializable {

    private static final long serialVersionUID = 1L;

    protected Node parent;

    protected Node[] children;

    protected int id;

    public SimpleNode() {
        this(StringParserTreeConstants.JJTVOID);
    }

    public SimpleNode(int i) {
        id = i;
    }

    /**
     * The parser is not kept.
     */
    public SimpleNode(StringParser p, int i) {
        this(i);
    }

    public void jjtOpen() {
    }

    public void jjtClose() {
    }

    public void jjtSetParent(Node n) {
        parent = n;
    }

    public void setParent(Node n) {
        jjtSetParent(n);
    }

    public Node jjtGetParent() {
        return parent;
    }

    /**
     * Puts n at index i, growing the children array when i is past its end.
     */
    public void jjtAddChild(Node n, int i) {
        if (children == null) {
            children = new Node[i + 1];
        } else if (i >= children.length) {
            Node[] c = new Node[i + 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
        children[i] = n;
    }

    public Node jjtGetChild(int i) {
        return children[i];
    }

    public int jjtGetNumChildren() {
        return (children == null) ? 0 : children.length;
    }

    public int getId() {
        return id;
    }

    public String toString() {
        return StringParserTreeConstants.jjtNodeName[id];
    }
}
