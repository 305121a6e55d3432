/*
 * Node-type codes for the parse tree; each JJT constant is the index of its class name in
 * jjtNodeName, so JJTOREXPRESSION, which is 5, maps to "OrExpression".
 */
package tcdc.da4.beans.rules.gen;

public interface StringParserTreeConstants
{
  public int JJTSTATEMENT = 0;
  public int JJTVOID = 1;
  public int JJTALL = 2;
  public int JJTNONE = 3;
  public int JJTANDEXPRESSION = 4;
  public int JJTOREXPRESSION = 5;
  public int JJTNEGATEDEXPRESSION = 6;
  public int JJTEXPRESSION = 7;

  public String[] jjtNodeName = {
    "Statement",
    "void",
    "All",
    "None",
    "AndExpression",
    "OrExpression",
    "NegatedExpression",
    "Expression",
  };
}
