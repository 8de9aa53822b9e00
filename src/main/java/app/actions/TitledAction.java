package app.actions;

import com.itextpdf.commons.actions.c_2;
import com.itextpdf.commons.actions.g_2;

/**
 * Unconfirmable wrapper around another event that carries a title and a description.
 */
public class TitledAction extends c_2 {

    /**
     * Creates a wrapper for the given event.
     *
     * @param origin the wrapped event
     */
    public TitledAction(g_2 origin, String title, String description) {
        super(origin, ConfirmationMode.UNCONFIRMABLE);
        this.title = title;
        this.description = description;
    }

    private final String description;
    private final String title;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
