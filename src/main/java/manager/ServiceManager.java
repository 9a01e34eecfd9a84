package manager;

import android.content.Context;
import android.content.Intent;

import com.calvoria.mobileaccess.service.BackgroundBluetoothService;

/**
 * The app's handle on BackgroundBluetoothService, one per process.
 */
public final class ServiceManager {
    public static ServiceManager instance;
    public final Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    public static synchronized ServiceManager get(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    public void stopBackgroundService() {
        context.stopService(new Intent(context, BackgroundBluetoothService.class));
    }
}
