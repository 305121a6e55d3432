/*
 * Asks the user for a server name or IP address in a JFace dialog. The text field starts with the
 * address given to the constructor, and every edit is written straight back to serverAddress,
 * which getServerAddress returns. When the dialog is cancelled the address is cleared to null, so
 * callers can tell a cancel from an entry left empty.
 */
package tcdc.da4.console.gui.components.connection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import tcdc.da4.console.gui.IconConstants;

public class ServerConnectionDialog extends Dialog implements ConnectionDialog{

    /** The target server address */
    private String serverAddress;
    
    /**
     * The default constructor
     * @param parentShell the parent shell
     * @param serverAddress the server address this dialog originated to connect to
     */
    public ServerConnectionDialog(Shell parentShell, String serverAddress){
        super(parentShell);
        this.serverAddress = serverAddress;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Connect to Server...");
    }
    
    public String getServerAddress(){
        return serverAddress;
    }
    
    /**
     * The label keeps default form data at the top left. The text field sits under the label, 5
     * pixels in from each side, with its bottom edge 100 pixels below the top of the content.
     */
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        
        Composite content = new Composite(area, SWT.NONE);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        FormLayout layout = new FormLayout();
        content.setLayout(layout);
        
        CLabel label = new CLabel(content, SWT.NONE);
        label.setText("Server Name (or IP Address)");
        label.setImage(IconConstants.getImage(IconConstants.COMPUTER_LARGE));
        Text text = constructTextField(content);

        FormData data = new FormData();
        label.setLayoutData(data);
        data = new FormData();
        data.left  = new FormAttachment(0, 5);
        data.top   = new FormAttachment(label, 0);
        data.bottom= new FormAttachment(0, 100);
        data.right = new FormAttachment(100, -5);
        text.setLayoutData(data);

        
        return area;
    }
    
    private Text constructTextField(Composite content) {
        final Text text = new Text(content, SWT.BORDER);
        // With no starting address the field is left empty.
        if(serverAddress != null)
            text.setText(serverAddress);
        
        text.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                // Keeps the field in step with serverAddress on every change, so the value after
                // OK is the last text typed.
                serverAddress = text.getText();
            }
        });
        
        return text;
    }

    /**
     * Opens the parent, clearing the server if the user cancels
     */
    public int open(){
        int returnValue = super.open();
        // An empty field on OK gives an empty string, while Cancel gives null.
        if(returnValue == CANCEL)
            serverAddress = null;
        
        return returnValue;
    }

}
