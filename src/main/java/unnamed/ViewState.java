package unnamed;

/**
 * The scroll offset of the owned-city view, which the role panel sets when it opens its list of
 * cities.
 */
public final class ViewState {
    static int offsetX;
    static int offsetY;
}
