package app.actions;

import com.itextpdf.commons.actions.AbstractITextConfirmationEvent;
import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.actions.EventConfirmationType;

/**
 * Unconfirmable wrapper around another event that carries a title and a description.
 */
public class TitledAction extends AbstractITextConfirmationEvent {

    /**
     * Creates a wrapper for the given event.
     *
     * @param origin the wrapped event
     */
    public TitledAction(AbstractProductProcessITextEvent origin, String title, String description) {
        super(origin, EventConfirmationType.UNCONFIRMABLE);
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
