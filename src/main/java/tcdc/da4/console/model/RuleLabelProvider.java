/*
 * Labels rules and locations in JFace viewers as "(host) path", or by a named rule's name. Other
 * elements fall back to the LabelProvider default text.
 */
package tcdc.da4.console.model;

import java.net.URI;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.NamedRule;
import tcdc.da4.beans.rules.SingleDirectoryRule;
import tcdc.da4.util.Formatter;

public class RuleLabelProvider extends LabelProvider {
	@Override
	public Image getImage(Object element) {
		return super.getImage(element);
	}

	@Override
	public String getText(Object element) {
		if (element instanceof SingleDirectoryRule) {
			SingleDirectoryRule sdr = (SingleDirectoryRule) element;
			// A directory source is labelled by its directory URI.
			return getTextForURI(sdr.getDirectory());
		} else if (element instanceof NamedRule) {
			NamedRule namedRule = (NamedRule) element;
			return namedRule.getName();
		} else if (element instanceof URI) {
			return getTextForURI((URI) element);
		} else if (element instanceof MutableURI) {
			// MutableURI is turned into a URI so both kinds get the same label format.
			return getTextForURI(((MutableURI) element).toURI());
		} else {
			return super.getText(element);
		}
	}

	private String getTextForURI(URI element) {
		return "(" + element.getHost() + ") " + Formatter.formatPath(element.getPath());
	}


}
