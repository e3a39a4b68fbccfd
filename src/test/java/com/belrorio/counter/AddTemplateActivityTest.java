package com.belrorio.counter;

import static com.belrorio.counter.ListTemplatesActivityTest.idle;
import static com.belrorio.counter.ListTemplatesActivityTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AddTemplateActivityTest {

    private TemplateDAO dao;
    private AddTemplateActivity form;

    @Before
    public void setUp() {
        dao = new TemplateDAO(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        dao.close();
    }

    private void openForm(Intent intent) {
        form = Robolectric.buildActivity(AddTemplateActivity.class, intent).setup().get();
    }

    private void type(int fieldId, String text) {
        ((EditText) form.findViewById(fieldId)).setText(text);
    }

    /** Opens the form for the template stored as the first row, the way the preview's edit does. */
    private void openFormFromPreview() {
        Intent previewIntent = new Intent(RuntimeEnvironment.getApplication(), TemplatePreviewActivity.class);
        previewIntent.putExtra("template", dao.getAllTemplates().get(0));
        TemplatePreviewActivity preview = Robolectric.buildActivity(TemplatePreviewActivity.class, previewIntent).setup().get();
        shadowOf(preview).clickMenuItem(R.id.editTemplate);
        openForm(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void addingFromTheListStoresTheTemplateAndShowsItThere() {
        dao.createTemplate("Coffee", "", "blue", 0, 0, 0, 0, 1, 0, 0, 0, "");
        ActivityController<ListTemplatesActivity> list = Robolectric.buildActivity(ListTemplatesActivity.class).setup();
        shadowOf(list.get()).clickMenuItem(R.id.addTemplate);
        openForm(shadowOf(list.get()).getNextStartedActivity());

        type(R.id.eName, "Laps");
        type(R.id.eDescription, "pool");
        type(R.id.eMinValue, "-5");
        type(R.id.eMaxValue, "100");
        type(R.id.eIncrementValue, "2");
        type(R.id.eStartValue, "3");
        ((ViewGroup) ((ViewGroup) form.findViewById(R.id.hColors)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(form).clickMenuItem(R.id.saveTemplate);

        Template stored = dao.getAllTemplates().get(1);
        assertEquals("Laps", stored.getName());
        assertEquals("pool", stored.getDescription());
        assertEquals("red", stored.getColor());
        assertEquals(-5, stored.getMinValue());
        assertEquals(100, stored.getMaxValue());
        assertEquals(2, stored.getIncrementValue());
        assertEquals(3, stored.getValue());
        assertEquals(1L, stored.getIndex());
        assertTrue(form.isFinishing());

        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(ListTemplatesActivity.class.getName(), back.getComponent().getClassName());
        list.newIntent(back);
        idle();
        ListView listView = list.get().findViewById(R.id.lTemplates);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Laps", ((TextView) listView.getChildAt(1).findViewById(R.id.tName)).getText().toString());
    }

    @Test
    public void emptyNameIsRefusedWithItsToast() {
        openForm(new Intent());
        type(R.id.eDescription, "no name");
        shadowOf(form).clickMenuItem(R.id.saveTemplate);
        assertEquals(form.getString(R.string.empty_fields_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getAllTemplates().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void outOfRangeNumberMarksTheField() {
        openForm(new Intent());
        type(R.id.eName, "Big");
        type(R.id.eMaxValue, "3000000000");
        shadowOf(form).clickMenuItem(R.id.saveTemplate);
        EditText max = form.findViewById(R.id.eMaxValue);
        assertEquals(form.getString(R.string.value_out_of_range), max.getError().toString());
        assertTrue(dao.getAllTemplates().isEmpty());
    }

    @Test
    public void editOffersUpdateAndAddNew() {
        dao.createTemplate("Coffee", "", "green", 1, 1, 0, 0, 1, 0, 0, 0, "");
        openFormFromPreview();
        assertEquals("Coffee", ((EditText) form.findViewById(R.id.eName)).getText().toString());
        type(R.id.eName, "Tea");
        shadowOf(form).clickMenuItem(R.id.saveTemplate);
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        List<Template> stored = dao.getAllTemplates();
        assertEquals(1, stored.size());
        assertEquals("Tea", stored.get(0).getName());
        assertEquals("green", stored.get(0).getColor());
        assertEquals(1, stored.get(0).getCompleted());
        assertEquals(1, stored.get(0).getLocked());

        openFormFromPreview();
        type(R.id.eName, "Water");
        shadowOf(form).clickMenuItem(R.id.saveTemplate);
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(Set.of("Tea", "Water"), dao.getAllTemplates().stream().map(Template::getName).collect(Collectors.toSet()));
    }

    @Test
    public void backWithChangesAsksFirst() {
        dao.createTemplate("Coffee", "", "blue", 0, 0, 0, 0, 1, 0, 0, 0, "");
        openFormFromPreview();
        form.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(form.isFinishing());

        openFormFromPreview();
        type(R.id.eName, "Tea");
        form.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(form.isFinishing());
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.service_changed_exit), message.getText().toString());
        ListTemplatesActivityTest.clickPositive();
        assertTrue(form.isFinishing());

        openForm(new Intent());
        type(R.id.eName, "New");
        form.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        message = latestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.wizard_exit), message.getText().toString());
    }
}
