/*
 * Runs two jobs through the console's Overview, Server Log and Backup Logs views, in an ordered
 * list of steps. The jobs are added straight to the server: long copies 3000 small files to d1 and
 * d2 daily, and huge holds one 12 GiB file that is only run on demand. Most steps return false
 * until the state they wait for shows in the widgets or in the server's lists, then act on it. The
 * first step watches long run and finish, then the next steps start huge, stop it mid-copy and
 * restart the scheduler. The last steps check the live log lines and the per-run logs, including
 * truncation. The fields source and huge are set in the first job step and read by later ones.
 */
package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import tcdc.common.factory.URIFactory;
import tcdc.da4.beans.job.JobImpl;
import tcdc.da4.beans.job.recurrence.Daily;
import tcdc.da4.beans.job.recurrence.Never;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.components.log.ServerActivityLog;
import tcdc.da4.console.gui.components.log.ServerLogView;
import tcdc.da4.console.gui.components.overview.OverviewView;

/**
 * Jobs run through the console's windows. Overview: the jobs added show in the counts and the
 * queued table; Run now shows a job running with a row per destination, then queued again with
 * its next run; Stop job halts a long copy; Stop and Start Scheduler. Server Log: the runs' log
 * lines came in live; Clear empties it. Backup Logs: a log per run, newest first; the newest opens
 * as a tree; Refresh; Truncate to the latest 1 keeps the newest. Needs a display (xvfb-run).
 */
public class OverviewAndLogsTest extends ConsoleEditingScript {

    /**
     * Set when the jobs are made, then read to find long's copied files under d2.
     */
    private File source;

    /**
     * Set when the jobs are made, then read to compare the halted copy's length with the original.
     */
    private File huge;

