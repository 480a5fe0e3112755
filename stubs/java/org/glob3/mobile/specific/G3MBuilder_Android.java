// Stand-in for glob3 mobile, which no registry serves: builds the globe widget.
package org.glob3.mobile.specific;

import android.content.Context;

public class G3MBuilder_Android {
    private final Context context;

    public G3MBuilder_Android(Context context) {
        this.context = context;
    }

    public G3MWidget_Android createWidget() {
        return new G3MWidget_Android(context);
    }
}
