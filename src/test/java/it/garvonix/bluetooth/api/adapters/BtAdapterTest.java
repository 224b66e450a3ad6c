package it.garvonix.bluetooth.api.adapters;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.garvonix.bluetooth.daemon.AdapterService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BtAdapterTest {
    private Application mApp;
    private AdapterService mService;
    private BtAdapter mAdapter;

    @Before
    public void connect() {
        mApp = RuntimeEnvironment.getApplication();
        mService = AdapterService.install(mApp);
        mService.setBluetoothStatus(1);
        BtAdapter.initializeConnection(mApp, adapter -> mAdapter = adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mAdapter);
    }

    @Test
    public void reportsBluetoothOn() throws Exception {
        assertFalse(mAdapter.isBluetoothOff());
    }
}
