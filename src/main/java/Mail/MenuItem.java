/*
 * Holds one menu entry: a numeric code, label and hint text, and an enabled flag.
 */
package Mail;

public final class MenuItem
{
  public int code;
  public String label;
  public String hint;
  public boolean enabled;

  public MenuItem(int code, String label, String hint, boolean enabled)
  {
    this.code = code;
    this.label = label;
    this.hint = hint;
    this.enabled = enabled;
  }

}
