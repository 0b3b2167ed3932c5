package gmin.app.reservations.hr.free;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Tracks the ringing-to-idle transition and records the caller's number while a call is in
 * progress.
 */
class CallStateListener extends PhoneStateListener {

    final CallReceiver receiver;

    CallStateListener(CallReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        switch (state)
        {
            case TelephonyManager.CALL_STATE_IDLE:
                // The number is cleared only after a ring. Idle after an outgoing call leaves it
                // alone.
                if (receiver.callState == TelephonyManager.CALL_STATE_RINGING) {
                    //Call is stopped
                    receiver.callState = TelephonyManager.CALL_STATE_IDLE;
                    receiver.setLastNumber("");
                }
                break;
            // Off-hook keeps callState at ringing, so an answered call's number stays available
            // until the call ends.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //A new call arrived and is ringing or waiting. In the latter case, another call is already active.
                receiver.callState = TelephonyManager.CALL_STATE_RINGING;
                receiver.setLastNumber(incomingNumber);
                break;
            default:
                break;
        }
    }
}
