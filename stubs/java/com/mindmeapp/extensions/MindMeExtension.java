// Stand-in for the MindMe extension API, which no registry serves: the host binds and asks for
// an update through the binder; the extension's last published data is kept for the host.
package com.mindmeapp.extensions;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public abstract class MindMeExtension extends Service {
    private ExtensionData published;

    /** What the host holds once bound. */
    public class HostBinder extends Binder {
        public void requestUpdate(int reason) {
            onUpdateData(reason);
        }

        public ExtensionData getPublishedData() {
            return published;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new HostBinder();
    }

    protected abstract void onUpdateData(int reason);

    protected final void publishUpdate(ExtensionData data) {
        published = data;
        Log.d("weather", "mindme published " + (data == null ? null : data.statusToDisplay()));
    }
}
