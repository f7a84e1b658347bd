/*
 * Sends frames through the "irda" system service by calling its write_irsend method by reflection
 * with a comma-separated string; the repeat flag is not used.
 */
package com.garlelin.rcsamsung2015.sender.ir;

import android.content.Context;

import com.garlelin.rcsamsung2015.sender.tools.IrDataCompat;

import java.lang.reflect.Method;

public class IrdaBackend extends IrBackend {

    private Object irdaService;
    private Method writeMethod;

    public IrdaBackend(Context context) throws NoSuchMethodException {
        irdaService = context.getSystemService("irda");
        writeMethod = irdaService.getClass().getMethod("write_irsend", String.class);
        super.init();
    }

    @Override
    protected void sendFrame(IrDataCompat data, boolean repeat) {
        try {
            // Any reflection or service failure is swallowed, so a failed send is silent.
            writeMethod.invoke(irdaService, toIrdaString(data));
        } catch (Exception e) {
        }
    }

    /**
     * Writes the frequency, then the frame repeated getRepeatCount() times, with each value
     * followed by a comma. For 38000, frame {9000,4500} and count 2 this gives
     * "38000,9000,4500,9000,4500,"; count 0 gives "38000,".
     */
    private String toIrdaString(IrDataCompat data) {
        StringBuilder sb = new StringBuilder();
        sb.append(data.getFrequency()).append(",");
        for (int i = 0; i < data.getRepeatCount(); i++) {
            for (int value : data.getFrame()) {
                sb.append(value).append(",");
            }
        }
        return sb.toString();
    }
}
