package nothing;

/**
 * Abstract screen base that adds nothing of its own.
 */
public abstract class BaseView extends Screen {

}
