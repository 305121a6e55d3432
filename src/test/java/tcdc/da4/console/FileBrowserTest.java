/*
 * Drives the console's directory browser through an ordered list of steps handed to runConsole.
 * The first step makes a work directory holding inner, adds a job location whose path is work, and
 * presses Browse. The second step checks the browser dialog and changes the real disk through it.
 * The third step reads back the path that the chosen directory left in the What tab. The field
 * work is set in the first step and read by the later ones, and a step returns false while the
 * shell it needs cannot be found.
 */
package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import tcdc.da4.console.gui.components.job.JobView;

/**
 * The directory browser of a job's source, opened with Browse... at the path typed: the
 * server's agent, its descriptors and the directories are shown with their names and icons, the
 * path is selected; Create Directory, rename with F2 and Delete (confirmed) change the disk;
 * Parent and Refresh work; the directory chosen fills the path.
 */
public class FileBrowserTest extends ConsoleEditingScript {

    /**
     * Set in the first step, then read by the browser step and the final check.
     */
    private File work;

    @Test
    public void directoriesAreMadeRenamedDeletedAndChosen() throws Exception {
        List<Step> steps = new ArrayList<Step>();
        steps.add(connect());
        steps.add(show("Jobs"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                work = new File(home, "work");
                // mkdirs returns false when inner already exists, so a leftover work directory
                // from an earlier run fails the test here.
                assertTrue(new File(work, "inner").mkdirs());
                JobView view = (JobView) find(window(), JobView.class);
                press(view, "Add job");
                Composite what = tab(view, "What");
                press(what, "Add location");
                // The path is typed before Browse, so the browser opens with work selected, which
                // the next step asserts.
                type(afterLabel(what, "Path:"), work.getPath());
                press(what, "Browse ...");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                Shell browser = shell("System Browser - please make a selection");
                // False while no shell with this title exists yet.
                if (browser == null) {
                    return false;
                }
                Tree tree = (Tree) find(browser, Tree.class);
                // The server's agent is the first root item, while the root "/" is looked up by
                // its text among the top-level items.
                TreeItem agent = tree.getItem(0);
                assertEquals("Backup Server", agent.getText());
                assertNotNull(agent.getImage());
                assertNotNull(item(tree.getItems(), "/").getImage());
                // selected() also asserts that exactly one item is selected.
                assertEquals("work", selected(tree).getText());
                assertNotNull(selected(tree).getImage());

                // The directory is made inside the selected work directory, and the new item
                // becomes the selection.
                press(browser, "Create Directory");
                assertTrue(new File(work, "New Directory").isDirectory());
                assertEquals("New Directory", selected(tree).getText());

                // F2 edits the name in place, Return renames it on the agent
                Event f2 = new Event();
                f2.keyCode = SWT.F2;
                tree.notifyListeners(SWT.KeyUp, f2);
                Text name = (Text) find(tree, Text.class);
                name.setText("made");
                Event enter = new Event();
                enter.detail = SWT.TRAVERSE_RETURN;
                enter.doit = true;
                name.notifyListeners(SWT.Traverse, enter);
                assertTrue(new File(work, "made").isDirectory());
                assertFalse(new File(work, "New Directory").exists());

                click(tree, "made");
                // 0 is the answer queued for the delete confirmation, after which made must be
                // gone from disk and its parent work selected again.
                answers.add(Integer.valueOf(0));
                press(browser, "Delete");
                assertTrue(shown.toString(), shown.toString().contains("Are you sure you want to delete made?"));
                assertFalse(new File(work, "made").exists());
                assertEquals("work", selected(tree).getText());

                click(tree, "inner");
                // Parent, pressed with inner selected, moves the selection up to work.
                press(browser, "Parent");
                assertEquals("work", selected(tree).getText());
                // later is made directly on disk, so the tree only lists it after Refresh.
                assertTrue(new File(work, "later").mkdir());
                press(browser, "Refresh");
                assertNotNull(item(tree.getItems(), "later"));
                click(tree, "inner");
                // OK with inner selected closes the browser and writes inner's full path into the
                // Path field.
                press(browser, "OK");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                JobView view = (JobView) find(window(), JobView.class);
                // The view is looked up again after the dialog has closed.
                assertEquals(new File(work, "inner").getPath(), ((Text) afterLabel(tab(view, "What"), "Path:")).getText());
                return true;
            }
        });
        steps.add(fileMenu("&Exit the console"));
        runConsole(steps);
    }

    /**
     * Returns the only selected item, and fails when none or several items are selected.
     */
    private static TreeItem selected(Tree tree) {
        assertEquals(1, tree.getSelectionCount());
        return tree.getSelection()[0];
    }
}
