/*
 * Prevayler snapshot manager that stores snapshots as XML through XStream and prunes older
 * snapshot files after each write. Writing to a stream and reading back both use one lazily built
 * XStream, which registers a URI converter and permits tcdc and java.net types. Once
 * super.writeSnapshot finishes, files in the snapshot directory are deleted if their 19-character
 * leading number is below the current transaction number and their name ends with the suffix.
 */
package tcdc.da4.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.prevayler.implementation.snapshot.SnapshotManager;

import tcdc.common.beans.URIConverter;

public class XStreamXmlSnapshotManager extends SnapshotManager {

    private XStream xstream;
    private String snapShotDir;

    public XStreamXmlSnapshotManager(Object newPrevalentSystem,
                                     String snapshotDirectoryName) throws ClassNotFoundException,
                                                                  IOException {
        super(newPrevalentSystem, snapshotDirectoryName);
        this.snapShotDir = snapshotDirectoryName;
    }

    @Override
    public void writeSnapshot(Object prevo,
                              long currentTransactionNum) throws IOException {
        super.writeSnapshot(prevo, currentTransactionNum);
        // Pruning runs only after the new snapshot is written, so a write that throws IOException
        // leaves the old files in place.
        expireOldSnapshots(currentTransactionNum);
    }

    private void expireOldSnapshots(final long version) {
        File[] logs = new File(this.snapShotDir).listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                String filename = pathname.getName();
                if (filename.length() < 19) {
                    return false;
                }
                int tranNum;
                try {
                    // The prefix is parsed as an int. 0000000000000000042.xml gives 42 and is
                    // deleted when version is 43. A prefix beyond int range throws
                    // NumberFormatException, and that file is kept.
                    tranNum = Integer.parseInt(filename.substring(0, 19));
                } catch (NumberFormatException nfe) {
                    // Not a log file
                    return false;
                }

                // The comparison is strict, so the snapshot for the current version itself
                // survives.
                return (tranNum < version) && filename.endsWith(suffix());
            }
        });

        // listFiles returns null when the directory is missing or unreadable, and nothing is
        // deleted then. The results of delete are ignored.
        if (logs != null) {
            for (int index = 0; index < logs.length; index++) {
                File file = logs[index];
                file.delete();
            }
        }
    }

    public Object readSnapshot(InputStream in) throws IOException {
        return getXStream().fromXML(new InputStreamReader(in));
    }

    /**
     * Built once, on first use by either reading or writing, then reused.
     */
    private XStream getXStream() {
        if (xstream == null) {
            xstream = new XStream(new DomDriver());
            xstream.registerConverter(new URIConverter());
            xstream.allowTypesByWildcard(new String[] { "tcdc.**", "java.net.**" });
        }
        return xstream;
    }

    protected String suffix() {
        return "xml";
    }

    public void writeSnapshot(Object prevo,
                              OutputStream out) throws IOException {
        // Uses the platform default charset, as readSnapshot's InputStreamReader does, so reading
        // and writing agree.
        getXStream().toXML(prevo, new OutputStreamWriter(out));
    }
}
