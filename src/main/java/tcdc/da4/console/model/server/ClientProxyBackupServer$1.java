/*
 * Declares an empty package-private class with no members or behaviour.
 */
package tcdc.da4.console.model.server;

class ClientProxyBackupServer$1 {
}
