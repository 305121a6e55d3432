/*
 * Shows a borderless window with a splash image, a status line and a progress bar, and listens for
 * startup progress. Each progress call sets the text, advances the bar by one and pumps UI events
 * for about 100 ms so the change is drawn. completed marks the window disposed and closes it,
 * which also frees the splash image.
 */
package tcdc.da4.console.gui.start;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Splash screen that shows the startup progress.
 */
public class SplashScreen extends ApplicationWindow implements ProgressListener {

	private Image splash;

	private Label progressMessage;

    private ProgressBar progressBar;
    
    /**
     * Set only by completed, so isDisposed reports true once completion was signalled, not after
     * other ways of closing.
     */
    private boolean disposed = false;
	
	public SplashScreen() {
		super(null);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite content = new Composite(parent,8);
		GridLayout layout = new GridLayout(1,true);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 2;
		content.setLayout(layout);
		
		CLabel image = new CLabel(content,SWT.NONE);
		// The image is built inside the try so the resource stream is closed after the Image has
		// read it.
		try (InputStream imageStream = getClass().getResourceAsStream("/images/splash/splash.png")) {
			splash = new Image(getShell().getDisplay(), imageStream);
		} catch (IOException e) {
			/* ignored: only closing the stream can fail here, and the image is already loaded */
		}
		image.setImage(splash);
		GridData imageData = new GridData(GridData.FILL_BOTH);
		image.setLayoutData(imageData);
		
		progressMessage = new Label(content,SWT.NONE);
		progressMessage.setText("Starting server...");
		progressMessage.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
		
		progressBar = new ProgressBar(content,SWT.NONE);
		progressBar.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
		progressMessage.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		progressBar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		image.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		content.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		getShell().setText("plan/b management console");
		return content;
	}
	
	@Override
	public int open() {
		// Set before super.open, since the shell is created with this style during open.
		setShellStyle(SWT.NONE); /* no titlebar & no minimize/maximize buttons */
		return super.open();
	}
	
	@Override
	public boolean close() {
		// An Image holds an operating-system resource that SWT does not free along with the
		// window, so it is disposed here.
		splash.dispose();
		return super.close();
	}
	
	public void setProgressMessage(String progressMessage) {
		// Must run on the UI thread: Display.getCurrent is null elsewhere, and the event loop
		// below needs it.
		long now = System.currentTimeMillis();
		Display display = Display.getCurrent();
		this.progressMessage.setText(progressMessage);
        progressBar.setSelection(progressBar.getSelection() + 1);
        /* keep the UI responsive for a short while so the message is visible */
        while (System.currentTimeMillis() - now < 100) {
            // When no event is waiting, sleeps 10 ms instead of spinning until the 100 ms have
            // passed.
            if(!display.readAndDispatch()) {
                try { Thread.sleep(10); } catch (InterruptedException e) {
                    /* ignored */
                }
            }
        }
	}
	
	public void resetProgress() {
		progressMessage.setText("");
		progressBar.setSelection(0);
	}

    public void progress(ProgressEvent event) {
        setProgressMessage(event.toString());
    }

    public void completed() {
        disposed = true;
        close();
    }
    /**
     * The progress bar exists only after createContents, so call this after open; with a maximum
     * of N, N progress calls fill the bar from 0.
     */
    public void setExpectedProgressMessages(final int expectedMessages) {
        progressBar.setMaximum(expectedMessages);
        progressBar.setMinimum(0);
    }

    public boolean isDisposed(){
        return disposed;
    }
}
