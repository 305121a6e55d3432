/*
 * Drives the console's global rule editor through a list of Steps handed to runConsole, each an
 * anonymous callback that presses buttons, types and asserts on what the console shows. The second
 * step returns false until shellWithButton finds the editor shell. Rule names are queued in inputs
 * before the press that asks for them, and dialogs the console shows are read back from shown.
 * Condition cells are set by reaching into the panel's private viewers and calling their cell
 * modifier. The last step reads the saved rules and the job back from system() to check what OK
 * stored.
 */
package tcdc.da4.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.console.gui.components.job.JobView;
import tcdc.da4.console.gui.components.job.panels.AbstractRulePanel;
import tcdc.da4.console.gui.components.job.panels.RuleEditorPanel;

/**
 * The global rule editor, opened from a saved job's What tab. A rule is added with an include
 * and an exclude condition set by element, condition and value, a bad regular expression being
 * refused with its reason; the rule the job uses is renamed, and its deletion refused while the job uses it; an
 * unused rule is deleted after confirmation; OK saves the rules through replaceRules, and the job
 * follows the rename.
 */
public class RuleEditorTest extends ConsoleEditingScript {

    @Test
    public void rulesAreAddedRenamedDeletedAndSaved() throws Exception {
        List<Step> steps = new ArrayList<Step>();
        steps.add(connect());
        steps.add(show("Jobs"));
        steps.add(new Step() {
            public boolean run() throws Exception {
                JobView view = (JobView) find(window(), JobView.class);
                press(view, "Add job");
                type(afterLabel(tab(view, "General"), "Job name:"), "Rules job");
                press(tab(view, "What"), "Add location");
                type(afterLabel(tab(view, "What"), "Path:"), new File(home, "source").getPath());
                press(tab(view, "Destination"), "Add destination");
                type(afterLabel(tab(view, "Destination"), "Path:"), new File(home, "copy").getPath());
                press(view, "Save job");
                // Saving shows no dialog, so shown stays empty and the job is stored before its
                // rules are edited.
                assertEquals("[]", shown.toString());
                press(tab(view, "What"), "Edit rules");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                Shell editor = shellWithButton("Add rule");
                // The editor shell is null until it has opened; returning false leaves this step
                // unfinished.
                if (editor == null) {
                    return false;
                }
                // The queued name answers the prompt that Add rule opens, so the list holds the
                // built-in Everything and the new Text files.
                inputs.add("Text files");
                press(editor, "Add rule");
                assertEquals(Arrays.asList("Everything", "Text files"), rows(rules(editor)));
                // Index 0 picks the first Add button, the one under the included table; index 1
                // below picks the excluded one.
                press(editor, "Add", 0);
                TableItem include = viewer(editor, "included").getTable().getItem(0);
                // Element and Condition take indexes into their choice lists; with 1 and 3 and the
                // value .txt the row reads "file endswith .txt".
                modify(editor, "included", include, "Element", Integer.valueOf(1));
                modify(editor, "included", include, "Condition", Integer.valueOf(3));
                modify(editor, "included", include, "Value", ".txt");
                assertEquals("file endswith .txt", text(include));
                press(editor, "Add", 1);
                TableItem exclude = viewer(editor, "excluded").getTable().getItem(0);
                // The unclosed bracket makes this an invalid regular expression, whose refusal the
                // next step checks.
                modify(editor, "excluded", exclude, "Value", "[abc");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                // the bad expression is refused with its reason, once the edit has finished
                Shell editor = shellWithButton("Add rule");
                assertTrue(shown.toString(), shown.toString().contains("Please enter a valid perl-like regular expression"));
                // Cancelling the pending edit leaves the row at its default, so the refused value
                // is not stored.
                viewer(editor, "excluded").cancelEditing();
                TableItem exclude = viewer(editor, "excluded").getTable().getItem(0);
                assertEquals("fullfilename matches .*", text(exclude));
                // Index 0 in both lists gives "path contains old", which replaces the default row.
                modify(editor, "excluded", exclude, "Element", Integer.valueOf(0));
                modify(editor, "excluded", exclude, "Condition", Integer.valueOf(0));
                modify(editor, "excluded", exclude, "Value", "old");
                assertEquals("path contains old", text(exclude));

                // the job's rule: renamed, not deleted while the job uses it
                select(rules(editor), "Everything");
                // Renames Everything, the rule the job uses, to All files.
                inputs.add("All files");
                press(editor, "Rename rule");
                select(rules(editor), "All files");
                // The delete is refused because the job uses the renamed rule, so both rows stay.
                press(editor, "Delete rule");
                assertTrue(shown.toString(), shown.toString().contains("This rule is in use in the following jobs"));
                assertEquals(Arrays.asList("All files", "Text files"), rows(rules(editor)));

                // an unused rule goes after confirmation
                inputs.add("Scratch");
                // Scratch is added and then deleted; the confirmation is answered by the script's
                // dialogs, leaving the list at two rules.
                press(editor, "Add rule");
                press(editor, "Delete rule");
                assertEquals(Arrays.asList("All files", "Text files"), rows(rules(editor)));
                // OK saves the edited rules to the server.
                press(editor, "OK");
                return true;
            }
        });
        steps.add(new Step() {
            public boolean run() throws Exception {
                List<String> names = new ArrayList<String>();
                String textFiles = null;
                // Names are read in the model's order, which the assertion below expects to match
                // the editor's.
                for (NamedRule rule : system().getNamedRules()) {
                    names.add(rule.getName());
                    if ("Text files".equals(rule.getName())) {
                        textFiles = rule.getStatement().toString();
                    }
                }
                assertEquals(Arrays.asList("All files", "Text files"), names);
                // The statement quotes its values, so both conditions appear as quoted strings.
                assertTrue(textFiles, textFiles.contains("\".txt\"") && textFiles.contains("\"old\""));
                Job job = system().getJobs().iterator().next();
                // The job's first location rule and its first named rule; it must carry the new
                // name.
                NamedRule used = job.getRules().iterator().next().getNamedRules().iterator().next();
                assertEquals("All files", used.getName());
                assertFalse(textFiles.contains(".*"));
                return true;
            }
        });
        steps.add(fileMenu("&Exit the console"));
        runConsole(steps);
    }

