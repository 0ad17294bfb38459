/*
 * Keeps the device's latest signal strength as a string in one shared tracker. start builds the
 * instance once and spawns a thread that prepares a Looper, registers a signal-strength
 * PhoneStateListener, then loops so callbacks run on that thread. Each callback overwrites state,
 * which getState returns; if registration throws, state gets a second fixed code instead. stop
 * unregisters the listener.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class PhoneStateTracker
{
    private static volatile PhoneStateTracker instance = null;
    private volatile PhoneStateListener listener = null;
    /**
     * Volatile because the listener thread writes it while other threads read it; it holds this
     * initial code until the first callback arrives.
     */
    volatile  String    state    = "e106";

    public PhoneStateTracker() {
    }

    public final void stop(Context context) {
        listen(context, PhoneStateListener.LISTEN_NONE);
    }

    @SuppressWarnings("deprecation")
    private void listen(Context context, int listenMode) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, listenMode);
    }

    // Registers a signal strength listener; called on a thread that has a Looper.
    private void startListening(Context context) {
        listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // Stores the string form of the reported SignalStrength.
                state = String.valueOf(signalStrength);
            }
        };
        listen(context, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static synchronized void start(final Context context) {
    	// Together with synchronized, this check means only the first start call creates the
    	// tracker and its thread; later calls do nothing.
    	if(instance == null) {
            instance = new PhoneStateTracker();
            // The listener needs a Looper, so it is registered on its own thread.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    Looper.prepare();
                    try
                    {
                        getInstance().startListening(context);
                    }
                    catch(Throwable e)
                    {
                        getInstance().state = "e107";
                    }
                    // Blocks for the life of the thread so listener callbacks keep being
                    // delivered.
                    Looper.loop();
                }
            }).start();
    	}    		
    }
    public static PhoneStateTracker getInstance(){
    	return instance;
    }

    public final String getState() {
        return state;
    }

}
