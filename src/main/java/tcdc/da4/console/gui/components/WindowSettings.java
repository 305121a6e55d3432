package tcdc.da4.console.gui.components;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import tcdc.da4.console.prefs.XStreamPreferences;

/**
 * Works recursively through a composite defining all the position or size
 * information that should be saved.<br>
 * The positions are retrieved from a key, that is used to store a object within
 * the preferences.<br>
 * For convenience the class also takes each SWT type and name the saved entries
 * using the key and the individual class.<br>
 * Note: This class will only save known the composite types (see constructor).
 * 
 * @see Map
 * @see Composite
 * @see SashForm
 */
public class WindowSettings {
    private static final Logger log = Logger.getLogger(WindowSettings.class);

    /** The composite to save and restore the positions to. */
    private Composite root;

    /** Maps the constructed names to the saved weights, widths or bounds. */
    private Map<String, Object> positions;

    private Map<String, Integer> visitedPositions = new HashMap<String, Integer>();

    /** The SWT classes whose settings are saved. */
    private Map<Class, Boolean> known = new HashMap<Class, Boolean>();

    /**
     * Constructor.
     * 
     * @param window
     *            the composite to consider when saving and restoring.
     */
    public WindowSettings(Composite window) {
        root = window;
        if (root == null) {
            throw new RuntimeException("Cannot construct using a root that is null");
        }
        positions = new HashMap<String, Object>();
        known.put(Shell.class, Boolean.TRUE);
        known.put(Composite.class, Boolean.TRUE);
        known.put(Table.class, Boolean.TRUE);
        known.put(SashForm.class, Boolean.TRUE);
    }

    /**
     * Save the window settings.
     * 
     * @param name
     *            the key to use to get the right settings.
     */
    public void save(final String name) {
        save(root, name);
        XStreamPreferences.getPreferences().put(name, positions);
    }

    /**
     * Save the settings for composite using the given name identifier.
     * 
     * @param composite
     *            the composite that is to have its sash positions saved.
     * @param name
     *            the key to use to be able to recover the settings if needed.
     */
    private void save(final Composite composite, final String name) {
        // Construct new name to use as restore identifier
        final String storeName = constructNameFor(name, composite);
        log.debug("Examaning " + storeName);

        if (known.containsKey(composite.getClass())) {
            if (composite instanceof SashForm) {
                final SashForm sash = (SashForm) composite;
                positions.put(storeName, sash.getWeights());
            } else if (composite instanceof Table) {
                final Table table = (Table) composite;
                final int[] widths = new int[table.getColumnCount()];
                final TableColumn[] columns = table.getColumns();
                for (int index = 0; index < columns.length; index++) {
                    TableColumn column = columns[index];
                    widths[index] = column.getWidth();
                }
                positions.put(storeName, widths);
            } else if (composite instanceof Shell) {
                positions.put(storeName, composite.getBounds());
            }
        }

        for (int index = 0; index < composite.getChildren().length; index++) {
            Control control = composite.getChildren()[index];
            if (control instanceof Composite) {
                save((Composite) control, storeName);
            }
        }
    }

    /**
     * Constructs a new name for the given composite.
     * 
     * @param name
     *            the current name to use (base identifier).
     * @param composite
     *            the composite that is to be given a unique name.
     * @return a new name that uniquely identifies the given composite and its
     *         possition in the SWT hierarchy.
     */
    private String constructNameFor(final String name, final Composite composite) {
        // Construct name
        final String fullClassName = composite.getClass().getName();
        final int lastDot = fullClassName.lastIndexOf(".");
        final String className = fullClassName.substring(lastDot + 1);
        String uniqueClassName = name + "." + className;

        // Ensure that constructed name is unique - count number of times we pass.
        final String baseName = uniqueClassName;
        Integer seenCount = null;
        if (visitedPositions.containsKey(baseName)) {
            Integer alreadySeenCount = visitedPositions.get(baseName);
            seenCount = new Integer(alreadySeenCount.intValue() + 1);
            uniqueClassName = name + "." + className + seenCount.intValue();
        } else {
            seenCount = new Integer(1);
        }
        visitedPositions.put(baseName, seenCount);
        return uniqueClassName;
    }

    /**
     * Load the window settings stored in the preferences under the given name.
     * 
     * @param name
     *            the key to use to get the right settings.
     * @return true if settings were found and applied, false if none are
     *         stored under the given name.
     */
    public boolean load(final String name) {
        positions = (Map<String, Object>) XStreamPreferences.getPreferences().get(name);
        if (positions == null) {
            return false;
        }
        load(root, name);
        return true;
    }

    /**
     * Load the settings for composite using the given name identifier.
     * 
     * @param composite
     *            the composite that is to have its settings restored.
     * @param name
     *            the key to use to be able to recover the settings if needed.
     */
    private void load(final Composite composite, final String name) {
        // Construct new name to use as restore identifier
        final String loadName = constructNameFor(name, composite);

        if (known.containsKey(composite.getClass()) && positions.containsKey(loadName)) {
            final Object position = positions.get(loadName);
            if (composite instanceof SashForm) {
                final SashForm sash = (SashForm) composite;
                final int[] weights = (int[]) position;
                if (sash.getWeights().length == weights.length) {
                    sash.setWeights(weights);
                }
            } else if (composite instanceof Table) {
                final Table table = (Table) composite;
                final int[] widths = (int[]) position;
                if (widths.length == table.getColumnCount()) {
                    for (int index = 0; index < widths.length - 1; index++) {
                        table.getColumns()[index].setWidth(widths[index]);
                    }
                }
            } else if (composite instanceof Shell) {
                final Rectangle rect = (Rectangle) position;
                composite.setBounds(rect);
            }
        }

        for (int index = 0; index < composite.getChildren().length; index++) {
            Control control = composite.getChildren()[index];
            if (control instanceof Composite) {
                load((Composite) control, loadName);
            }
        }
    }
}
