/*
 * Contract for a dialog that is opened for a result code and reports a server address.
 */
package tcdc.da4.console.gui.components.connection;

public interface ConnectionDialog
{
    String getServerAddress();
    int open();
}
