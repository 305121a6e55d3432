/*
 * Builds one job wholly through the console's job view, then reopens it, runs it and deletes it,
 * in an ordered list of steps. The first step makes a source tree of a.txt, sub/b.txt and c.tmp,
 * checks that an incomplete job is refused, fills in the General, What and Destination tabs, and
 * opens the directory browser. The following steps pick a destination, save the job twice, add an
 * exclude rule in the rule editor, set the cron fields and test the unsaved-edit guard. A
 * disconnect and reconnect then force everything to be read back from the server before the fields
 * are checked and Run now copies the files. The helpers set a widget's state and then send
 * Selection themselves, because SWT setters do not fire listeners.
 */
package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import outlookbar.Item;
import outlookbar.OutlookBar;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.console.gui.components.job.JobView;
import tcdc.da4.console.gui.components.job.panels.AbstractRulePanel;
import tcdc.da4.console.gui.components.job.panels.RuleEditorPanel;

/**
 * A job made wholly through the console. Add job; an empty
 * name and a job without destination are refused with the validator's reasons; a job just added
 * and saved again keeps the second save; General, What
 * (source path, a rule of its own made in the global rule editor and checked), When (cron
 * minutes, hours and weekdays) and Destination (picked in the directory browser) are set and
 * saved; the unsaved-edit guard asks before the view changes; after a reconnect the job is listed
 * and reopens with every field as set; Run now copies the source without the excluded files;
 * Delete job with confirmation removes it.
 */
public class JobEditingTest extends ConsoleEditingScript {

    /**
     * Made in the first step, then read when the job is reopened and when the copy is checked.
     */
    private File source;

