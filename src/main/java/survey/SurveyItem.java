package survey;

import java.io.Serializable;

public class SurveyItem implements Serializable {

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }
}
