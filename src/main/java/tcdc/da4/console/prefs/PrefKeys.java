/*
 * Names the preference key under which the server address is stored.
 */
package tcdc.da4.console.prefs;

public interface PrefKeys
{
    String SERVER_ADDRESS = "server.address";
}
