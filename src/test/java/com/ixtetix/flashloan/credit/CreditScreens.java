package com.ixtetix.flashloan.credit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ixtetix.flashloan.AppLauncher;
import com.ixtetix.flashloan.AppStartTest;
import com.ixtetix.flashloan.R;
import com.ixtetix.flashloan.main.activity.MainActivity;
import com.ixtetix.flashloan.net.NetConstantParams;
import com.sensetime.idcard.IDCard;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.CreditApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the credit, personal data, settings and content tests share: a signed-in start, the screens' ways, waiting. */
final class CreditScreens {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private CreditScreens() {
    }

    /** The app started, a new user logged in by SMS code from the forum tab, back on the home screen. */
    static MainActivity main() throws Exception {
        return AppStartTest.loggedInMain("137" + String.format("%08d", NEXT.incrementAndGet() % 100000000));
    }

    static String uid() {
        return NetConstantParams.getUid(RuntimeEnvironment.getApplication());
    }

    /** The screen that from starts next, started as Android would. */
    static Activity open(Activity from) throws Exception {
        return AppLauncher.next(AppStartTest.waitForNext(from));
    }

    /** What from starts next (for screens of other areas or outside the app). */
    static Intent started(Activity from) {
        return shadowOf(AppStartTest.waitForNext(from)).getNextStartedActivity();
    }

    /** The credit assessment: the credit tab (home variant B) or the home's credit entry (variant A). */
    static Activity credit(MainActivity main) throws Exception {
        if ("B".equals(MainActivity.homeType)) {
            click(main, R.id.rl_credit);
            return main;
        }
        click(main, R.id.rl_loan);
        MainActivity.homeFragment.getView().findViewById(R.id.tv_tab_crdit).performClick();
        return open(main);
    }

    /** The authorisation centre, from the credit screen's upgrade button. */
    static Activity centre(Activity credit) throws Exception {
        click(credit, R.id.credit_button1);
        return open(credit);
    }

    /** The real-name form, from the authorisation centre. */
    static Activity realNameForm(Activity centre) throws Exception {
        click(centre, R.id.rl_real_name);
        return open(centre);
    }

    /** Loops the main thread, time passing, until the condition holds (network answers arrive meanwhile). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            AppLauncher.advance(20);
        }
        assertTrue("timed out", condition.call());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        AppLauncher.advance(100);
    }

    /** A valid resident ID number, new on each call (born 1990-01-01, female). */
    static String idCard() {
        String body = "11010519900101" + String.format("%03d", (NEXT.incrementAndGet() % 500) * 2);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Zhima credit authorised (agree) or refused by the user, as the auth SDK's pages end it. */
    static void zhima(String uid, boolean agree) throws Exception {
        String base = System.getProperty("flashloan.server") + "/auth";
        String answer = AppStartTest.http(base + "/zm/auth?appid=YOUR_APP_ID&uid=" + uid + "&ways=1&phone=13800138000", null);
        Matcher token = Pattern.compile("token=([0-9a-f-]+)").matcher(answer);
        assertTrue(answer, token.find());
        AppStartTest.http(base + "/zm/callback?token=" + token.group(1) + "&state=" + (agree ? 1 : 0), null);
    }

    /**
     * From the authorisation centre: both sides of the card scanned (the SenseTime results handed in), confirmed and
     * checked; the liveness screen the app then opens is passed behind the SenseTime licence check.
     */
    static void verifyRealName(Activity centre, String id) throws Exception {
        Activity form = realNameForm(centre);
        scan(form, R.id.iv_idcard_pos, new IDCard(IDCard.Side.FRONT, "张三", id, "女", "汉", "1990.01.01", "北京", null, null));
        scan(form, R.id.iv_idcard_neg, new IDCard(IDCard.Side.BACK, null, null, null, null, null, null, "北京市公安局", "长期"));
        click(form, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("com.sensetime.stlivenesslibrary.ui.LivenessNoteActivity", started(form).getComponent().getClassName());
        assertTrue(CreditApi.passLiveness(uid()));
    }

    /** Taps a side: the SenseTime scanner is started; its result (recognised side, rectified image) is handed back. */
    static void scan(Activity form, int side, IDCard card) throws Exception {
        click(form, side);
        Intent scanner = started(form);
        assertEquals("com.sensetime.idcard.IDCardActivity", scanner.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form).receiveResult(scanner, 1, new Intent()
                .putExtra("com.sensetime.card.scanResult", card)
                .putExtra("com.sensetime.card.rectifiedImage", png.toByteArray()));
        AppLauncher.advance(100);
    }
}
