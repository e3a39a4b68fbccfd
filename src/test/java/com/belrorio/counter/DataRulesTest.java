package com.belrorio.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.counter.dao.DBHelper;
import com.belrorio.counter.dao.TemplateDAO;
import com.belrorio.counter.model.Template;
import com.belrorio.counter.util.AdsHelper;
import com.belrorio.counter.util.CounterHelper;
import com.belrorio.counter.util.DateHelper;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createTemplateStoresANonzeroStartAsTheValue() {
        TemplateDAO dao = new TemplateDAO(context);
        assertEquals(5, dao.createTemplate("a", "", "blue", 0, 0, 0, 0, 1, 2, 5, 0, "").getValue());
        assertEquals(2, dao.createTemplate("b", "", "blue", 0, 0, 0, 0, 1, 2, 0, 1, "").getValue());
        dao.close();
    }

    private File database(String name, String columns) {
        File file = new File(context.getCacheDir(), name);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE templates (" + columns + ")");
        db.close();
        return file;
    }

    @Test
    public void checkDbIsValidAcceptsOnlyTheTemplatesColumns() {
        new TemplateDAO(context).close();
        assertTrue(DBHelper.checkDbIsValid(context.getDatabasePath(DBHelper.DATABASE_NAME)));
        String columns = String.join(", ", TemplateDAO.mAllColumns);
        assertFalse(DBHelper.checkDbIsValid(database("extra.db", columns + ", owner")));
        assertFalse(DBHelper.checkDbIsValid(database("missing.db", columns.replace(", icon", ""))));
    }

    @Test
    public void summaryKeepsItsOrderAndSkipsEmptyParts() {
        Template template = new Template();
        template.setName("Laps");
        template.setDescription("pool");
        assertEquals("Laps\n\n7\n\npool\n\n" + DateHelper.getDateTime(1000L), CounterHelper.getSummary(template, 7, 1000L));
        template.setName("");
        template.setDescription("");
        assertEquals("7", CounterHelper.getSummary(template, 7, 0));
    }

    @Test
    public void onlyAPersonalisedConsentGivesPersonalisedAds() {
        assertFalse(AdsHelper.isPersonalizedAds(context));
        AdsHelper.setConsentStatus(context, true);
        assertTrue(AdsHelper.isPersonalizedAds(context));
        AdsHelper.setConsentStatus(context, false);
        assertFalse(AdsHelper.isPersonalizedAds(context));
        assertFalse(AdsHelper.isPersonalizedAds((ConsentStatus) null));
    }
}
