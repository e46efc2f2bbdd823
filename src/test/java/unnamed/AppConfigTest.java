package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConfigTest
{
    /** Reads src/test/resources/script/defautConfig.properties, whose first lines end in CRLF. */
    @Test
    public void readsKeysOfTheConfigFile()
    {
        AppConfig.loadConfig();

        assertEquals("0000100000", AppConfig.getChannelNum());
        assertEquals("103", AppConfig.getVersion());
        assertEquals("http://127.0.0.1:8080/visit.action?from=exit", AppConfig.getExitNetChannel());
        assertEquals("", AppConfig.getGwChannel());
    }
}
