/*
 * Shows one saved template's counter on a screen where its value can be stepped, typed, reset,
 * zeroed, shared, edited or deleted. The template arrives serialized in the launching intent,
 * along with a list size and index. Its value, start value and timestamp are copied into fields
 * that then act as the working state. Volume keys, button taps and the long-press dialogs all
 * funnel into performPlusButtonAction or performMinusButtonAction. Every change is written through
 * TemplateDAO, redrawn, scrolled to the top and flagged in ListTemplatesActivity.dataChanged.
 * Non-premium users also get an adaptive banner, loaded after its container has been posted to the
 * layout pass.
 */
package com.belrorio.counter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.counter.dao.TemplateDAO;
import com.belrorio.counter.model.Template;
import com.belrorio.counter.util.AdsHelper;
import com.belrorio.counter.util.CounterHelper;
import com.belrorio.counter.util.DateHelper;
import com.belrorio.counter.util.Globals;
import com.belrorio.counter.util.ThemeHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Registers itself as the click and long-click listener for the value area and both step buttons,
 * so onClick and onLongClick dispatch on the view id.
 */
public class TemplatePreviewActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "TemplatePreviewActivity";
    private Activity activity;
    private AdView mAdView;
    private FrameLayout adContainerView;
    private ScrollView sPreview;
    private ImageButton bMinus;
    private ImageButton bPlus;
    private View lValue;
    private TextView tValue;
    private TextView tName;
    private TextView tDescription;
    private TextView tDate;
    private Toolbar tTopBar;
    private Resources res;
    private TemplateDAO mTemplateDao;
    private Template mTemplate;
    /**
     * Working copies of the template's counter state; after a change they hold what was just
     * written to the DAO, while mTemplate keeps the values it was opened with.
     */
    private int currentValue = 0;
    private int currentStartValue = 0;
    private long currentTimestamp = 0;
    /**
     * Read from the intent and only handed on unchanged to the edit screen in editTemplate.
     */
    private int mListSize;
    private long mListIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_preview);
        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.activity = this;
        this.res = getResources();
        this.mTemplateDao = new TemplateDAO(this);

        initViews();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras mTemplate stays null, and every action below checks for that and does
        // nothing.
        if (extras != null) {
            mTemplate = (Template) intent.getSerializableExtra("template");
            mListSize = extras.getInt("extra_list_size", 0);
            mListIndex = extras.getLong("extra_list_index", 0);
        }

        // Without a template the views keep their layout defaults and updateViews is never called
        // here.
        if (mTemplate != null) {
            this.currentValue = mTemplate.getValue();
            this.currentStartValue = mTemplate.getStartValue();
            this.currentTimestamp = mTemplate.getTimestamp();

            activity.setTitle(mTemplate.getName());
            tValue.setTextColor(ThemeHelper.getValueTextColor(mTemplate.getColor(), activity));
            tName.setText(mTemplate.getName());
            tDescription.setText(mTemplate.getDescription());
            // Both step buttons use the same drawable variant in the template's colour.
            bMinus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(mTemplate.getColor(), "500_rounded_square_drawable", activity));
            bPlus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(mTemplate.getColor(), "500_rounded_square_drawable", activity));

            updateViews();
        }

        // The personalization choice is read once here and passed through initAds into loadBanner.
        initAds(AdsHelper.isPersonalizedAds(activity));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_template_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.editTemplate) {
            editTemplate();
        } else if (id == R.id.resetTemplate && mTemplate != null) {
            showDialogConfirmation(new Runnable() {
                @Override
                public void run() {
                    resetTemplateValue();
                }
            }, res.getString(R.string.reset), mTemplate.getName());
        } else if (id == R.id.setTemplateToZero && mTemplate != null) {
            showDialogConfirmation(new Runnable() {
                @Override
                public void run() {
                    setTemplateValueToZero();
                }
            }, res.getString(R.string.set_to_zero), mTemplate.getName());
        } else if (id == R.id.shareTemplate) {
            // The summary uses the working value and timestamp, so it reflects changes made on
            // this screen since it opened.
            Globals.startExternalActivity(CounterHelper.getSummary(mTemplate, currentValue, currentTimestamp), activity);
        } else if (id == R.id.deleteTemplate && mTemplate != null) {
            showDialogConfirmation(new Runnable() {
                @Override
                public void run() {
                    deleteTemplate();
                }
            }, res.getString(R.string.delete), mTemplate.getName());
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen is kept awake only while this activity is in the foreground; the flag is
        // added back in onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner and closes the DAO once the activity is gone.
        releaseResources();
    }

    @Override
    public void releaseResources() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Any later DAO call on this instance would run against a closed helper, so this must stay
        // last in the lifecycle.
        mTemplateDao.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down step the counter by the template's increment. Both keys are consumed
        // even without a template, so they never change the system volume on this screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mTemplate != null) {
                    performPlusButtonAction(mTemplate.getIncrementValue());
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mTemplate != null) {
                    performMinusButtonAction(mTemplate.getIncrementValue());
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping the value opens the absolute-value dialog; the step buttons instead add or
        // subtract the increment.
        if (viewId == R.id.lValue) {
            editTemplateValue();
        } else if (viewId == R.id.bMinus && mTemplate != null) {
            performMinusButtonAction(mTemplate.getIncrementValue());
        } else if (viewId == R.id.bPlus && mTemplate != null) {
            performPlusButtonAction(mTemplate.getIncrementValue());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bMinus) {
            // Long-pressing a step button opens a dialog for a custom amount; the sign passed here
            // decides whether it is added or subtracted. The title shows the current value
            // followed by the label.
            editTemplateValue(-1, String.valueOf(currentValue) + " " + res.getString(R.string.sub_value));
        } else if (viewId == R.id.bPlus) {
            editTemplateValue(1, String.valueOf(currentValue) + " " + res.getString(R.string.add_value));
        }

        return true;
    }

    public void initAds(boolean isPersonalizedAds) {
        // Premium users get no banner; mAdView stays null, so the pause, resume and destroy calls
        // skip it.
        if (Globals.isPremiumUser(activity)) {
            return;
        }

        try {
            MobileAds.initialize(TemplatePreviewActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView =  findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);

            // Set up the banner once the container has been laid out.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    // Load banner ad
                    loadBanner(isPersonalizedAds);
                }
            });
        } catch (Exception e) {
            // Any failure while setting up ads is only logged, and the counter screen keeps
            // working without a banner.
            e.printStackTrace();
        }
    }

    // Determine the screen width to use for the ad width.
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent width, e.g. 1080 px at density 2.625 gives an
        // adWidth of 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void initViews() {
        sPreview = findViewById(R.id.sPreview);

        bMinus = findViewById(R.id.bMinus);
        bMinus.setOnClickListener(this);
        bMinus.setOnLongClickListener(this);

        bPlus = findViewById(R.id.bPlus);
        bPlus.setOnClickListener(this);
        bPlus.setOnLongClickListener(this);

        lValue = findViewById(R.id.lValue);
        lValue.setOnClickListener(this);

        tValue = findViewById(R.id.tValue);
        tName = findViewById(R.id.tName);
        tDescription = findViewById(R.id.tDescription);
        tDate = findViewById(R.id.tDate);
    }

    private void updateViews() {
        // Shows the working value, not the value stored in mTemplate.
        tValue.setText(String.valueOf(currentValue));

        String currentDate = DateHelper.getDateTime(currentTimestamp);
        tDate.setText(currentDate);
        // The date row is hidden whenever Globals.isValidValue rejects the formatted timestamp.
        tDate.setVisibility((Globals.isValidValue(currentDate)) ? View.VISIBLE : View.GONE);
    }

    private void editTemplateValue() {
        if (mTemplate == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.edit_value));
        builder.setCancelable(true);

        final EditText input = new EditText(this);
        input.setText(String.valueOf(currentValue));
        input.setHint(res.getString(R.string.value));
        // Eleven characters fit a minus sign plus ten digits, e.g. -2147483648. Longer magnitudes
        // such as 99999999999 still fit the filter but overflow int, and the catch below turns
        // that into a toast.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        input.setGravity(Gravity.CENTER);
        // Signed input lets the user type a negative absolute value here, unlike the unsigned step
        // dialog.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // Puts the cursor after the prefilled value so typing appends to it.
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editTextValue = input.getText().toString();
                try {
                    if (Globals.isValidValue(editTextValue)) {
                        int newValue = Integer.valueOf(editTextValue);
                        // An unchanged value is not written, so the timestamp and the list's
                        // dataChanged flag stay as they were.
                        if (newValue != currentValue) {
                            updateTemplateValue(newValue);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                // Runs on both the success and the error path so the keyboard never stays open
                // after OK.
                Globals.hideKeyboard(activity, input);
            }
        });
        builder.show();
    }
    
    private void editTemplateValue(final int sign, String title) {
        if (mTemplate == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(true);

        final EditText input = new EditText(this);
        input.setText("");
        input.setHint(res.getString(R.string.value));
        // Nine unsigned digits cap input at 999999999, which always fits an int; the sign comes
        // from the long-pressed button instead.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editTextValue = input.getText().toString();
                try {
                    if (Globals.isValidValue(editTextValue)) {
                        int newValue = Integer.valueOf(editTextValue);
                        // A zero amount is ignored, so neither the DAO nor the timestamp is
                        // touched.
                        if (newValue != 0) {
                            if (sign > 0) {
                                performPlusButtonAction(newValue);
                            } else {
                                performMinusButtonAction(newValue);
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.value_out_of_range, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                Globals.hideKeyboard(activity, input);
            }
        });
        builder.show();
    }

    private void performPlusButtonAction(int plusValue) {
        if (mTemplate == null) {
            return;
        }

        // The resulting value is computed by CounterHelper from the working value rather than
        // mTemplate's original value, so repeated taps accumulate.
        int newValue = CounterHelper.getPlusResultValue(
                this,
                currentValue,
                plusValue
        );
        updateTemplateValue(newValue);
    }

    private void performMinusButtonAction(int minusValue) {
        if (mTemplate == null) {
            return;
        }

        int newValue = CounterHelper.getMinusResultValue(
                this,
                currentValue,
                minusValue
        );
        updateTemplateValue(newValue);
    }

    /**
     * Has no null check of its own; each caller returns early when mTemplate is null.
     */
    private void updateTemplateValue(int newValue) {
        currentValue = newValue;
        // Every write stamps the current time, which updateViews then shows as the date row.
        currentTimestamp = System.currentTimeMillis();
        mTemplateDao.updateTemplateValue(currentValue, currentTimestamp, mTemplate.getId());
        updateValue();
    }

    private void resetTemplateValue() {
        if (mTemplate == null) {
            return;
        }

        // Restores the start value captured at open, or 0 if set-to-zero has run since.
        currentValue = currentStartValue;
        currentTimestamp = System.currentTimeMillis();
        mTemplateDao.updateTemplateValue(currentValue, currentTimestamp, mTemplate.getId());
        updateValue();
    }

    private void setTemplateValueToZero() {
        if (mTemplate == null) {
            return;
        }

        currentValue = 0;
        // Zeroing also clears the start value, so a later reset in this session returns to 0 as
        // well.
        currentStartValue = 0;
        currentTimestamp = System.currentTimeMillis();
        // Uses a separate DAO call that takes only the timestamp, unlike the value writes above.
        mTemplateDao.setTemplateValueToZero(currentTimestamp, mTemplate.getId());
        updateValue();
    }

    private void updateValue() {
        updateViews();
        // Scrolls back to the top after each change so the value and date are in view.
        sPreview.fullScroll(ScrollView.FOCUS_UP);
        // Set after every value change so the list screen can tell its data is out of date.
        ListTemplatesActivity.dataChanged = true;
    }

    private void editTemplate() {
        if (mTemplate == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Passes a fresh copy read from the DAO rather than the intent's copy, so the edit screen
        // sees values changed here.
        bundle.putSerializable("template", mTemplateDao.getTemplateById(mTemplate.getId()));
        bundle.putInt("extra_list_size", mListSize);
        bundle.putLong("extra_list_index", mListIndex);
        Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_NEW_TASK, AddTemplateActivity.class);

        // This screen closes once the edit screen starts, so going back does not land on a preview
        // showing old values.
        finish();
    }

    private void deleteTemplate() {
        if (mTemplate == null) {
            return;
        }

        mTemplateDao.deleteTemplate(mTemplate);
        // Flags the list as changed before closing, since the template no longer exists.
        ListTemplatesActivity.dataChanged = true;
        finish();
    }

    private void showDialogConfirmation(final Runnable yesRunnable, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Only the positive button runs the action; the neutral button and a cancel just close the
        // dialog.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (yesRunnable != null) {
                    yesRunnable.run();
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Place an adaptive banner in the container view.
    private void loadBanner(boolean isPersonalizedAds) {
        // A new AdView is created each time, and clearing the container first keeps only one
        // banner in it.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_template_preview_banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        // The size is computed from the display width in getAdSize, not from the container's own
        // width.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        // The request built by AdsHelper follows the personalization choice made in onCreate.
        mAdView.loadAd(AdsHelper.getAdRequest(isPersonalizedAds));
    }
}
