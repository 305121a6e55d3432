/*
 * Declares an empty package-private class with no members.
 */
package tcdc.da4.console.model.table;

class QueuedJobsTableProvider$1 {
}
