/*
 * Supplies new long identifiers through one method.
 */
package tcdc.da4.server;

public interface IdentifierGenerator {
	
	public long newIdentifier();
}
