/*
 * One process-wide atomic flag, initially true, held as an implicitly static constant.
 */
package app.pairing;

import java.util.concurrent.atomic.AtomicBoolean;

public interface RunFlags {
    AtomicBoolean enabled = new AtomicBoolean(true);
}
