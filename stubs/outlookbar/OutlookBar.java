// Stand-in for the outside "outlookbar" widget library, which no package registry serves.
package outlookbar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A column of category headers, each followed by its items as buttons, an image above a caption. One item
 * is selected at a time; the data is asked before every selection and told after it.
 */
public class OutlookBar extends Composite {
    private static final Logger logger = Logger.getLogger(OutlookBar.class);

    private OutlookData data;

    /** The button (image and caption) of each item, and the category each item belongs to. */
    private Map<Item, Composite> buttons = new HashMap<Item, Composite>();
    private Map<Item, Category> categoryOf = new HashMap<Item, Category>();

    /** Images loaded for the buttons; disposed with the bar. */
    private List<Image> images = new ArrayList<Image>();
    private Map<String, Image> loaded = new HashMap<String, Image>();

    private Item selectedItem;

    public OutlookBar(Composite parent) {
        super(parent, SWT.BORDER);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 2;
        setLayout(layout);
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                disposeImages();
            }
        });
    }

    /**
     * Builds a header per category and a button per item, then selects the first item.
     */
    public void setup(OutlookData outlookData) {
        this.data = outlookData;
        for (Control child : getChildren()) {
            child.dispose();
        }
        disposeImages();
        buttons.clear();
        categoryOf.clear();
        selectedItem = null;
        Item first = null;
        Category[] categories = data.getCategories();
        for (int i = 0; categories != null && i < categories.length; i++) {
            final Category category = categories[i];
            Button header = new Button(this, SWT.PUSH);
            header.setText(category.getCategoryName());
            header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            header.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (!data.vetoCategorySelection(category)) {
                        data.categorySelected(category);
                    }
                }
            });
            Item[] items = category.getCategoryItems();
            for (int j = 0; items != null && j < items.length; j++) {
                final Item item = items[j];
                if (first == null) {
                    first = item;
                }
                Composite button = new Composite(this, SWT.NONE);
                button.setLayout(new GridLayout(1, false));
                button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                Label image = new Label(button, SWT.CENTER);
                image.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                Label caption = new Label(button, SWT.CENTER);
                caption.setText(item.getCaption());
                caption.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                // The image, the caption and the space around them all take the click.
                Listener click = new Listener() {
                    public void handleEvent(Event e) {
                        setSelectedItem(item);
                    }
                };
                button.addListener(SWT.MouseUp, click);
                image.addListener(SWT.MouseUp, click);
                caption.addListener(SWT.MouseUp, click);
                buttons.put(item, button);
                categoryOf.put(item, category);
            }
        }
        layout(true);
        if (first != null) {
            setSelectedItem(first);
        }
    }

    /**
     * Selects item unless the data vetoes it, and then tells the data. The buttons always show
     * the item that is selected afterwards.
     */
    public void setSelectedItem(Item item) {
        Category category = categoryOf.get(item);
        if (data != null && category != null && !data.vetoItemSelection(category, item)) {
            selectedItem = item;
            showSelection();
            data.itemSelected(category, item);
        } else {
            showSelection();
        }
    }

    public Item getSelectedItem() {
        return selectedItem;
    }

    private void showSelection() {
        for (Map.Entry<Item, Composite> entry : buttons.entrySet()) {
            Item item = entry.getKey();
            Composite button = entry.getValue();
            if (button.isDisposed()) {
                continue;
            }
            boolean selected = item == selectedItem;
            Color background = getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND);
            Color foreground = getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND);
            button.setBackground(background);
            for (Control child : button.getChildren()) {
                child.setBackground(background);
                child.setForeground(foreground);
            }
            ((Label) button.getChildren()[0]).setImage(loadImage(selected ? item.getSelectedImageName() : item.getUnSelectedImageName()));
        }
    }

    /**
     * Loads an image from the classpath once per name; null if it is not there.
     */
    private Image loadImage(String name) {
        if (name == null) {
            return null;
        }
        if (loaded.containsKey(name)) {
            return loaded.get(name);
        }
        Image image = null;
        InputStream in = OutlookBar.class.getResourceAsStream(name);
        if (in != null) {
            try {
                image = new Image(getDisplay(), in);
                images.add(image);
            } catch (RuntimeException e) {
                logger.warn("Unable to load the image " + name, e);
            } finally {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    // nothing to do
                }
            }
        } else {
            logger.warn("No image at " + name);
        }
        loaded.put(name, image);
        return image;
    }

    private void disposeImages() {
        for (Image image : images) {
            image.dispose();
        }
        images.clear();
        loaded.clear();
    }
}
