package app.pairing;

import com.samsung.smartview.service.pairing.PairingResult;

/**
 * Receives pairing outcomes from PairingController; one attempt can deliver several codes.
 */
public interface PairingListener {
    void onResult(PairingResult code);
}
