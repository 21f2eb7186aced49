/*
 * Keeps menu items in a Vector with a selection index that wraps around, plus a Hashtable that
 * maps IntHolder keys to items. Each lookup reuses the single key holder: it sets the holder's
 * value and then calls get, so no key object is created per call. This works because IntHolder
 * equality compares values.
 */
package common.cache;

import java.util.Hashtable;
import java.util.Vector;

public class SelectableList
{
    public int rowCount;
    public int colCount;
    public int selected;
    public Vector items;
    public Hashtable indexById;
    public IntHolder key;

    public SelectableList()
    {
        // -1 means no selection. getSelectedId and getSelectedValue read elementAt(selected), so
        // selected must be a valid index whenever items is not empty.
        this.selected = -1;
        this.items = new Vector();
        this.indexById = new Hashtable();
        this.key = new IntHolder();
    }

    public int getCount()
    {
        return this.items.size();
    }

    protected StringBuffer getLabel(StringTable strings, int index)
    {
        return this.items.size() == 0 ? null : ((MenuItem)this.items.elementAt(index)).buildLabel(strings);
    }

    public void setSelected(int index)
    {
        if (this.selected != index)
        {
            this.selected = index;
        }
    }

    public int getSelected()
    {
        return this.selected;
    }

    /**
     * Returns the item's textId, while getIdOf returns getId(). Both return -1 when no item is
     * stored under that key.
     */
    protected int getItemId(int lookup)
    {
        this.key.setValue(lookup);
        MenuItem item = (MenuItem)this.indexById.get(this.key);
        return item == null ? -1 : item.textId;
    }

    protected int getSelectedId()
    {
        return this.items.size() == 0 ? -1 : ((MenuItem)this.items.elementAt(this.selected)).getId();
    }

    protected int getIdOf(int lookup)
    {
        this.key.setValue(lookup);
        MenuItem item = (MenuItem)this.indexById.get(this.key);
        return item == null ? -1 : item.getId();
    }

    protected int getSelectedValue()
    {
        return this.items.size() == 0 ? -1 : ((MenuItem)this.items.elementAt(this.selected)).getValue();
    }

    protected int getValueOf(int lookup)
    {
        this.key.setValue(lookup);
        MenuItem item = (MenuItem)this.indexById.get(this.key);
        return item == null ? -1 : item.getValue();
    }

    /**
     * Moves back one step and wraps from 0 to the last item. A starting value of -1 also wraps to
     * the last item.
     */
    protected void selectPrevious()
    {
        if (this.items.size() > 0)
        {
            --this.selected;

            if (this.selected < 0)
            {
                this.selected = this.items.size() - 1;
            }
        }

    }

    protected void selectNext()
    {
        if (this.items.size() > 0)
        {
            // Moves forward and wraps. With 3 items, 2 goes to 0, and -1 becomes 0.
            this.selected = (this.selected + 1) % this.items.size();
        }

    }
}