    @Test
    public void jobIsMadeSavedReopenedRunAndDeleted() throws Exception {
        List<Step> steps = new ArrayList<Step>();
        steps.add(connect());
        steps.add(show("Jobs"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                source = new File(home, "source");
                new File(source, "sub").mkdirs();
                write(new File(source, "a.txt"));
                write(new File(source, "sub/b.txt"));
                // c.tmp is the file that the No tmp rule must keep out of the copy.
                write(new File(source, "c.tmp"));
                JobView view = jobView();
                press(view, "Add job");
                Composite general = tab(view, "General");
                // With an empty name and no destination, Save job must show both of the
                // validator's reasons in shown.
                type(afterLabel(general, "Job name:"), "");
                press(view, "Save job");
                assertShown("The job must have a name");
                assertShown("You must have at least one destination defined");
                type(afterLabel(general, "Job name:"), "Draft job");
                // The reopened job must show this box unchecked, so the toggle has to flip it from
                // checked.
                toggle((Button) afterLabel(general, "Include copied files in report:"));
                // The Scale positions 4 and 9 must read back the same after the reconnect.
                slide(afterLabel(general, "Number of retries upon failure:"), 4);
                slide(afterLabel(general, "Time (in minutes) between retries:"), 9);

                Composite what = tab(view, "What");
                press(what, "Add location");
                type(afterLabel(what, "Path:"), source.getPath());
                // the rule editor needs the job saved first, and it cannot be yet
                shown.clear();
                press(what, "Edit rules");
                assertShown("You must have at least one destination defined");

                Composite destination = tab(view, "Destination");
                press(destination, "Add destination");
                // home is typed first, so the browser opens with home selected.
                type(afterLabel(destination, "Path:"), home.getPath());
                press(destination, "Browse ...");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // the browser opens at the path given, its directory made here is the destination
                Shell browser = shell("System Browser - please make a selection");
                if (browser == null) {
                    return false;
                }
                Tree tree = (Tree) find(browser, Tree.class);
                assertEquals(home.getName(), tree.getSelection()[0].getText());
                press(browser, "Create Directory");
                assertTrue(new File(home, "New Directory").isDirectory());
                // The new directory is selected so that OK returns its path as the destination.
                click(tree, "New Directory");
                press(browser, "OK");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                JobView view = jobView();
                Composite destination = tab(view, "Destination");
                assertEquals(new File(home, "New Directory").getPath(),
                        ((Text) afterLabel(destination, "Path:")).getText());
                shown.clear();
                press(view, "Save job");
                // "[]" means that the save raised no message at all.
                assertEquals("[]", shown.toString());
                assertEquals("Draft job", savedJob().getJobName());
                // saved again without picking it from the list: the stored job takes the change
                type(afterLabel(tab(view, "General"), "Job name:"), "Console job");
                press(view, "Save job");
                assertEquals("Console job", savedJob().getJobName());
                // Edit rules opens the editor now because the job has been saved.
                press(tab(view, "What"), "Edit rules");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                Shell editor = shellWithButton("Add rule");
                if (editor == null) {
                    // False until a shell with an Add rule button exists.
                    return false;
                }
                // Queues the name to be taken by the prompt that Add rule opens.
                inputs.add("No tmp");
                press(editor, "Add rule");
                // The second button labelled Add, after which the exclude table has a first row to
                // edit.
                press(editor, "Add", 1);
                TableViewer excluded = excluded(editor);
                TableItem condition = excluded.getTable().getItem(0);
                ICellModifier modifier = excluded.getCellModifier();
                // The cell modifier is called directly instead of through cell editors. Element
                // index 3 and condition index 1 show as extension and equals, as the assertion
                // below checks.
                modifier.modify(condition, "Element", Integer.valueOf(3));
                modifier.modify(condition, "Condition", Integer.valueOf(1));
                modifier.modify(condition, "Value", "tmp");
                assertEquals(Arrays.asList("extension", "equals", "tmp"),
                        Arrays.asList(condition.getText(0), condition.getText(1), condition.getText(2)));
                press(editor, "OK");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                JobView view = jobView();
                Composite what = tab(view, "What");
                Table rules = ruleTable(what);
                // Waits until the table lists both the new rule and Everything.
                if (rules.getItemCount() < 2) {
                    return false;
                }
                // Only No tmp is left checked, which matches the single named rule that
                // assertCronAndRules expects to be saved.
                check(rules, "No tmp", true);
                check(rules, "Everything", false);

                Composite when = tab(view, "When");
                selectTab(when, "Cron-like");
                // Index 30 is the minute shown as "30".
                choose(when, "Minutes", 30);
                // a field keeps one item at least: cleared, the lists show the model again
                for (Control list : findAll(cronGroup(when, "Minutes"), org.eclipse.swt.widgets.List.class)) {
                    ((org.eclipse.swt.widgets.List) list).deselectAll();
                    // Selection is sent after each list is cleared, and the assertion below shows
                    // that minute 30 is still chosen.
                    list.notifyListeners(SWT.Selection, new Event());
                }
                assertEquals(Arrays.asList("30"), chosen(when, "Minutes"));
                choose(when, "Hours", 2);
                // Weekday indexes 1 to 5: saved, weekdays[0] is off and weekdays[5] is on, and the
                // job reopens with 5 weekdays chosen.
                choose(when, "Week days", 1, 2, 3, 4, 5);

                // the guard: leaving the view with unsaved edits asks, and No stays
                answers.add(Integer.valueOf(1));
                shown.clear();
                Item jobs = selectedItem();
                // The step is run inline here rather than queued.
                assertTrue(show("Overview").run());
                assertShown("The job you are editing has been modified");
                assertEquals(jobs, selectedItem());

                press(view, "Save job");
                // shown still holds only the guard's message, so the save added none.
                assertEquals("[" + shown.get(0) + "]", shown.toString());
                Job saved = savedJob();
                assertCronAndRules(saved);
                return true;
            }
        });
        // Disconnecting and connecting again means the reopened fields come from the server, not
        // from the old view.
        steps.add(fileMenu("&Disconnect from server ..."));
        steps.add(connect());
        steps.add(show("Jobs"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                // reopened after the reconnect: every field as set
                JobView view = jobView();
                Table list = (Table) find(view, Table.class);
                if (list.getItemCount() == 0) {
                    return false;
                }
                // setSelection fires no listener, so the Selection event is sent with item set, as
                // a click would do.
                list.setSelection(0);
                Event event = new Event();
                event.item = list.getItem(0);
                list.notifyListeners(SWT.Selection, event);
                Composite general = tab(view, "General");
                assertEquals("Console job", ((Text) afterLabel(general, "Job name:")).getText());
                assertFalse(((Button) afterLabel(general, "Include copied files in report:")).getSelection());
                // Incremental copy was never touched, so it must still be checked.
                assertTrue(((Button) afterLabel(general, "Incremental copy:")).getSelection());
                assertEquals(4, ((Scale) find(afterLabel(general, "Number of retries upon failure:"), Scale.class)).getSelection());
                assertEquals(9, ((Scale) find(afterLabel(general, "Time (in minutes) between retries:"), Scale.class)).getSelection());
                Composite what = tab(view, "What");
                assertEquals(source.getPath(), ((Text) afterLabel(what, "Path:")).getText());
                assertEquals(Arrays.asList("No tmp"), checked(ruleTable(what)));
                Composite when = tab(view, "When");
                assertEquals(Arrays.asList("30"), chosen(when, "Minutes"));
                assertEquals(Arrays.asList("2"), chosen(when, "Hours"));
                // Days and Months were never touched and reopen with 31 and 12 items chosen.
                assertEquals(31, chosen(when, "Days").size());
                assertEquals(5, chosen(when, "Week days").size());
                assertEquals(12, chosen(when, "Months").size());
                assertEquals(new File(home, "New Directory").getPath(),
                        ((Text) afterLabel(tab(view, "Destination"), "Path:")).getText());

                press(view, "Run now");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // The copy sits under the destination with the whole source path appended, for
                // example New Directory/<source path>/a.txt.
                File copy = new File(new File(home, "New Directory"), source.getPath());
                // False until both non-excluded files have arrived.
                if (!new File(copy, "sub/b.txt").exists() || !new File(copy, "a.txt").exists()) {
                    return false;
                }
                assertFalse(new File(copy, "c.tmp").exists());
                shown.clear();
                // Answer 0 accepts the delete confirmation, after which the server holds no jobs.
                answers.add(Integer.valueOf(0));
                press(jobView(), "Delete job");
                assertShown("Are you sure you wish to delete the selected jobs?");
                assertTrue(system().getJobs().isEmpty());
                return true;
            }
        });
        steps.add(fileMenu("&Exit the console"));
        runConsole(steps);
    }

    private JobView jobView() {
        return (JobView) find(window(), JobView.class);
    }

    /**
     * The outlook bar's selected item, used to tell whether the guard kept the view.
     */
    private Item selectedItem() {
        return ((OutlookBar) find(window(), OutlookBar.class)).getSelectedItem();
    }

    /**
     * Asserts that the server holds exactly one job and returns it.
     */
    private Job savedJob() throws Exception {
        assertEquals(1, system().getJobs().size());
        return system().getJobs().iterator().next();
    }

    private void assertShown(String text) {
        // The failure message includes everything recorded in shown.
        assertTrue(text + " not in " + shown, shown.toString().contains(text));
    }

    private static void assertCronAndRules(Job job) {
        CronRecurrence cron = (CronRecurrence) job.getRecurrence();
        // The array indexes are the same values that were chosen in the lists: minute 30, hour 2
        // and weekday 5 on; minute 0, hour 18 and weekday 0 off.
        assertTrue(cron.getSelectedMinutes()[30]);
        assertFalse(cron.getSelectedMinutes()[0]);
        assertTrue(cron.getSelectedHours()[2]);
        assertFalse(cron.getSelectedHours()[18]);
        assertFalse(cron.getSelectedWeekdays()[0]);
        assertTrue(cron.getSelectedWeekdays()[5]);
        // Only the first source rule's named rules are checked.
        SingleDirectoryRule source = job.getRules().iterator().next();
        List<String> names = new ArrayList<String>();
        for (NamedRule rule : source.getNamedRules()) {
            names.add(rule.getName());
        }
        assertEquals(Arrays.asList("No tmp"), names);
    }

    private static void toggle(Button button) {
        // Flips the box, then sends Selection so that the view's listener sees the change.
        button.setSelection(!button.getSelection());
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static void slide(Control container, int index) {
        // container is the control that follows the label, and the Scale is found inside it.
        Scale scale = (Scale) find(container, Scale.class);
        scale.setSelection(index);
        scale.notifyListeners(SWT.Selection, new Event());
    }

    /** The exclude conditions of the rule editor. */
    private static TableViewer excluded(Shell editor) throws Exception {
        // Reads the private excluded field, declared on AbstractRulePanel, from the
        // RuleEditorPanel instance found in the editor shell.
        java.lang.reflect.Field field = AbstractRulePanel.class.getDeclaredField("excluded");
        field.setAccessible(true);
        return (TableViewer) field.get(find(editor, RuleEditorPanel.class));
    }

    /** The check box table of named rules on the What tab. */
    private static Table ruleTable(Composite what) {
        for (Control table : findAll(what, Table.class)) {
            // The rule table is the first table with the CHECK style, and the helper fails if
            // there is none.
            if ((table.getStyle() & SWT.CHECK) != 0) {
                return (Table) table;
            }
        }
        throw new AssertionError("no rule table");
    }

    private static List<String> checked(Table table) {
        List<String> rows = new ArrayList<String>();
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                rows.add(item.getText());
            }
        }
        return rows;
    }

    /**
     * Picks exactly these items (overall indexes) in the lists of a cron group, as clicks do: the
     * new ones first, then the old ones off, since a field never has none.
     */
    private static void choose(Composite when, String group, int... indexes) {
        // Overall indexes run across the group's lists in order: if the first list holds 12 items,
        // index 14 selects item 2 of the second list. Pass 0 adds the wanted items to what is
        // already selected; pass 1 clears each list and reselects only the wanted items.
        List<Control> lists = findAll(cronGroup(when, group), org.eclipse.swt.widgets.List.class);
        for (int pass = 0; pass < 2; pass++) {
            int offset = 0;
            for (Control control : lists) {
                org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) control;
                if (pass == 1) {
                    list.deselectAll();
                }
                for (int index : indexes) {
                    if (index >= offset && index < offset + list.getItemCount()) {
                        list.select(index - offset);
                    }
                }
                // The offset grows by every list's item count, including lists with no wanted
                // item.
                offset += list.getItemCount();
                // Selection is sent for every list in both passes, so the view sees each
                // intermediate state.
                list.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    private static List<String> chosen(Composite when, String group) {
        List<String> items = new ArrayList<String>();
        for (Control control : findAll(cronGroup(when, group), org.eclipse.swt.widgets.List.class)) {
            // Selections are joined in list order, so the result follows the overall indexes.
            items.addAll(Arrays.asList(((org.eclipse.swt.widgets.List) control).getSelection()));
        }
        return items;
    }

    private static Group cronGroup(Composite when, String text) {
        // Returns the first group whose title matches exactly, and fails otherwise.
        for (Control group : findAll(when, Group.class)) {
            if (text.equals(((Group) group).getText())) {
                return (Group) group;
            }
        }
        throw new AssertionError("no group " + text);
    }

    private static void write(File file) throws Exception {
        // Each file holds its own name, so none is empty.
        java.nio.file.Files.write(file.toPath(), file.getName().getBytes("UTF-8"));
    }
}
