/*
 * startServiceManually does nothing: it starts no service and returns at once.
 */
package com.calvoria.mobileaccess.service;

import java.io.IOException;

/**
 * The door side of background mode. Doors are opened by BackgroundBluetoothService's punches, which
 * BluetoothHelperService starts, and the door status comes with the client settings, so there is no
 * further service to start.
 */
public class DoorStatusHelperService {

    public void startServiceManually() throws IOException {
    }
}
