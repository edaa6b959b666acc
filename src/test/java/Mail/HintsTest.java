package Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HintsTest extends MidletHarness {

    /** Job 18: hint 1 on the first visit to the accounts list, stored in "PP_PRID_Mail", dismissed, not shown again; hint 0 in the inbox. */
    @Test
    public void hintIsShownOnceDismissedByAKeyAndRemembered() throws Exception {
        launch(true);
        post("cn=&email=a@b.cd&login=a&password=pw&provider=1");
        post("me=&cId=" + proxy.accounts.get(0).id + "&to=a@b.cd&cc=&subject=s&message=m");
        skipSplash(11);
        Container list = MailMIDlet.controller.currentScreen;
        waitState(26);
        assertHint(1, 86);
        assertFalse(LicenseManager.isFlagClear(1));
        assertEquals(1 << 1, flagsStored());
        press(RIGHT);
        waitState(11);
        assertSame(list, MailMIDlet.controller.currentScreen);

        press(FIRE);      // the inbox: fetch the new mail, then its hint
        waitState(119);
        press(LEFT);
        waitState(42);
        waitState(26);
        assertHint(0, 85);
        assertEquals(1 << 1 | 1 << 0, flagsStored());
        press(RIGHT);
        waitState(42);

        menu(1);          // Accounts: the hint of the list is not shown again
        waitState(11);
        Thread.sleep(HintScreen.hintDelays[1] + 1000);
        assertEquals(11, state());
    }

    private static void assertHint(int variant, int stringId) {
        assertEquals(variant, MainCanvas.hintType);
        HintScreen hint = (HintScreen) MailMIDlet.controller.hintScreen;
        assertEquals(ResourceLoader.getString(stringId), ((TextItem) hint.buttonBar.children[0]).text);
    }

    /** The hint flag byte at the end of the "PP_PRID_Mail" record. */
    private static int flagsStored() {
        byte[] record = RecordStoreUtil.readRecord("PP_PRID_Mail");
        return record[record.length - 2];
    }
}
