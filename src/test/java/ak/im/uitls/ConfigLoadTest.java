package ak.im.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.db.KeyValueStorage;

import com.google.gson.Gson;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote configuration's load (AKCAppConfiguration.initConfig, NetCheckConfigLoader in the
 * background): the configuration cached by the last load is restored, and with the configuration
 * host out of reach it stays in force, is stored again, and the configuration counts as loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {

    @After
    public void tearDown() {
        AKCAppConfiguration.INSTANCE.getConfig().clear();
    }

    @Test
    public void cachedConfigurationIsRestoredWhenTheHostIsOutOfReach() throws Exception {
        KeyValueStorage.KV().putString("AKCAppConfiguration1",
                "{\"data\":{\"p\":{\"xping_timeout\":12000,\"conn_retries\":4},\"f\":{\"aliauth\":[\"s7\"]}}}");
        AKCAppConfiguration.INSTANCE.getConfig().clear();
        AKCAppConfiguration.INSTANCE.setConfiged(false);
        assertEquals(30000, AKCAppConfiguration.INSTANCE.xpingTimeout());

        AKCAppConfiguration.INSTANCE.initConfig();

        long deadline = System.currentTimeMillis() + 20000;
        while (!AKCAppConfiguration.INSTANCE.isConfiged() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(AKCAppConfiguration.INSTANCE.isConfiged());
        assertEquals(12000, AKCAppConfiguration.INSTANCE.xpingTimeout());
        assertEquals(4, AKCAppConfiguration.INSTANCE.connRetries());
        assertTrue(AKCAppConfiguration.INSTANCE.canLoginByOneKey("s1"));
        assertFalse(AKCAppConfiguration.INSTANCE.canLoginByOneKey("s7"));
        Map<?, ?> stored = new Gson().fromJson(KeyValueStorage.KV().getString("AKCAppConfiguration1", ""), Map.class);
        assertEquals(12000.0, ((Map<?, ?>) ((Map<?, ?>) stored.get("data")).get("p")).get("xping_timeout"));
    }
}
