package unnamed;

/**
 * The corps panel's state: manageOpen is set when the country screen opens the army manager from
 * the corps menu.
 */
public final class CorpPanel {
    static boolean manageOpen;
}