    @Test
    public void runsShowInTheOverviewAndTheirLogs() throws Exception {
        List<Step> steps = new ArrayList<Step>();
        steps.add(connect());
        // shown once, so that it listens from now on
        steps.add(show("Server Log"));
        steps.add(show("Overview"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                // False until the console window shows the Overview.
                if (overview() == null) {
                    return false;
                }
                // thousands of small files: a run of a few seconds
                source = new File(home, "source");
                source.mkdirs();
                // 3000 files of 16 KiB, about 47 MiB in all.
                byte[] content = new byte[16 * 1024];
                for (int i = 0; i < 3000; i++) {
                    Files.write(new File(source, "f" + i + ".bin").toPath(), content);
                }
                Daily daily = new Daily();
                daily.setRecurrenceInterval(1);
                // A daily interval of 1 from now gives long a next run, so its queued row later
                // shows something other than Unknown.
                daily.setTime(Calendar.getInstance());
                system().addJobToSystem(job("long", source, daily, "d1", "d2"));
                // one large file, halted while it is copied
                File hugeSource = new File(home, "huge-source");
                hugeSource.mkdirs();
                huge = new File(hugeSource, "huge.bin");
                RandomAccessFile file = new RandomAccessFile(huge, "rw");
                // Sets a length of 12 GiB without writing any content.
                file.setLength(12L << 30);
                file.close();
                // Never means huge only runs when Run now starts it.
                system().addJobToSystem(job("huge", hugeSource, new Never(), "d3"));
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // Waits until both jobs are queued and the status counts them.
                if (queued().getItemCount() < 2 || !label("There are 2 jobs in the system")) {
                    return false;
                }
                assertTrue(label("The scheduler server is running"));
                // select sends Selection with the row set, as a click would do.
                select(queued(), "long");
                press(overview(), "Run now");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                TreeItem job = item(running().getItems(), "long");
                // Waits until long shows a child row for each of its two destinations.
                if (job == null || job.getItemCount() < 2) {
                    return false;
                }
                // The TreeSet sorts the paths, so the order of the rows does not matter.
                Set<String> destinations = new TreeSet<String>();
                destinations.add(job.getItem(0).getText(0));
                destinations.add(job.getItem(1).getText(0));
                assertEquals("[" + new File(home, "d1") + ", " + new File(home, "d2") + "]", destinations.toString());
                // whole percentages, for the job and for each destination
                assertTrue(job.getText(3), job.getText(3).matches("\\d+%"));
                assertTrue(job.getItem(0).getText(3), job.getItem(0).getText(3).matches("\\d+%"));
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // Waits until nothing is running and the run has written a log.
                if (running().getItemCount() > 0 || system().getLogList().size() < 1) {
                    return false;
                }
                // Every one of the 3000 files arrived under d2, at the source's full path.
                assertEquals(3000, new File(new File(home, "d2"), source.getPath()).list().length);
                TableItem job = row(queued(), "long");
                // Column 3 of the queued row must show a next run, not Unknown.
                assertFalse("Unknown".equals(job.getText(3)));
                select(queued(), "huge");
                press(overview(), "Run now");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // stopped once the destination shows the file being copied
                TreeItem job = item(running().getItems(), "huge");
                // Waits until the destination row's column 2 names huge.bin, that is, until the
                // file is being copied.
                if (job == null || job.getItemCount() < 1 || !job.getItem(0).getText(2).endsWith("huge.bin")) {
                    return false;
                }
                // The running row is selected before Stop job.
                click(running(), "huge");
                press(overview(), "Stop job");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                if (running().getItemCount() > 0 || system().getLogList().size() < 2) {
                    return false;
                }
                File copy = new File(new File(home, "d3"), huge.getPath());
                // A copy shorter than 12 GiB shows that the copy was halted.
                assertTrue(copy.length() < huge.length());
                // Both jobs are back in the queue after the stop.
                assertEquals(2, queued().getItemCount());
                press(overview(), "Stop Scheduler");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // Waits for the status line to report the stopped scheduler.
                if (!label("The scheduler server is not running")) {
                    return false;
                }
                press(overview(), "Start Scheduler");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                return label("The scheduler server is running");
            }
        });
        steps.add(show("Server Log"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                ServerLogView view = (ServerLogView) find(window(), ServerLogView.class);
                org.eclipse.swt.widgets.List lines = list(view);
                // False until the cancelled run's line has arrived; the view listened from the
                // start because it was shown before the runs.
                if (!contains(lines, "Job huge completed, status: Cancelled by user")) {
                    return false;
                }
                assertTrue(contains(lines, "Job long completed, status: OK"));
                press(view, "Clear Log");
                assertEquals(0, lines.getItemCount());
                return true;
            }
        });
        steps.add(show("Backup Logs"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                ServerActivityLog view = (ServerActivityLog) find(window(), ServerActivityLog.class);
                if (view == null) {
                    return false;
                }
                org.eclipse.swt.widgets.List logs = list(view);
                // Newest first: huge's cancelled run at 0, long's run at 1.
                assertEquals(2, logs.getItemCount());
                assertTrue(logs.getItem(0), logs.getItem(0).startsWith("Cancelled by user, huge, "));
                assertTrue(logs.getItem(1), logs.getItem(1).startsWith("OK, long, "));
                String newest = logs.getItem(0);
                logs.setSelection(0);
                // Selecting a log sends Selection, which fills the tree with that run's details.
                logs.notifyListeners(SWT.Selection, new Event());
                Tree tree = (Tree) find(view, Tree.class);
                assertEquals("Status : Cancelled by user", tree.getItem(0).getText());
                TreeItem destination = item(tree.getItems(), "127.0.0.1, " + new File(home, "d3").getPath());
                assertTrue(destination != null && destination.getItemCount() > 0);

                press(view, "Refresh Log");
                assertEquals(2, logs.getItemCount());
                // Keeps only the latest 1 log: the newest stays, in the view and on the server.
                type(afterLabel(view, "to the latest"), "1");
                press(view, "Truncate logs");
                assertEquals(1, logs.getItemCount());
                assertEquals(newest, logs.getItem(0));
                assertEquals(1, system().getLogList().size());
                return true;
            }
        });
        steps.add(fileMenu("&Exit the console"));
        runConsole(steps);
    }

    /** A job from the directory to destinations of that name in home, on this host. */
    private JobImpl job(String name, File from, tcdc.da4.beans.job.recurrence.Recurrence recurrence,
            String... destinations) throws Exception {
        // Both the source and the destinations are addressed on the local host.
        InetAddress localhost = InetAddress.getLocalHost();
        JobImpl job = new JobImpl();
        job.setJobName(name);
        // A single directory rule for the source path.
        job.getRules().add(new SingleDirectoryRule(URIFactory.getFactory().constructURIForPath(localhost, from.getPath())));
        for (String destination : destinations) {
            job.addDestination(new MutableURI(URIFactory.getFactory().constructURIForPath(localhost,
                    new File(home, destination).getPath())));
        }
        job.setRecurrence(recurrence);
        return job;
    }

    private OverviewView overview() {
        // Null while there is no window yet, so the first step can wait for one.
        return window() == null ? null : (OverviewView) find(window(), OverviewView.class);
    }

    /** The running jobs: a row per job, a child row per destination. */
    private Tree running() {
        // The first Tree in the Overview.
        return (Tree) find(overview(), Tree.class);
    }

    private Table queued() {
        // The first Table in the Overview: the queued jobs.
        return (Table) find(overview(), Table.class);
    }

    /** Whether the system status shows that line. */
    private boolean label(String text) {
        // True only for a label whose text matches exactly.
        for (Control control : findAll(overview(), Label.class)) {
            if (text.equals(((Label) control).getText())) {
                return true;
            }
        }
        return false;
    }

    private static org.eclipse.swt.widgets.List list(Composite view) {
        return (org.eclipse.swt.widgets.List) find(view, org.eclipse.swt.widgets.List.class);
    }

    /**
     * True when any line contains the text as a substring.
     */
    private static boolean contains(org.eclipse.swt.widgets.List list, String part) {
        for (String line : list.getItems()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static TableItem row(Table table, String text) {
        // Matches the first column's text exactly, and fails when no row has it.
        for (TableItem item : table.getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Selects the row with that text, as a click on it does. */
    private static void select(Table table, String text) {
        TableItem item = row(table, text);
        table.setSelection(item);
        Event event = new Event();
        event.item = item;
        table.notifyListeners(SWT.Selection, event);
    }
}
