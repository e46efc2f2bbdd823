/*
 * Loads the shipped configuration file and checks that the channel number, version, gateway
 * channel and proxy address each come back as expected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppConfigTest
{
    /** Reads the shipped /script/defautConfig.properties, whose lines end in CRLF. */
    @Test
    public void readsKeysOfTheConfigFile()
    {
        AppConfig.loadConfig();

        assertEquals("0000100000", AppConfig.getChannelNum());
        assertEquals("103", AppConfig.getVersion());
        assertEquals("http://127.0.0.1:18080/", AppConfig.getGwChannel());
        // The proxy address is the gateway channel's host and port, with no scheme and no trailing
        // slash.
        assertEquals("127.0.0.1:18080", AppConfig.getProxyUrl());
    }
}
