package tcdc.da4.beans.rules.gen;

/**
 * Token kinds. Each value is the index of that token's text in tokenImage, e.g. INCLUDE = 5 maps
 * to "\"include\"".
 */
public interface StringParserConstants {

	 /**
	  * Kinds 1 to 4 are space, carriage return, newline and tab. They have no named constant.
	  */
	 int EOF = 0;
  /** RegularExpression Id. */
  int INCLUDE = 5;
  /** RegularExpression Id. */
  int EXCLUDE = 6;
  /** RegularExpression Id. */
  int IF = 7;
  /** RegularExpression Id. */
  int OR = 8;
  /** RegularExpression Id. */
  int AND = 9;
  /** RegularExpression Id. */
  int ALL = 10;
  /** RegularExpression Id. */
  int NONE = 11;
  /** RegularExpression Id. */
  int NOT = 12;
  /** RegularExpression Id. */
  int LB = 13;
  /** RegularExpression Id. */
  int RB = 14;
  /** RegularExpression Id. */
  int PATH = 15;
  /** RegularExpression Id. */
  int FILE = 16;
  /** RegularExpression Id. */
  int FULLNAME = 17;
  /** RegularExpression Id. */
  int EXT = 18;
  /** RegularExpression Id. */
  int CONTAINS = 19;
  /** RegularExpression Id. */
  int EQUALS = 20;
  /** RegularExpression Id. */
  int STARTSWITH = 21;
  /** RegularExpression Id. */
  int ENDSWITH = 22;
  /** RegularExpression Id. */
  int MATCHES = 23;
  /** RegularExpression Id. */
  int CHARACTER_LITERAL = 24;
  /** RegularExpression Id. */
  int STRING_LITERAL = 25;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\n\"",
    "\"\\t\"",
    "\"include\"",
    "\"exclude\"",
    "\"if\"",
    "\"or\"",
    "\"and\"",
    "\"all\"",
    "\"none\"",
    "\"!\"",
    "\"(\"",
    "\")\"",
    "\"path\"",
    "\"file\"",
    "\"fullfilename\"",
    "\"extension\"",
    "\"contains\"",
    "\"equals\"",
    "\"startswith\"",
    "\"endswith\"",
    "\"matches\"",
    "<CHARACTER_LITERAL>",
    "<STRING_LITERAL>",
  };

}
