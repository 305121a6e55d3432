package tcdc.da4.console.gui.components;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A progress indicator that is displayed whenever there is a need to tell when
 * a time consuming operation starts and likewise needs to tell the user when
 * the operation has ended.<br>
 * The spinner supports starting and stopping; when stopped the canvas is
 * painted with the background colour.
 * 
 * @see Spinner
 * @see Composite
 */
public class ProgressSpinner extends Composite implements Spinner, PaintListener, DisposeListener {
    // General control variables
    private ImageLoader loader;
    private Canvas canvas;
    private Image image;
    private GC gc;
    int index = 0;

    // Threading control variables
    private Thread thread;
    private boolean running = false;

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent composite that this control will appear.
     * @param style
     *            the style for this composite.
     */
    public ProgressSpinner(final Composite parent, final int style) {
        super(parent, style);

        setLayout(new FillLayout());

        loader = new ImageLoader();
        InputStream imageStream = this.getClass().getResourceAsStream("/images/gui/normal/progress-black.gif");
        try {
            loader.load(imageStream);
        } finally {
            try {
                imageStream.close();
            } catch (IOException ignored) {
            }
        }

        canvas = new Canvas(this, SWT.NONE);

        image = new Image(getShell().getDisplay(), loader.data[0]);
        // Set GC to parent's background
        gc = new GC(image);
        gc.setBackground(parent.getBackground());

        running = false;

        // Register ourselves as paint listener
        canvas.addPaintListener(this);
        addDisposeListener(this);
    }

    /**
     * Override the super class - so as to set the background.
     * 
     * @see org.eclipse.swt.widgets.Control#setBackground(org.eclipse.swt.graphics
     *      .Color)
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        // Set graphics content background.
        gc.setBackground(color);
    }

    public void paintControl(PaintEvent e) {
        // Paint spinner
        if (running) {
            e.gc.drawImage(image, 0, 0);
        } else {
            // Paint over the image.
            e.gc.setBackground(getBackground());
            e.gc.fillRectangle(canvas.getBounds());
        }
    }

    /**
     * Activate the spinner (if already active no change is done).
     */
    public void startSpinning() {
        if (running) {
            return;
        }
        running = true;

        thread = new Thread(new SpinRunner());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stop the spinner (regardless of if active or not).
     */
    public void stopSpinning() {
        running = false;
        thread = null;

        // Ensure canvas is redrawn before completing so as to get rid of
        // progress indicator.
        canvas.redraw();
    }

    /**
     * Runs when this spinner is disposed, also when only its parent or shell is - to ensure that
     * you stop counting
     */
    public void widgetDisposed(DisposeEvent e) {
        stopSpinning();

        loader = null;
        image.dispose();
        gc.dispose();
        image = null;
        gc = null;
    }

    /**
     * Search for first spinner in parent hierarchy and when found start
     * spinning.
     * 
     * @param view
     *            the view with a spinner that is to spin.
     */
    public static void begin(final Composite view) {
        // Start the spinning for the given view parent.
        Control thing = view;
        while (thing != null) {
            if (thing instanceof Spinner) {
                final Spinner spinner = (Spinner) thing;
                spinner.startSpinning();
                return;
            }
            thing = thing.getParent();
        }
    }

    /**
     * Search for first spinner in parent hierarchy and when found stop
     * spinning.
     * 
     * @param view
     *            the view with a spinner that is to stop spinning.
     */
    public static void end(final Composite view) {
        Control thing = view;
        while (thing != null) {
            if (thing instanceof Spinner) {
                final Spinner spinner = (Spinner) thing;
                spinner.stopSpinning();
                return;
            }
            thing = thing.getParent();
        }
    }

    // Local class
    /**
     * The runner that does the updating to the screen - moving the spinner to
     * the next frame.
     */
    class SpinRunner implements Runnable {

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // Consult the running field during each iteration
            while (running) {
                try {
                    Thread.sleep(60);
                    // Disposal meanwhile clears the loader: nothing is left to show.
                    final ImageLoader frames = loader;
                    if (frames == null) {
                        break;
                    }
                    index++;
                    if (index > frames.data.length - 1) {
                        index = 0;
                    }
                    // request repetitive loading in the UI thread
                    Display.getDefault().syncExec(new Runnable() {

                        public void run() {
                            // Disposed since this was sent: the gc is gone.
                            if (gc == null) {
                                return;
                            }
                            // Load the image and load the data into the gc
                            Display display = Display.getDefault();
                            ImageData data = loader.data[index];
                            Image image = new Image(display, data);
                            gc.fillRectangle(0, 0, data.width, data.height);
                            gc.drawImage(image, 0, 0);
                            image.dispose();
                            // impact the canvas with the image data
                            canvas.redraw();
                        }
                    });
                } catch (InterruptedException e) {
                    // no work to do.
                }
            }
        }
    }
}
