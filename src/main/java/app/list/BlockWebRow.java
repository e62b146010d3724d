/*
 * One web-block row: type code, label and switch state.
 */
package app.list;

public class BlockWebRow {

    public int type;

    public String text;

    public boolean checked = false;
}
