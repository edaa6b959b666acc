package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.MailProxy;

public class StartTest extends MidletHarness {

    /** Job 1: the splash, then the config check, then the provider choice of a first start. */
    @Test
    public void firstStartShowsSplashThenProviderChoice() throws Exception {
        launch(false);
        assertEquals(2, state());
        skipSplash(16);
        assertTrue(MailMIDlet.controller.currentScreen instanceof ProviderScreen);
        assertEquals(MailProxy.PROVIDER_CODES.length, MailData.providers.length);
        assertEquals(MailProxy.PROVIDER_NAMES[0], ((ProviderScreen) MailMIDlet.controller.currentScreen).providerField.text);
    }
}
