package app.pairing;

import com.samsung.smartview.service.pairing.PairingResult;

/**
 * Receives pairing outcomes from PairingController, one code for each attempt.
 */
public interface PairingListener {
    void onResult(PairingResult code);
}
