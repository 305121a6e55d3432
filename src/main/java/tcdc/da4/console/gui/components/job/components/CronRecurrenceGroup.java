/*
 * Edits one field of a cron recurrence as an array of on/off flags, shown as items spread across
 * SWT multi-select lists in columns of getMaxPerColumn, with All and Selected radio buttons above
 * them. Subclasses choose the field by supplying the array read and write. updateFromModel pushes
 * a recurrence's flags into the list selections, while list clicks and the All radio change the
 * flags of the job being edited in the model, write them back and fire the model's editor
 * notification. The static performingUpdate flag stops these two directions from running inside
 * each other.
 */
package tcdc.da4.console.gui.components.job.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import tcdc.common.factory.FactoryException;
import tcdc.da4.beans.job.recurrence.CronRecurrence;
import tcdc.da4.console.model.JobEditingModel;
import tcdc.da4.factory.ObjectFactory;

public abstract class CronRecurrenceGroup extends Composite implements SelectionListener
{
    /**
     * Being static, the flag is shared by every group instance, so while one group updates, the
     * others also ignore list events and updateFromModel calls.
     */
    private static boolean performingUpdate = false;
    private static final Logger log = Logger.getLogger(CronRecurrenceGroup.class);
    
    private JobEditingModel model;
    private Button all;
    private Button selected;
    /**
     * One list per column in creation order; the list at position n starts at flag n times
     * getMaxPerColumn.
     */
    protected List<org.eclipse.swt.widgets.List> columnList = new ArrayList<org.eclipse.swt.widgets.List>();
    
    protected CronRecurrenceGroup(Composite parent, JobEditingModel model, String text)
    {
        super(parent, SWT.NONE);
        this.model = model;
        
        setLayout(new FillLayout());
        
        Group group = new Group(this, SWT.SHADOW_ETCHED_IN);
        group.setText(text);
        group.setLayout(new FillLayout());
        
        Composite container = new Composite(group, SWT.NONE);
        container.setLayout(new GridLayout(1, true));
        
        // Top half
        
        all = new Button(container, SWT.RADIO);
        all.setText("All");
        all.addSelectionListener(new SelectionAdapter()
       {
            public void widgetSelected(SelectionEvent e)
            {
                handleSelectAll(e);
            }
       });
        
        selected = new Button(container, SWT.RADIO);
        selected.setText("Selected");
        selected.addSelectionListener(new SelectionAdapter()
       {
            public void widgetSelected(SelectionEvent e)
            {
                handleSelectSelected(e);
            }
       });
        
        // Bottom half
        
        Composite content = new Composite(container, SWT.NONE);
        content.setLayout(new FillLayout());
        createColumns(content);
        content.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
    }
    
    protected void createColumns(Composite content)
    {
        CronRecurrence recurrence = null;
        try
        {
            // The new recurrence only gives the flag array length, so the lists are sized once
            // here; if the factory fails, no columns are made and later updates only set the
            // radios.
            recurrence = (CronRecurrence) new ObjectFactory().createRecurrence(8);
        }
        catch(FactoryException e)
        {
            log.error("Unable to create a recurrence", e);
            return;
        }
        
        boolean[] data = getModelAsBitArray(recurrence);
                
        // With 12 per column, a 31-entry array gives columns of 12, 12 and 7 items.
        for(int i = 0; i < data.length; i += getMaxPerColumn())
        {
            org.eclipse.swt.widgets.List column = new org.eclipse.swt.widgets.List(content, SWT.MULTI | SWT.BORDER);
            columnList.add(column);
            column.addSelectionListener(this);
            for(int q = 0; q < getMaxPerColumn() && q + i < data.length; q++)
            {
                column.add("" + getLabelForItemAtIndex(i + q));
            }
        }
    }
    
    protected String getLabelForItemAtIndex(int i)
    {
        return i + "";
    }
    
    protected int getMaxPerColumn()
    {
        return 12;
    }
    
    private void handleSelectAll(SelectionEvent e)
    {
        // Acts only when the radio becomes selected, ignoring its deselection event.
        if(all.getSelection())
        {
            all.setSelection(true);
            selected.setSelection(false);
            
            // A non-cron recurrence leaves the model unchanged; otherwise every flag is set and
            // written back, and the lists are refreshed without touching the radios.
            if(model.getJobBeingEdited().getRecurrence() instanceof CronRecurrence)
            {
                CronRecurrence recurrence = (CronRecurrence) model.getJobBeingEdited().getRecurrence();
                boolean[] data = getModelAsBitArray(recurrence);
                for(int i = 0; i < data.length; i++)
                {
                    data[i] = true;
                }
                setModelFromBitArray(recurrence, data);
                updateFromModel(recurrence, false);
                model.fireEditorNotification();
            }
        }
    }
    
