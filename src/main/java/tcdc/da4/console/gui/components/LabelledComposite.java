/*
 * Abstract base for panels showing an optional large heading above their content. Subclasses
 * construct it and then call initialize, which wraps a form-layout container in a fill layout,
 * pins the heading to the top and lets the control from createContents fill the rest. Heading
 * text, colours and spinning are forwarded to the heading label, which exists only when label text
 * was given.
 */
package tcdc.da4.console.gui.components;

import common.presentation.PresentationFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public abstract class LabelledComposite extends Composite implements Spinner {
	
	/**
	 * Set only by createHeadingLabel, and only when label text is non-null; the setters and
	 * spinner methods below rely on it being set.
	 */
	LargeLabel headingLabel;
	
	private String labelText;
	
	/**
	 * Creates a composite with a heading label showing the given text,
	 * or no heading if the text is null
	 */
	protected LabelledComposite(Composite parent, int style, String labelText) {
		super(parent, style);
		this.labelText = labelText;
	}
	
	/**
	 * Uses the presentation's large heading font size and also gives this outer composite the
	 * content background.
	 */
	protected void initialize() {
		initialize(PresentationFactory.getPresentation().getLargeHeadingFontSize());
		setBackground(getContentBackground());		
	}
	
	protected void initialize(int fontSize) {
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		setLayout(fillLayout);
		
		Composite content = createContainerWithFormLayout(this);
		
		Composite heading = createHeadingLabel(content, fontSize);
		
		if (heading != null) {
			FormData labelLayout = new FormData();
			labelLayout.left = new FormAttachment(0, 0);
			labelLayout.right = new FormAttachment(100, 0);		
			heading.setLayoutData(labelLayout);
		}
		
		content.setBackground(getContentBackground());
				
		// Subclass createContents overrides run here rather than during construction, after the
		// heading exists; a null result leaves the container holding only the heading.
		Control actualContent = createContents(content);
		
		if (actualContent != null) {
			FormData main = new FormData();
			// Without a heading, the content is attached to the container's top edge instead of
			// below the heading.
			if (heading != null)
				main.top = new FormAttachment(heading, 0);
			else
				main.top = new FormAttachment(0, 0);
			main.left = new FormAttachment(0, 0);
			main.right = new FormAttachment(100, 0);
			main.bottom = new FormAttachment(100, 0);
			actualContent.setLayoutData(main);
			actualContent.setBackground(getContentBackground());
		}	
	}
	
	protected Color getContentBackground() {
		// The presentation supplies an SWT system colour constant; Display.getCurrent() is null
		// off the UI thread, so this must be called on it.
		return Display.getCurrent().getSystemColor(PresentationFactory.getPresentation().getLabelledCompositeBackground());
	}
	
	public void setTextForeground(Color color) {
		headingLabel.setTextForeground(color);
	}
	
	public void setTextBackground(Color color) {
		headingLabel.setTextBackground(color);
	}
	
	public void setHeadingText(String heading) {
		headingLabel.setHeadingText(heading);
		// Passing true discards cached sizes so the label is measured again for the new text.
		headingLabel.layout(true);
	}
	
	private Composite createContainerWithFormLayout(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		FormLayout headingLayout = new FormLayout();
		headingLayout.marginHeight = 0;
		headingLayout.marginWidth = 0;
		container.setLayout(headingLayout);
		return container;
	}
	
	private Composite createHeadingLabel(Composite container, int fontSize) {
		if (labelText == null) {
			return null;
		}

		Composite headingLayoutComposite = new Composite(container, SWT.NONE);
		headingLayoutComposite.setLayout(new FormLayout());
		headingLabel = new LargeLabel(headingLayoutComposite, labelText, fontSize);
		FormData labelLayout = new FormData();
		labelLayout.left = new FormAttachment(0, 0);
		labelLayout.right = new FormAttachment(100, 0);
		labelLayout.top = new FormAttachment(0, 0);
		headingLabel.setLayoutData(labelLayout);
		return headingLayoutComposite;
	}
	
	/**
	 * Placeholder used when a subclass does not override it.
	 */
	protected Control createContents(Composite parent) {
		Label example = new Label(parent, SWT.NONE);
		example.setText("Put some content in here");
		return example;
	}
	
	public void startSpinning() {
		headingLabel.startSpinning();
	}
	
	public void stopSpinning() {
		headingLabel.stopSpinning();
	}
}
