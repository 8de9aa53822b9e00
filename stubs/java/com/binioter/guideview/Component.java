// Stand-in for the GuideView library (com.binioter:guideview, not served by Maven Central): a
// piece of a guide overlay, placed beside the highlighted view.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