    private void handleSelectSelected(SelectionEvent e)
    {
        // Choosing Selected only switches the radios; the flags stay as they are until the lists
        // change.
        if(selected.getSelection())
        {
            all.setSelection(false);
            selected.setSelection(true);
        }
    }
    
    public void updateFromModel(CronRecurrence recurrence)
    {
        updateFromModel(recurrence, true);
    }
    
    /**
     * Returns at once while another update runs. The radios show All only when every flag is set,
     * an empty array included; each list then gets the indices of the set flags within its own
     * slice.
     */
    private void updateFromModel(CronRecurrence recurrence, boolean setRadioBoxes)
    {
        if(performingUpdate)
            return;
        
        performingUpdate = true;
        try
        {
            boolean[] bitArray = getModelAsBitArray(recurrence);
            if(setRadioBoxes)
            {
                boolean allSelected = allSelected(bitArray);
                all.setSelection(allSelected);
                selected.setSelection(!allSelected);
            }
            for(int i = 0; i < columnList.size(); i++)
            {
                org.eclipse.swt.widgets.List list = columnList.get(i);
                int[] selectionIndicies = createIndiciesFrom(bitArray, i * getMaxPerColumn(), getMaxPerColumn());
                list.setSelection(selectionIndicies);
            }
        }
        finally
        {
            performingUpdate = false;
        }
    }
    
    private int[]createIndiciesFrom(boolean[] bitArray, int startWithinArray, int length)
    {
        // Counts first to size the result, then fills it; both passes stop at the array end for a
        // short last column. Example: start 12, length 12 and flags 13 and 15 set give [1, 3],
        // relative to the column.
        int selectionCount = 0;
        for(int i = 0; i < length && startWithinArray + i < bitArray.length; i++)
        {
            if(bitArray[i + startWithinArray])
                selectionCount++;
        }
        
        int[] indicies = new int[selectionCount];
        int indicieIndex = 0;
        for(int i = 0; i < length && startWithinArray + i < bitArray.length; i++)
        {
            if(bitArray[i + startWithinArray])
            {
                indicies[indicieIndex] = i;
                indicieIndex++;
            }
        }
                
        return indicies;
    }

    private boolean allSelected(boolean[] bitArray)
    {
        for(int i = 0; i < bitArray.length; i++)
        {
            if(!bitArray[i]) return false;
        }
        return true;
    }

    protected abstract boolean[] getModelAsBitArray(CronRecurrence recurrence);
    
    protected abstract void setModelFromBitArray(CronRecurrence recurrence, boolean[] data);
    
    // Returns the column list that holds the item at the given overall index
    protected org.eclipse.swt.widgets.List getListForIndex(int i)
    {
        // Index 25 with 12 per column leaves 1 after two subtractions, giving list 2.
        int listNumber = 0;
        while(i >= getMaxPerColumn())
        {
            i -= getMaxPerColumn();
            listNumber++;
        }
        return columnList.get(listNumber);
    }
    
    public void widgetDefaultSelected(SelectionEvent e)
    {
        //nothing to do here
    }

    public void widgetSelected(SelectionEvent e)
    {
        if(performingUpdate)
            return;
        
        performingUpdate = true;
        try
        {
            // Any source other than one of this group's column lists throws.
            int selectedColumn = columnList.indexOf(e.getSource());
            if(selectedColumn == -1)
                throw new RuntimeException("Weird! Clicked an object, but couldn't find that column in our list");
            
            org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) e.getSource();
            
            CronRecurrence recurrence = (CronRecurrence) model.getJobBeingEdited().getRecurrence();
            boolean[] data = getModelAsBitArray(recurrence);
            
            // Copies the column's whole selection into its slice, so item 3 of column 1 lands at
            // offset 15; other columns keep their model values.
            for(int i = 0; i < list.getItemCount(); i++)
            {
                boolean selected = list.isSelected(i);
                int dataOffset = selectedColumn * getMaxPerColumn() + i;
                data[dataOffset] = selected;
            }
            
            try
            {
                setModelFromBitArray(recurrence, data);
            }
            catch(IllegalArgumentException noneLeft)
            {
                // A field keeps at least one item, so the lists show the model again.
                performingUpdate = false;
                // The flag is cleared first because updateFromModel returns at once while it is
                // set; this call also resets the radios.
                updateFromModel(recurrence);
                return;
            }
            model.fireEditorNotification();
        }
        finally
        {
            performingUpdate = false;
        }
    }
}
