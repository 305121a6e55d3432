/*
 * A BackupSystem that also acts as an observable Subject.
 */
package tcdc.da4.server.interfaces;

import tcdc.da4.util.Subject;

public interface ObservableBackupSystem extends Subject, BackupSystem {

}
