/*
 * Abstract Screen subclass that adds no members, so its subclasses get all their behaviour from
 * Screen.
 */
package nothing;

public abstract class ScreenBase extends Screen {

}
