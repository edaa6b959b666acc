package Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import org.junit.Test;

import stubs.MailProxy;

public class ComposeTest extends MidletHarness {

    /** Job 14: a mail typed through the prompt is delivered, an empty one gets notice 151, recent addresses fill the picker. */
    @Test
    public void composedMailIsDeliveredAndItsAddressesRanked() throws Exception {
        launch(false);
        post("cn=&email=a@b.cd&login=a&password=pw&provider=1");
        skipSplash(11);
        press(FIRE);
        waitState(42);
        menu(0);
        waitState(20);
        ComposeMailScreen compose = (ComposeMailScreen) MailMIDlet.controller.currentScreen;
        press(FIRE);                      // the centre key opens the prompt on To
        assertNotNull(compose.promptPanel);
        type("a@b.cd");
        press(LEFT);                      // written back to To
        assertEquals("a@b.cd", compose.toField.text);
        press(DOWN, 50);                  // a digit key opens the prompt on Cc, and is not typed
        assertEquals("", compose.promptField.text);
        type("x@y");
        press(LEFT, DOWN);
        type("hi");                       // Subject and body are typed in place
        press(DOWN);
        type("y+o");                     // a '+' reaches the proxy as typed
        press(LEFT);
        waitState(117);
        waitState(42);
        MailProxy.Mail got = proxy.accounts.get(0).inbox.get(0);
        assertEquals("a@b.cd", got.from);
        assertEquals("a@b.cd", got.to);
        assertEquals("x@y", got.cc);
        assertEquals("hi", got.subject);
        assertEquals("y+o", got.body);
        assertEquals(0, MailData.accounts[0].outboxCount());
        assertArrayEquals(new String[] {"a@b.cd", "x@y"}, AddressBook.getRankedAddresses());

        menu(0);
        waitState(20);
        press(LEFT);                      // no To, no Cc
        waitState(151);
        assertEquals(ResourceLoader.getString(108), dialogText());
        waitState(20);
        assertEquals(1, proxy.accounts.get(0).inbox.size());

        compose = (ComposeMailScreen) MailMIDlet.controller.currentScreen;
        press(FIRE);
        assertEquals(ResourceLoader.getString(57), ((TextItem) compose.promptPanel.children[3]).text);
        press(FIRE);                      // the picker, most used first
        assertArrayEquals(new String[] {"a@b.cd", "x@y"}, compose.optionList.items);
        press(DOWN, FIRE, LEFT);          // tick x@y, back to the prompt
        assertEquals("x@y", compose.promptField.text);
        press(LEFT, LEFT);
        waitState(117);
        waitState(42);
        assertArrayEquals(new String[] {"x@y", "a@b.cd"}, AddressBook.getRankedAddresses());
    }

}
