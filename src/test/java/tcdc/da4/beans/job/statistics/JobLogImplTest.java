/*
 * Builds a job log with one set of statistics (12 files, 2048 KB and one IOException) and checks
 * the text JobLogImpl.transform renders from a Configuration. With the default configuration the
 * error message and source URI appear but no stack frames. After setIncludeExceptions(true), the
 * same log rendered again must hold this test's own frame.
 */
package tcdc.da4.beans.job.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;

import org.junit.Test;

import tcdc.da4.beans.job.JobImpl;
import tcdc.da4.server.Configuration;

/**
 * A job log rendered through /jobLog.vm.
 */
public class JobLogImplTest {

    @Test
    public void rendersJobStatisticsAndErrors() throws Exception {
        JobImpl job = new JobImpl();
        job.setJobName("Nightly documents");
        JobLogImpl log = new JobLogImpl(job);
        StatisticsImpl stats = new StatisticsImpl("/backup/docs");
        stats.setFiles(12);
        stats.increment();
        stats.incrementKBytes(2048);
        stats.addError(new URI("file:/docs/a.txt"), new URI("file:/backup/docs"), new IOException("disk full"));
        stats.stoppingNow();
        log.addStatisticsFor("/backup/docs", stats);

        Configuration config = new Configuration();
        String text = log.transform(config);
        assertTrue(text, text.contains("Nightly documents"));
        assertTrue(text, text.contains("Overall statistics"));
        assertTrue(text, text.contains("/backup/docs"));
        assertTrue(text, text.contains("Total number of files         : 12"));
        assertTrue(text, text.contains("java.io.IOException: disk full"));
        assertTrue(text, text.contains("file:/docs/a.txt"));
        // NamedList gives the statistics as label and value lines, and the KB total is checked in
        // that list rather than in the rendered text.
        assertTrue(NamedList.getListFor(stats).contains("Total data in k/b 2048"));
        // Text starting with "at tcdc.da4" comes only from a stack frame, so its absence shows
        // traces are left out by default.
        assertFalse(text, text.contains("at tcdc.da4"));

        config.setIncludeExceptions(true);
        text = log.transform(config);
        assertTrue(text, text.contains("at tcdc.da4.beans.job.statistics.JobLogImplTest"));
    }
}
