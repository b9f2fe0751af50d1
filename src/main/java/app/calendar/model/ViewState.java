/*
 * Holds a view's checked, focused and hovered flags plus tag and hint text. A new instance has all
 * flags false and both strings empty rather than null.
 */
package app.calendar.model;

public class ViewState {
    public boolean checked;
    public boolean focused;
    public boolean hovered;
    public String tag;
    public String hint;

    public ViewState() {
        super();
        this.focused = false;
        this.hovered = false;
        this.tag = "";
        this.hint = "";
    }

    public boolean isChecked() {
        return this.checked;
    }
}
