/*
 * Checks two behaviours. A BasicThreadingImplementation subclass whose loop polls isRunning()
 * stops counting after stop() and counts again after a second start().
 * StreamCopier.copyStreamToStream copies nothing when handed a set Flag and the whole stream when
 * handed a clear one. Both copies write into one buffer, so its final size shows that only the
 * second copy added bytes.
 */
package tcdc.common.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import tcdc.common.beans.StreamCopier;
import tcdc.da4.beans.Flag;

/**
 * A service's loop ends on stop and runs again on a restart; a copy stops once its flag is set.
 */
public class BasicThreadingImplementationTest {

    /**
     * Counts passes of the loop; loops is volatile so the test thread sees increments made by the
     * thread that runs run().
     */
    static class Counter extends BasicThreadingImplementation {
        volatile int loops;

        public void run() {
            while (isRunning()) {
                loops++;
                try {
                    // An InterruptedException is swallowed, so the loop ends only when isRunning()
                    // turns false.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // recheck isRunning()
                }
            }
        }
    }

    @Test
    public void stopEndsTheLoopAndStartRunsItAgain() throws Exception {
        Counter counter = new Counter();
        counter.start();
        Thread.sleep(100);
        assertTrue(counter.isServiceRunning());
        counter.stop();
        assertFalse(counter.isServiceRunning());
        // If the loop still ran after stop(), 100 ms at about 10 ms a pass would add roughly ten
        // to this snapshot.
        int loops = counter.loops;
        Thread.sleep(100);
        assertEquals(loops, counter.loops);
        counter.start();
        // a loaded machine may not run the new thread at once
        long end = System.currentTimeMillis() + 10000;
        while (counter.loops == loops && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(counter.loops > loops);
        counter.stop();
    }

    @Test
    public void copyStopsOnceTheFlagIsSet() throws Exception {
        byte[] data = new byte[200 * 1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A Flag built with true must give 0, with nothing written to out; the second copy must
        // report and write all 200 KiB.
        assertEquals(0, new StreamCopier(new ByteArrayInputStream(data), out).copyStreamToStream(new Flag(true)));
        assertEquals(data.length, new StreamCopier(new ByteArrayInputStream(data), out).copyStreamToStream(new Flag(false)));
        assertEquals(data.length, out.size());
    }
}
