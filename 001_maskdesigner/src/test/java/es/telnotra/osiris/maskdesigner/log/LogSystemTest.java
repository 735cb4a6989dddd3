package es.telnotra.osiris.maskdesigner.log;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The log system the program configures and shows its messages through is the one singleton. */
public class LogSystemTest {

    @Test
    public void theConfiguredLogIsTheSingleton() {
        // Identity, not equality: the static field and the accessor must share one configuration.
        assertSame(LogSystem.log, LogSystem.getInstanceLogSystem());
    }
}