    /** The editor's list of all rules. */
    private static Table rules(Shell editor) {
        return (Table) find(editor, Table.class);
    }

    private static TableViewer viewer(Shell editor, String name) throws Exception {
        // The viewers are private fields of AbstractRulePanel, read through reflection on the
        // RuleEditorPanel found in the editor; name is "included" or "excluded".
        Field field = AbstractRulePanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return (TableViewer) field.get(find(editor, RuleEditorPanel.class));
    }

    /** Sets a condition's cell as its cell editor does when the user is done with it. */
    private static void modify(Shell editor, String table, TableItem item, String column, Object value)
            throws Exception {
        // Calling the cell modifier directly applies the value as a finished edit, with no cell
        // editor widget involved.
        viewer(editor, table).getCellModifier().modify(item, column, value);
    }

    private static String text(TableItem item) {
        // The three columns (element, condition, value) joined by spaces.
        return item.getText(0) + " " + item.getText(1) + " " + item.getText(2);
    }

    private static List<String> rows(Table table) {
        List<String> rows = new ArrayList<String>();
        for (TableItem item : table.getItems()) {
            // getText gives the first column, the rule's name.
            rows.add(item.getText());
        }
        return rows;
    }

    private static void select(Table table, String row) {
        for (int i = 0; i < table.getItemCount(); i++) {
            if (row.equals(table.getItem(i).getText())) {
                // setSelection sends no event, so a Selection event carrying the item is sent by
                // hand for the editor to show that rule.
                table.setSelection(i);
                Event event = new Event();
                event.item = table.getItem(i);
                table.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        // A missing row fails the test with the rows that are there.
        throw new AssertionError("no row " + row + " in " + rows(table));
    }
}
