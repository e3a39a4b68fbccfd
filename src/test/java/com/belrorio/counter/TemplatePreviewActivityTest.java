/*
 * Drives the template preview screen under Robolectric against a real TemplateDAO. setUp stores
 * one template, and each test reaches the preview through open(), which taps the first row of the
 * template list and starts the preview with the intent the list fired. Tests then act through
 * buttons, volume keys, amount dialogs and menu items. They check both the stored row, read back
 * by stored(), and the text on screen. Dialog input and confirmation go through helpers shared
 * with ListTemplatesActivityTest.
 */
package com.belrorio.counter;

import static com.belrorio.counter.ListTemplatesActivityTest.clickPositive;
import static com.belrorio.counter.ListTemplatesActivityTest.enterAmount;
import static com.belrorio.counter.ListTemplatesActivityTest.idle;
import static com.belrorio.counter.ListTemplatesActivityTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrorio.counter.dao.TemplateDAO;
import com.belrorio.counter.model.Template;
import com.belrorio.counter.util.CounterHelper;
import com.belrorio.counter.util.Globals;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewActivityTest {

    private TemplateDAO dao;
    private TemplatePreviewActivity preview;

    @Before
    public void setUp() {
        dao = new TemplateDAO(RuntimeEnvironment.getApplication());
        // This is the only template in the store, so stored() and the first list row both refer to
        // it. The tests treat 10 as its value and start value and 3 as its step: one plus gives
        // 13, and reset returns 10.
        dao.createTemplate("Laps", "pool", "red", 0, 0, 0, 0, 3, 0, 10, 0, "");
    }

    @After
    public void tearDown() {
        dao.close();
    }

    /** Opens the preview the way the list's row tap does. */
    private void open() {
        ListTemplatesActivity list = Robolectric.buildActivity(ListTemplatesActivity.class).setup().get();
        idle();
        android.widget.ListView rows = list.findViewById(R.id.lTemplates);
        rows.getChildAt(0).findViewById(R.id.vItem).performClick();
        idle();
        // The preview is built from the intent the list actually started, so it opens with the
        // same extras a real row tap sends.
        preview = Robolectric.buildActivity(TemplatePreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
    }

    private Template stored() {
        return dao.getAllTemplates().get(0);
    }

    private String shown(int viewId) {
        return ((TextView) preview.findViewById(viewId)).getText().toString();
    }

    /**
     * When yes is true, the dialog is confirmed through the shared positive-button helper.
     * Otherwise its neutral button is pressed, which the tests use as the decline path and expect
     * to leave the store unchanged.
     */
    private void menu(int itemId, boolean yes) {
        shadowOf(preview).clickMenuItem(itemId);
        if (yes) {
            clickPositive();
        } else {
            latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
        }
    }

    @Test
    public void showsTheTemplateWithoutADateBeforeTheFirstChange() {
        open();
        assertEquals("Laps", shown(R.id.tName));
        assertEquals("pool", shown(R.id.tDescription));
        assertEquals("10", shown(R.id.tValue));
        assertEquals(preview.getColor(R.color.red_500), ((TextView) preview.findViewById(R.id.tValue)).getCurrentTextColor());
        // The date row stays hidden until the value has changed once;
        // buttonsAndVolumeKeysStepTheValue expects it visible afterwards.
        assertEquals(View.GONE, preview.findViewById(R.id.tDate).getVisibility());
    }

    @Test
    public void buttonsAndVolumeKeysStepTheValue() {
        open();
        preview.findViewById(R.id.bPlus).performClick();
        preview.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        preview.findViewById(R.id.bMinus).performClick();
        preview.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        preview.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        // Trace: 10 + 3 (plus) + 3 (volume up) - 3 (minus) - 3 - 3 (volume down twice) = 7.
        assertEquals(7, stored().getValue());
        assertEquals("7", shown(R.id.tValue));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tDate).getVisibility());
        assertTrue(ListTemplatesActivity.dataChanged);

        // This preview is built with no intent, so no template is attached. Volume up is still
        // reported as handled, but neither it, minus nor reset changes the stored value, which
        // stays 7.
        TemplatePreviewActivity withoutExtras = Robolectric.buildActivity(TemplatePreviewActivity.class).setup().get();
        assertTrue(withoutExtras.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        withoutExtras.findViewById(R.id.bMinus).performClick();
        shadowOf(withoutExtras).clickMenuItem(R.id.resetTemplate);
        assertEquals(7, stored().getValue());
    }

    @Test
    public void tapOnTheValueSetsItAndRefusesOutOfRange() {
        open();
        preview.findViewById(R.id.lValue).performClick();
        enterAmount("-42");
        assertEquals(-42, stored().getValue());

        preview.findViewById(R.id.lValue).performClick();
        // 3000000000 is above the int maximum of 2147483647, so it is refused with a toast and the
        // value stays -42.
        enterAmount("3000000000");
        assertEquals(preview.getString(R.string.value_out_of_range), ShadowToast.getTextOfLatestToast());
        assertEquals(-42, stored().getValue());
    }

    @Test
    public void longPressAddsAndSubtractsAnAmount() {
        open();
        preview.findViewById(R.id.bPlus).performLongClick();
        enterAmount("25");
        preview.findViewById(R.id.bMinus).performLongClick();
        enterAmount("5");
        // 10 + 25 - 5 = 30, so a long press applies the typed amount and no step of 3.
        assertEquals(30, stored().getValue());
        assertEquals("30", shown(R.id.tValue));
    }

    @Test
    public void resetAfterCountingGoesBackToTheStartValue() {
        open();
        preview.findViewById(R.id.bPlus).performClick();
        // Plus takes the value to 13. Declining the reset keeps 13, and confirming returns it to
        // the start value 10.
        menu(R.id.resetTemplate, false);
        assertEquals(13, stored().getValue());
        menu(R.id.resetTemplate, true);
        assertEquals(10, stored().getValue());
        assertEquals("10", shown(R.id.tValue));
    }

    @Test
    public void setToZeroClearsValueAndStart() {
        open();
        menu(R.id.setTemplateToZero, true);
        assertEquals(0, stored().getValue());
        // Unlike reset, this also sets the start value to 0.
        assertEquals(0, stored().getStartValue());
        assertEquals("0", shown(R.id.tValue));
    }

    @Test
    public void deleteRemovesTheTemplateAndCloses() {
        open();
        // Declining keeps the single row; confirming removes it and finishes the activity.
        menu(R.id.deleteTemplate, false);
        assertEquals(1, dao.getAllTemplates().size());
        menu(R.id.deleteTemplate, true);
        assertTrue(dao.getAllTemplates().isEmpty());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void shareSendsTheSummary() {
        open();
        preview.findViewById(R.id.bPlus).performClick();
        shadowOf(preview).clickMenuItem(R.id.shareTemplate);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Template template = stored();
        // The shared text must match CounterHelper's summary for value 13 and the template's
        // stored timestamp, so the summary reflects the state after the plus.
        assertEquals(CounterHelper.getSummary(template, 13, template.getTimestamp()), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerIsLoadedOnlyForUsersWhoAreNotPremium() {
        open();
        FrameLayout container = preview.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        AdView banner = (AdView) container.getChildAt(0);
        // A non-zero minimum height shows that loadAd ran, since the stub AdView sets it only
        // there.
        assertNotEquals(0, banner.getMinimumHeight());

        // Marks the user premium and opens a fresh preview, which must then hide the container and
        // hold no AdView.
        Globals.savePreferences("com.belrorio.counter.inapp.premium", true, "inapp", RuntimeEnvironment.getApplication());
        open();
        container = preview.findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, container.getVisibility());
        assertNull(container.getChildAt(0));
    }
}
