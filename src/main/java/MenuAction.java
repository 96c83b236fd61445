/**
 * Contract for a menu entry: a label string plus a callback run when the entry is chosen.
 */
public interface MenuAction {

	public String getLabel();

	public void onSelect();
}
