// Stand-in for glob3 mobile, which no registry serves: a plain view (no globe renderer) that
// keeps the camera position it is given.
package org.glob3.mobile.specific;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.glob3.mobile.generated.Geodetic3D;

public class G3MWidget_Android extends View {
    private Geodetic3D cameraPosition;

    public G3MWidget_Android(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(10, 20, 60));
    }

    public void setAnimatedCameraPosition(Geodetic3D position) {
        cameraPosition = position;
    }

    public Geodetic3D getCameraPosition() {
        return cameraPosition;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
