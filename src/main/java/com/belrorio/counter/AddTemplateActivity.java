/*
 * Lets the user fill in or edit a counter template's name, description, minimum, maximum,
 * increment, start value and colour, then stores it through TemplateDAO and returns to
 * ListTemplatesActivity. onCreate builds the form and prefills it when the launching intent
 * carries a serialized "template" extra. Only after that does it attach text watchers, so the
 * static dataChanged flag flips on user edits alone. Saving runs validate, which copies the parsed
 * form text into the current* fields, and then createNewTemplate or updateExistingTemplate reads
 * those fields. The back key and the home button both go through onKeyDownAction, which asks for
 * confirmation only when dataChanged is set.
 */
package com.belrorio.counter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.counter.dao.TemplateDAO;
import com.belrorio.counter.model.Template;
import com.belrorio.counter.util.Globals;

public class AddTemplateActivity extends AppCompatActivity implements ActivityDynamics {

  public static final String TAG = "AddTemplateActivity";
  /**
   * Static, so every instance of this activity shares it; onCreate resets it to false, and the
   * text watchers and colour clicks set it to true.
   */
  public static boolean dataChanged;
  Resources res;
  /**
   * Starts true and is set to false in onCreate only when a template extra arrives; it chooses the
   * exit message and decides whether validate zeroes completed and locked.
   */
  boolean isNewTemplate = true;
  private String currentName = "";
  private String currentDescription = "";
  /**
   * Default colour name for a new template; it is replaced by the edited template's colour, or by
   * a tap in the colour row.
   */
  private String currentColor = "blue";
  private int currentCompleted = 0;
  private int currentLocked = 0;
  private int currentMinValue = 0;
  private int currentMaxValue = 0;
  private int currentIncrementValue = 1;
  /**
   * Set only from an edited template; createNewTemplate passes 0 instead, so a template created
   * there starts with value 0.
   */
  private int currentValue = 0;
  private int currentStartValue = 0;
  private long currentIndex = 0;
  /**
   * Stays -1 until onCreate reads the edited template's id; updateExistingTemplate uses it as the
   * row to update and as the id handed back to the list.
   */
  private long mTemplateId = -1;
  private EditText eName;
  private EditText eDescription;
  private EditText eMinValue;
  private EditText eMaxValue;
  private EditText eIncrementValue;
  private EditText eStartValue;
  private HorizontalScrollView hColors;
  private LinearLayout lColors;
  private TemplateDAO mTemplateDao;
  private Template mTemplate;
  private Activity activity;
  private Toolbar tTopBar;
  private int mListSize;
  /**
   * Read from the "extra_list_index" extra (0 if absent) and used as the index of a newly created
   * template, while updates keep currentIndex from the edited template.
   */
  private long mListIndex;

