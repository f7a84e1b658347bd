/*
 * Checks the application's start-up IR probe against an Emitter registered as the "consumer_ir"
 * binder service through Robolectric's ShadowServiceManager. PhoneWithEmitter registers the
 * emitter before GarlelinRCApplication.onCreate runs, so the first test finds "irAvailable"
 * already stored and can send a frame through IrBackend and read back what Emitter recorded. The
 * second test runs the plain application, where PhoneWithEmitter never runs, and checks that the
 * probe ran but stored no availability. The static emitter is shared, so removeEmitter clears its
 * presence after every test.
 */
package com.garlelin.rcsamsung2015.sender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.hardware.IConsumerIrService;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.garlelin.rcsamsung2015.application.GarlelinRCApplication;
import com.garlelin.rcsamsung2015.sender.ir.IrBackend;
import com.garlelin.rcsamsung2015.sender.tools.IrDataCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * J14: the platform emitter (the "consumer_ir" system service) is found by the start-up probe and
 * transmits the frame; without it the probe stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IrBlasterTest.PhoneWithEmitter.class)
public class IrBlasterTest {

    /** The phone's IR service: while present, its emitter records what it transmits. */
    static class Emitter implements IConsumerIrService {
        /**
         * present is what hasIrEmitter reports; frequency and pattern hold the arguments of the
         * last transmit call, replaced on each call.
         */
        boolean present;
        int frequency;
        int[] pattern;

        public boolean hasIrEmitter() { return present; }
        /**
         * Keeps the array it is given, which assertArrayEquals later compares with the frame that
         * was sent.
         */
        public void transmit(String packageName, int carrierFrequency, int[] p) { frequency = carrierFrequency; pattern = p; }
        public int[] getCarrierFrequencies() { return new int[] {30000, 60000}; }
        public IBinder asBinder() { return null; }
    }

    /**
     * Static because Robolectric, not the test, creates PhoneWithEmitter; the shared instance is
     * how the test reaches what the application registered.
     */
    static final Emitter emitter = new Emitter();

    /** The app on a phone that has an emitter, there before the app starts. */
    public static class PhoneWithEmitter extends GarlelinRCApplication {
        @Override
        public void onCreate() {
            // Both steps come before super.onCreate so the service and its emitter are already
            // there when the application starts up.
            emitter.present = true;
            ShadowServiceManager.addBinderService("consumer_ir", IConsumerIrService.class, emitter);
            super.onCreate();
        }
    }

    @After
    public void removeEmitter() {
        // Resets presence so no later test sees an emitter it did not set up.
        emitter.present = false;
    }

    @Test
    public void probeFindsTheEmitterAndAFrameIsTransmitted() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The default false means a missing key fails the assertion as well as a stored false.
        assertTrue(prefs.getBoolean("irAvailable", false));

        int[] frame = {4500, 4500, 560, 1690, 560, 560};
        // The 38000 carrier and the frame must reach the emitter unchanged, which the two
        // assertions below check.
        IrBackend.create(RuntimeEnvironment.getApplication()).send(new IrDataCompat(38000, frame, 1), false);
        assertEquals(38000, emitter.frequency);
        assertArrayEquals(frame, emitter.pattern);
    }

    @Test
    @Config(application = GarlelinRCApplication.class)
    public void withoutEmitterTheProbeStoresNothing() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // irAvailabilityChecked being true proves the probe ran; irAvailable staying at its
        // default false shows it was not stored as true.
        assertTrue(prefs.getBoolean("irAvailabilityChecked", false));
        assertFalse(prefs.getBoolean("irAvailable", false));
    }
}
