package com.belrorio.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrorio.counter.dao.TemplateDAO;
import com.belrorio.counter.model.Template;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTemplatesActivityTest {

    private TemplateDAO dao;
    private ActivityController<ListTemplatesActivity> controller;
    private ListTemplatesActivity activity;

    @Before
    public void setUp() {
        dao = new TemplateDAO(RuntimeEnvironment.getApplication());
        dao.createTemplate("Push-ups", "daily", "red", 0, 0, 0, 0, 5, 0, 10, 0, "");
        dao.createTemplate("Coffee", "", "blue", 0, 0, 0, 0, 1, 0, 0, 1, "");
        dao.createTemplate("Books", "", "green", 0, 0, 0, 0, 1, 0, 0, 2, "");
    }

    @After
    public void tearDown() {
        dao.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickPositive() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the text into the dialog's own field and confirms it. */
    static void enterAmount(String amount) {
        ViewGroup custom = latestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(amount);
        clickPositive();
    }

    private void start() {
        controller = Robolectric.buildActivity(ListTemplatesActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private View row(int position, int viewId) {
        ListView list = activity.findViewById(R.id.lTemplates);
        return list.getChildAt(position).findViewById(viewId);
    }

    private void tap(int position, int viewId) {
        row(position, viewId).performClick();
        idle();
    }

    private void longPress(int position, int viewId) {
        row(position, viewId).performLongClick();
        idle();
    }

    /** Long-presses a row and picks "move" (0) or "select" (1) from its options. */
    private void pickOption(int position, int option) {
        longPress(position, R.id.vItem);
        latestDialog().getListView().performItemClick(null, option, option);
        idle();
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Template template : dao.getAllTemplates()) {
            names.add(template.getName());
        }
        return names;
    }

    @Test
    public void launcherStartsAndListsStoredTemplatesInOrder() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrorio.counter");
        assertEquals(ListTemplatesActivity.class.getName(), launch.getComponent().getClassName());
        start();
        ListView list = activity.findViewById(R.id.lTemplates);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Push-ups", ((TextView) row(0, R.id.tName)).getText().toString());
        assertEquals("10", ((TextView) row(0, R.id.tValue)).getText().toString());
    }

    @Test
    public void addMenuOpensTheFormAtTheEndOfTheList() {
        start();
        shadowOf(activity).clickMenuItem(R.id.addTemplate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("extra_list_size", -1));
        assertEquals(3L, intent.getLongExtra("extra_list_index", -1));
    }

    @Test
    public void plusAndMinusStepTheStoredValueByTheIncrement() {
        start();
        tap(0, R.id.bPlus);
        assertEquals(15, dao.getAllTemplates().get(0).getValue());
        assertEquals("15", ((TextView) row(0, R.id.tValue)).getText().toString());
        tap(0, R.id.bMinus);
        tap(0, R.id.bMinus);
        Template stored = dao.getAllTemplates().get(0);
        assertEquals(5, stored.getValue());
        assertFalse(stored.getTimestamp() == 0);
    }

    @Test
    public void longPressAddsAndSubtractsAnAmount() {
        start();
        longPress(1, R.id.bPlus);
        enterAmount("40");
        longPress(1, R.id.bMinus);
        enterAmount("2");
        assertEquals(38, dao.getAllTemplates().get(1).getValue());
        longPress(1, R.id.bPlus);
        enterAmount("0");
        assertEquals(38, dao.getAllTemplates().get(1).getValue());
    }

    @Test
    public void stepPastIntegerMaxKeepsTheValue() {
        start();
        longPress(1, R.id.bPlus);
        enterAmount("999999999");
        longPress(1, R.id.bPlus);
        enterAmount("999999999");
        longPress(1, R.id.bPlus);
        enterAmount("999999999");
        assertEquals(1999999998, dao.getAllTemplates().get(1).getValue());
    }

    @Test
    public void rowTapOpensThePreviewAndTheListShowsItsChange() {
        start();
        tap(2, R.id.vItem);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Books", ((Template) intent.getSerializableExtra("template")).getName());
        assertEquals(3, intent.getIntExtra("extra_list_size", -1));
        assertEquals(2L, intent.getLongExtra("extra_list_index", -1));

        controller.pause();
        TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.bPlus).performClick();
        preview.finish();
        controller.resume();
        idle();
        assertEquals("1", ((TextView) row(2, R.id.tValue)).getText().toString());
    }

    @Test
    public void moveReordersTheStoredPositions() {
        start();
        pickOption(0, 0);
        tap(2, R.id.bMinus);
        assertEquals(List.of("Coffee", "Books", "Push-ups"), storedNames());
        assertFalse(ListTemplatesActivity.sortingContext);
        assertNull(ListTemplatesActivity.templateToMove);
        controller.pause().stop().destroy();
        start();
        assertEquals("Push-ups", ((TextView) row(2, R.id.tName)).getText().toString());
    }

    @Test
    public void selectTwoAndDeleteRemovesJustThose() {
        start();
        pickOption(0, 1);
        tap(2, R.id.vItem);
        shadowOf(activity).clickMenuItem(R.id.deleteTemplates);
        clickPositive();
        assertEquals(List.of("Coffee"), storedNames());
        assertFalse(ListTemplatesActivity.selectionContext);
    }

    @Test
    public void backLeavesSelectionWithoutDeleting() {
        start();
        pickOption(1, 1);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(ListTemplatesActivity.selectionContext);
        assertFalse(activity.isFinishing());
        tap(1, R.id.bPlus);
        assertEquals(1, dao.getAllTemplates().get(1).getValue());
    }

    private void pickDocument(int menuItem, Uri uri) {
        shadowOf(activity).clickMenuItem(menuItem);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        idle();
    }

    @Test
    public void backupThenRestoreBringsTheTemplatesBack() throws Exception {
        start();
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.db");
        pickDocument(R.id.backupTemplates, Uri.fromFile(backup));
        assertEquals(activity.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());

        dao.deleteAllTemplates();
        dao.createTemplate("Later", "", "blue", 0, 0, 0, 0, 1, 0, 0, 0, "");
        pickDocument(R.id.restoreTemplates, Uri.fromFile(backup));
        assertEquals(activity.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        ListView list = activity.findViewById(R.id.lTemplates);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Books", ((TextView) row(2, R.id.tName)).getText().toString());
    }

    @Test
    public void restoreOfAnotherFileIsRefused() throws Exception {
        start();
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write("not a database".getBytes());
        }
        pickDocument(R.id.restoreTemplates, Uri.fromFile(other));
        assertEquals(activity.getString(R.string.invalid_database), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Push-ups", "Coffee", "Books"), storedNames());
    }
}