  /**
   * Creates only when validation passes; an exception from validation or from the DAO is printed
   * and swallowed, so the activity stays open with the form as typed.
   */
  private void addTemplate(boolean isNewTemplate) {

    try {
      if (!validate(isNewTemplate, false)) {
        return;
      }

      this.createNewTemplate();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds one circular icon for each entry of R.array.colors_array inside a new horizontal
   * LinearLayout, then puts that row into the scroll view.
   */
  private void initColorsView() {
    hColors = findViewById(R.id.hColors);
    lColors = new LinearLayout(this);
    lColors.setOrientation(LinearLayout.HORIZONTAL);
    int iconSize = res.getDimensionPixelSize(R.dimen.header_circle_radius);
    int margin = res.getDimensionPixelSize(R.dimen.notification_module_padding_small);
    final String[] mColorsArray = res.getStringArray(R.array.colors_array);

    for (int i = 0; i < mColorsArray.length; i++) {
      ImageView ivColor = new ImageView(this);
      // The position is stored as the tag so the click listener can map the tapped view back to
      // its colour name.
      ivColor.setTag(i);
      // The drawable is looked up by a composed name: for an entry "blue" the name is
      // "blue_500_circle_drawable" among this package's drawable resources.
      ivColor.setImageResource(res.getIdentifier(mColorsArray[i] + "_500_circle_drawable", "drawable", getPackageName()));
      final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iconSize, iconSize);
      ivColor.setLayoutParams(lp);
      ivColor.setPadding(margin, margin, margin, margin);
      ivColor.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final int index = (int) v.getTag();
          // Picking a colour only stores the name, and nothing is saved until the save action;
          // dataChanged is set so that leaving asks for confirmation.
          AddTemplateActivity.this.currentColor = mColorsArray[index];
          Globals.showToastMessage(AddTemplateActivity.this.currentColor, activity);
          dataChanged = true;
        }
      });
      lColors.addView(ivColor);
    }

    hColors.addView(lColors);

  }

  /**
   * Must run after setContentView, since every field is found by id in the activity layout.
   */
  private void initViews() {

    eName = findViewById(R.id.eName);
    eDescription = findViewById(R.id.eDescription);
    eMinValue = findViewById(R.id.eMinValue);
    eMaxValue = findViewById(R.id.eMaxValue);
    eIncrementValue = findViewById(R.id.eIncrementValue);
    eStartValue = findViewById(R.id.eStartValue);
    initColorsView();

  }

  /**
   * Yes dismisses the dialog and finishes this activity, discarding unsaved edits; No only closes
   * the dialog.
   */
  private void showExitDialogConfirmation(String confirmation) {

    AlertDialog.Builder builder = new AlertDialog.Builder(AddTemplateActivity.this);
    builder.setTitle(res.getString(R.string.exit));
    builder.setMessage(confirmation);
    builder.setPositiveButton(android.R.string.yes,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            AddTemplateActivity.this.finish();
          }
        });
    builder.setNeutralButton(android.R.string.no,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Passes the field isNewTemplate, which is false when editing, so validate keeps the template's
   * completed and locked values.
   */
  private void updateTemplate() {
    try {
      if (!this.validate(isNewTemplate, false)) {
        return;
      }

      this.updateExistingTemplate();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when the name is non-empty and each numeric field either keeps its default
   * or parses as an int. On success the current* fields hold the values that createNewTemplate and
   * updateExistingTemplate read.
   */
  private boolean validate(boolean isNewTemplate, boolean editing) {

    int minValue = 0;
    int maxValue = 0;
    int incrementValue = 1;
    int startValue = 0;

    // The parsed fields are cleared first so a failed validation never leaves values from an
    // earlier attempt. currentColor, currentValue and currentIndex are not touched here and keep
    // what onCreate or the colour picker set; so do completed and locked, unless a new template is
    // saved.
    this.currentName = "";
    this.currentDescription = "";
    this.currentMinValue = 0;
    this.currentMaxValue = 0;
    this.currentIncrementValue = 1;
    this.currentStartValue = 0;

    Editable editableName = eName.getText();
    Editable editableDescription = eDescription.getText();
    Editable editableMin = eMinValue.getText();
    Editable editableMax = eMaxValue.getText();
    Editable editableIncrement = eIncrementValue.getText();
    Editable editableStartValue = eStartValue.getText();

    // An empty name stops validation with a toast before any numeric field is checked.
    if (TextUtils.isEmpty(editableName)) {

      Toast.makeText(this, R.string.empty_fields_message, Toast.LENGTH_LONG).show();
      return false;
    }

    try {

      // The text is parsed only when Globals.isValidValue accepts it; otherwise the local default
      // is kept, which is 0, or 1 for the increment.
      if (Globals.isValidValue(editableMin)) {
        minValue = Integer.valueOf(editableMin.toString());
      }

    } catch (Exception e) {
      // Integer.valueOf throws NumberFormatException for text outside the int range, such as
      // "3000000000". The field then shows an error, and validation stops at the first bad field,
      // checked in the order min, max, increment, start.
      eMinValue.setError(res.getString(R.string.value_out_of_range));
      return false;

    }


    try {

      if (Globals.isValidValue(editableMax)) {
        maxValue = Integer.valueOf(editableMax.toString());
      }

    } catch (Exception e) {
      eMaxValue.setError(res.getString(R.string.value_out_of_range));
      return false;

    }


    try {

      if (Globals.isValidValue(editableIncrement)) {
        incrementValue = Integer.valueOf(editableIncrement.toString());
      }

    } catch (Exception e) {
      eIncrementValue.setError(res.getString(R.string.value_out_of_range));
      return false;

    }


    try {

      if (Globals.isValidValue(editableStartValue)) {
        startValue = Integer.valueOf(editableStartValue.toString());
      }

    } catch (Exception e) {
      eStartValue.setError(res.getString(R.string.value_out_of_range));
      return false;

    }

    this.currentName = editableName.toString();
    this.currentDescription = editableDescription.toString();
    // Completed and locked reset to 0 only for a new template, including a copy made through the
    // second choice of showConfirmation, so a copy starts unlocked and not completed.
    if (isNewTemplate) {
      this.currentCompleted = 0;
      this.currentLocked = 0;
    }
    this.currentMinValue = minValue;
    this.currentMaxValue = maxValue;
    // A non-positive step is replaced by 1: "0" and "-3" both give 1, while "5" stays 5.
    this.currentIncrementValue = incrementValue <= 0 ? 1 : incrementValue;
    this.currentStartValue = startValue;

    return true;
  }

  /**
   * Inserts a row from the current* fields, with value 0 and mListIndex as its index. It then
   * hands the new id to ListTemplatesActivity under "extra_key_new_template" with
   * FLAG_ACTIVITY_CLEAR_TOP and finishes. It depends on validate having just filled those fields.
   */
  public void createNewTemplate() {

    Template newTemplate = mTemplateDao.createTemplate(this.currentName, this.currentDescription, this.currentColor, this.currentCompleted, this.currentLocked, this.currentMinValue, this.currentMaxValue, this.currentIncrementValue, 0, this.currentStartValue, this.mListIndex, "");

    Bundle bundle = new Bundle();
    bundle.putLong("extra_key_new_template", newTemplate.getId());

    Globals.hideKeyboard(activity, eName);
    Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListTemplatesActivity.class);
    this.finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_template);

    tTopBar = this.findViewById(R.id.tTopBar);
    setSupportActionBar(tTopBar);

    // The action bar exists here because setSupportActionBar was just called with the toolbar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    activity = this;

    res = getResources();
    mTemplateDao = new TemplateDAO(AddTemplateActivity.this);


    initViews();

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      // Edit mode is chosen only by the presence of a serialized "template" extra; list size and
      // index come from the same extras, with 0 as the default.
      mTemplate = (Template) intent.getSerializableExtra("template");
      mListSize = bundle.getInt("extra_list_size", 0);
      mListIndex = bundle.getLong("extra_list_index", 0);
    }


    // Reset here because the flag is static and may still be true from an earlier instance.
    dataChanged = false;

    if (mTemplate != null) {

      activity.setTitle(res.getString(R.string.edit_template));

      mTemplateId = mTemplate.getId();
      eName.setText(mTemplate.getName());
      eDescription.setText(mTemplate.getDescription());
      eMinValue.setText(String.valueOf(mTemplate.getMinValue()));
      eMaxValue.setText(String.valueOf(mTemplate.getMaxValue()));
      eIncrementValue.setText(String.valueOf(mTemplate.getIncrementValue()));
      eStartValue.setText(String.valueOf(mTemplate.getStartValue()));

      // The current* fields mirror the template, so values that are not on the form, such as
      // currentValue and currentIndex, carry through an update unchanged.
      currentColor = mTemplate.getColor();
      currentCompleted = mTemplate.getCompleted();
      currentLocked = mTemplate.getLocked();
      currentMinValue = mTemplate.getMinValue();
      currentMaxValue = mTemplate.getMaxValue();
      currentIncrementValue = mTemplate.getIncrementValue();
      currentValue = mTemplate.getValue();
      currentStartValue = mTemplate.getStartValue();
      currentIndex = mTemplate.getIndex();

      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      isNewTemplate = false;
    } else {
      activity.setTitle(res.getString(R.string.add_new_template));
    }
    // Attached last so the setText calls above do not count as edits; moving this before the
    // prefilling would mark every opened template as changed.
    setListeners();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    MenuInflater inflater = this.getMenuInflater();
    inflater.inflate(R.menu.menu_add_template, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.releaseResources();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The back key is consumed by returning true, so the system does not finish the activity
    // before onKeyDownAction decides.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onKeyDownAction();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  public void onKeyDownAction() {

    // With changes, the confirmation message depends on the mode; without changes the activity
    // finishes at once.
    if (AddTemplateActivity.dataChanged) {
      if (isNewTemplate) {
        showExitDialogConfirmation(res.getString(R.string.wizard_exit));
      } else {
        showExitDialogConfirmation(res.getString(R.string.service_changed_exit));
      }
    } else {
      this.finish();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home:
        onKeyDownAction();
        break;

      case R.id.saveTemplate:

        // In edit mode the save action asks whether to update the existing template or to save the
        // form as a new one; in add mode it creates directly.
        if (mTemplate != null) {
          showConfirmation(Globals.getStringFromResources(R.string.save, activity));
        } else {
          addTemplate(isNewTemplate);
        }

        break;

    }

    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void releaseResources() {
    // Closes the DAO opened in onCreate; it is called from onDestroy, so the DAO must not be used
    // after the activity is destroyed.
    mTemplateDao.close();
  }

  public void setListeners() {

    eName.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Typing clears any error that validate left on this field and marks the form changed; the
        // other five watchers do the same for their own fields.
        eName.setError(null);
        dataChanged = true;

      }
    });


    eDescription.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        eDescription.setError(null);
        dataChanged = true;

      }
    });

    eMinValue.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        eMinValue.setError(null);
        dataChanged = true;

      }
    });

    eMaxValue.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        eMaxValue.setError(null);
        dataChanged = true;

      }
    });

    eIncrementValue.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        eIncrementValue.setError(null);
        dataChanged = true;

      }
    });

    eStartValue.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        eStartValue.setError(null);
        dataChanged = true;

      }
    });

  }

  public void showConfirmation(String title) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    CharSequence[] items = {
        Globals.getStringFromResources(R.string.update, activity),
        Globals.getStringFromResources(R.string.add_new_template, activity)};
    builder.setItems(items,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int selected) {

            // Choice 0 updates the template in place. Choice 1 passes true to addTemplate, so
            // validate resets completed and locked and a new row is created while the original
            // stays.
            switch (selected) {
              case 0:
                updateTemplate();
                break;
              case 1:
                addTemplate(true);
                break;
              default:
                break;
            }
          }
        });
    builder.show();
  }

  /**
   * Writes every current* field back to row mTemplateId, including currentValue and currentIndex
   * taken from the template in onCreate. It then returns that same id to the list, as
   * createNewTemplate does.
   */
  public void updateExistingTemplate() {

    mTemplateDao.updateTemplate(this.currentName, this.currentDescription, this.currentColor, this.currentCompleted, this.currentLocked, this.currentMinValue, this.currentMaxValue, this.currentIncrementValue, this.currentValue, this.currentStartValue, this.currentIndex, "", mTemplateId);

    Bundle bundle = new Bundle();
    bundle.putLong("extra_key_new_template", mTemplateId);

    Globals.hideKeyboard(activity, eName);
    Globals.startGenericActivity(activity, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListTemplatesActivity.class);
    this.finish();
  }
}
