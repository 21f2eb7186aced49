/*
 * Keeps one menu entry as three ints widened from shorts; getId returns the action, getValue the
 * target group, and buildLabel the label's text from a StringTable.
 */
package common.cache;

/**
 * One menu row or soft key of a FrameSet group: the text id of its label, the action it runs and
 * the group it leads to. A label text id below 0 means the row has no label.
 */
public class MenuItem {
    public int textId;
    public int action;
    int target;

    public MenuItem(short textId, short action, short target) {
        this.textId = textId;
        this.action = action;
        this.target = target;
    }

    public int getId() {
        return this.action;
    }

    public int getValue() {
        return this.target;
    }

    public StringBuffer buildLabel(StringTable strings) {
        // A missing label comes back as null, not as an empty buffer.
        return this.textId < 0 ? null : strings.getString(this.textId);
    }
}
