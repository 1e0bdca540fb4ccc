/*
 * Lets the user choose a place for a location reminder by searching, by tapping a current, home,
 * office or past address, or by clicking on a map, and returns the choice to the caller as a
 * Reminder in the result intent. All screen state sits in one LocationArguments object, which
 * onCreate builds from the intent or the saved bundle and onSaveInstanceState writes back. Its
 * mode field decides whether switchView shows the map, the known-address list, the suggestion list
 * or the no-result view. Typed text goes through SearchTextWatcher to beginSearchInterestedPoint,
 * and map-manager callbacks then refill the suggestion adapter. A Handler runs a chain of network
 * and location-service dialogs, while beginLoadingLocationContent and an AsyncTask fill the known
 * and history lists.
 */
package com.example.android.notepad.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.reminder.GeoAlarmContract.AddressInfo;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.huawei.android.app.ActionBarEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationSetupActivity extends Activity implements DialogInterface.OnCancelListener {
    private static final String TAG = "LocationSetupActivity";

    /**
     * Message codes for mHandler. LocationArguments.showingDialog holds one of these or -1 and is
     * sent as a message in beginDialogChain, so after recreation the same pending dialog step runs
     * again.
     */
    private static final int SHOW_NETWORK_DIALOG = 1201;
    private static final int SHOW_ORIENTATE_DIALOG = 1202;
    private static final int SHOW_GPS_CONTRACT_DIALOG = 1203;

    private final static String EXTRA_KEY_ARGUMENTS = "location_arguments";

    /**
     * Name of the preferences file that caches home and office addresses. The key is the encrypted
     * "lat|lon" text and the value is the encrypted formatted address, so a known place does not
     * have to be reverse-geocoded twice.
     */
    private static final String HOME_AND_OCCICE_ADDRESS_PREFERENCE = "home_office";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; even the seven-day multiple, 604,800,000, stays within
     * int range.
     */
    private static final int ONE_DAY_LONG_INMILLS = 24 * 60 * 60 * 1000;
    private ViewGroup mMapContainer;
    private SettingsItemView mValidatedateSettingsView;
    private View mHistoryContainer;

    /**
     * Map and search wrapper, built in initGaodeManager; onCreate must create it before
     * initViewAndAdapter, which adds its content view to the layout.
     */
    ExtendGaodeManager mExtendGaodeManager = null;
    private EditText mDisplayNameTextView;
    private ListView mSuggestListView;
    private LinearLayout mListAddressContainer;
    private ListView mHOCAddressListView;
    private ListView mHistoryListView;
    /**
     * Known-address list: the current position is kept at index 0, followed by home and office.
     * Entries are told apart only by their imageResource icon, as containsAddress does.
     */
    private AddressAdapter mHOCAdapter = new AddressAdapter();
    private AddressAdapter mHistoAdapter = new AddressAdapter();
    private AddressAdapter mSuggestionList = new AddressAdapter();
    private View mNoSuggestNotifyView;
    private LocationArguments mArguments = new LocationArguments();

    /**
     * Set once the user has been sent to a system settings screen; onResume then reloads the known
     * addresses, since the network or location service may now be on.
     */
    private boolean isReloadLoadLocation = false;
    private Toast mToastInstance;

    /**
     * Used on the suggestion list: a finger-down hides the soft keyboard, and returning false lets
     * the list still scroll and deliver item clicks.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDisplayNameTextView.getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * Dialog chain: the contract step checks the network, and a connected network moves on to the
     * location-service check. Each step shows its dialog only when its service is missing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_NETWORK_DIALOG:
                if (RemindUtils.isNetworkConnected(getBaseContext())) {
                    mHandler.sendEmptyMessage(SHOW_ORIENTATE_DIALOG);
                } else {
                    showNetWorkConnectDialog();
                }
                break;
            case SHOW_ORIENTATE_DIALOG:
                if (!RemindUtils.isOrientateServiceOn(getBaseContext())) {
                    showOrientateServieDialog();
                }
                break;
            case SHOW_GPS_CONTRACT_DIALOG:
                showUserContractDialogOrBeginLoading();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Any button clears the pending-dialog marker. Cancel closes the screen; Setup opens system
     * settings, queues the location-service check and marks the list for reloading on resume.
     */
    DialogInterface.OnClickListener mNetworkSettingListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mArguments.showingDialog = -1;
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent("android.settings.SETTINGS");
                intent.setPackage("com.android.settings");
                startActivity(intent);
                mHandler.sendEmptyMessage(SHOW_ORIENTATE_DIALOG);
                isReloadLoadLocation = true;
                break;
            default:
                break;
            }
        }

    };
    /**
     * Same handling for the location-service dialog. Setup opens the location-source settings in a
     * new task and relies on onResume to reload once the user returns.
     */
    DialogInterface.OnClickListener mOrientateSettingListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mArguments.showingDialog = -1;
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.settings");
                startActivity(intent);
                isReloadLoadLocation = true;
                break;
            default:
                break;
            }
        }

    };
    private AsynTask mLoadTask;
    /**
     * When false, beginSearchInterestedPoint still records the text but neither searches nor
     * switches views. It is cleared around every programmatic setText, so showing an address does
     * not trigger a search.
     */
    boolean mIsEnableTextWatcher = true;
    /**
     * Validity durations in the same order as the settings_item_validate_date strings. They must
     * stay ascending, because initViewAndAdapter finds the saved value with binarySearch.
     */
    private long[] mSettingsValue;

    /**
     * Shared by the known, history and suggestion lists: the tapped address becomes the
     * destination, the screen moves to the map with a marker there, and saving is enabled.
     */
    AdapterView.OnItemClickListener mOnItemcClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AddressInfo info = (AddressInfo) parent.getAdapter().getItem(position);
            mArguments.currentdest.copyForm(info);

            // Keeps the address text from being searched again as it is written into the field.
            mIsEnableTextWatcher = false;
            LocationSetupActivity.this.setTextAndMoveSelectionToEnd(mDisplayNameTextView, mArguments.currentdest.formatAddress);
            mIsEnableTextWatcher = true;

            mArguments.mode = LocationArguments.MODE_MAP;
            switchView();

            // Uses the tapped item's coordinates; currentdest now holds the same values after
            // copyForm.
            mExtendGaodeManager.putTipsOnMap(new LatLonPoint(info.lat, info.lon));

            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(mDisplayNameTextView.getWindowToken(), 2);

            // A picked address is enough to save, so the end icon is rebuilt as enabled.
            mArguments.canSave = true;
            setupActionBar();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toast is created once and shown by switchView each time the map modes are entered
        // with showToast set.
        mToastInstance = Toast.makeText(this, R.string.cue_selected_position, Toast.LENGTH_LONG);
        super.onCreate(savedInstanceState);
        // When geo reminders are off the activity closes at once, before any views or the map are
        // built.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            finish();
            return;
        }
        // The order matters: initGaodeManager reads mArguments.type, initViewAndAdapter needs both
        // the arguments and the map view, and switchView needs the views. The toast appears only
        // on a fresh start, not after recreation.
        buildArguments(savedInstanceState);
        initGaodeManager(savedInstanceState);
        initViewAndAdapter();
        switchView(savedInstanceState == null);
        beginDialogChain();
        setupActionBar();
        beginLoadHistory();
    }

    private void initViewAndAdapter() {
        ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_reminder_location_setup_fragment, null);
        setContentView(group);
        initDisplayNameTextView(group);
        mMapContainer = (ViewGroup) group.findViewById(R.id.map_tools_container);

        FrameLayout mapContainerView = (FrameLayout) mMapContainer.findViewById(R.id.map_container);
        mapContainerView.addView(mExtendGaodeManager.getContentView());

        mValidatedateSettingsView = (SettingsItemView) group.findViewById(R.id.validate_settings);
        mValidatedateSettingsView.setPopupDialogTitle(R.string.selected_validate_date);
        // One, two, three and seven days. Example: a saved validateDate of 259,200,000 (three
        // days) gives index 2. Five days is not found, gives a negative index, and is reset to
        // three days.
        mSettingsValue = new long[] { ONE_DAY_LONG_INMILLS, ONE_DAY_LONG_INMILLS * 2, ONE_DAY_LONG_INMILLS * 3,
                ONE_DAY_LONG_INMILLS * 7, };
        int index = Arrays.binarySearch(mSettingsValue, mArguments.validateDate);
        if (index < 0) {
            index = 2;
            mArguments.validateDate = mSettingsValue[index];
        }
        mValidatedateSettingsView.setValueArray(getResources().getStringArray(R.array.settings_item_validate_date), index);
        mValidatedateSettingsView.setValueChangeListener(new SettingsItemView.OnValueChangeListener() {
            @Override
            public void onValueChange(TextView target, String value, int which) {
                // which is the chosen row, so it maps straight to the duration at the same
                // position.
                mArguments.validateDate = mSettingsValue[which];
                if (!mArguments.canSave) {
                    mArguments.canSave = true;
                    setupActionBar();
                }
            }
        });

        mListAddressContainer = (LinearLayout) group.findViewById(R.id.list_address_container);
        mHOCAddressListView = (ListView) mListAddressContainer.findViewById(R.id.known_addresseslist);

        mHOCAddressListView.setAdapter(mHOCAdapter);
        mHOCAddressListView.setOnItemClickListener(mOnItemcClickListener);
        mHOCAddressListView.setFocusable(false);
        mHOCAddressListView.setDivider(null);
        mHOCAddressListView.setFocusableInTouchMode(false);

        mHistoryListView = (ListView) mListAddressContainer.findViewById(R.id.history_addresseslist);
        mHistoryListView.setAdapter(mHistoAdapter);
        mHistoryListView.setOnItemClickListener(mOnItemcClickListener);
        mHistoryListView.setFocusable(false);
        mHistoryListView.setFocusableInTouchMode(false);

        mSuggestListView = (ListView) group.findViewById(R.id.suggest_address_list);
        mSuggestListView.setAdapter(mSuggestionList);
        mSuggestListView.setOnItemClickListener(mOnItemcClickListener);
        mSuggestListView.setFocusable(false);
        mSuggestListView.setFocusableInTouchMode(false);
        mSuggestListView.setOnTouchListener(mTouchListener);
        mHistoryContainer = findViewById(R.id.history_container);
        TextView clearHistory = (TextView) findViewById(R.id.clear_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears both the stored history and the in-memory list, then hides the whole
                // history section.
                HistoryAddressProvider.clearHistory(LocationSetupActivity.this);
                mHistoAdapter.getAddressesList().clear();
                mHistoryContainer.setVisibility(View.GONE);
                mHistoAdapter.notifyDataSetChanged();
            }
        });
        mNoSuggestNotifyView = findViewById(R.id.no_suggest_location_container);

        // Runs after all views exist, because it writes into the search field.
        restoreData();

        // Only type 2 reminders carry a radius into the map; other types keep the manager's own
        // radius.
        if (mArguments.type == 2) {
            mExtendGaodeManager.setRadius(mArguments.radius);
        }

        // When editing an existing reminder, its saved point is marked on the map straight away.
        if (!mArguments.currentdest.isEmptyAddress()) {
            mExtendGaodeManager.putTipsOnMap(new LatLonPoint(mArguments.currentdest.lat, mArguments.currentdest.lon));
        }

    }

    private void initDisplayNameTextView(View group) {
        mDisplayNameTextView = (EditText) group.findViewById(R.id.text_location_display);
        mDisplayNameTextView.setHintTextColor(getResources().getColor(R.color.location_hint_text_color));
        mDisplayNameTextView.addTextChangedListener(new SearchTextWatcher());
        mDisplayNameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor action such as the search key runs the same search that typing starts.
                beginSearchInterestedPoint(mDisplayNameTextView.getText());

                // Hide soft keyboard once the search is started.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDisplayNameTextView.getWindowToken(), 0);
                return false;
            }
        });
        mDisplayNameTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch outside the never-touched map mode only records that the field was
                // touched. A finger-down on the field while still in the never-touched mode
                // switches to the known-address list once. Returning false keeps normal editing.
                if (!mArguments.isAddressDisplayTextEverTouched && mArguments.mode != LocationArguments.MODE_MAP_NERVER_TOUCHED) {
                    mArguments.isAddressDisplayTextEverTouched = true;
                }
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && !mArguments.isAddressDisplayTextEverTouched) {
                    mArguments.isAddressDisplayTextEverTouched = true;
                    mArguments.mode = LocationArguments.MODE_LIST_HOC;
                    switchView();
                }
                return false;
            }
        });
    }

    /**
     * Puts back the field text for the restored mode. Map mode, and type 3 in list mode, show the
     * chosen address without searching; no-suggestion mode restores the typed text without
     * searching. Suggestion mode restores it with the watcher on, so the suggestions are fetched
     * again.
     */
    private void restoreData() {
        if (mArguments.mode == LocationArguments.MODE_LIST_SUGGEST) {
            if (!TextUtils.isEmpty(mArguments.searchText)) {
                setTextAndMoveSelectionToEnd(mDisplayNameTextView, mArguments.searchText);
            }
        } else if (mArguments.mode == LocationArguments.MODE_MAP
                || (mArguments.mode == LocationArguments.MODE_LIST_HOC && mArguments.type == 3)) {
            if (!TextUtils.isEmpty(mArguments.currentdest.formatAddress)) {
                mIsEnableTextWatcher = false;
                setTextAndMoveSelectionToEnd(mDisplayNameTextView, mArguments.currentdest.formatAddress);
                mIsEnableTextWatcher = true;
            }
        } else if (mArguments.mode == LocationArguments.MODE_NO_SUGGEST && !TextUtils.isEmpty(mArguments.searchText)) {
            mIsEnableTextWatcher = false;
            setTextAndMoveSelectionToEnd(mDisplayNameTextView, mArguments.searchText);
            mIsEnableTextWatcher = true;
        }
    }

    private void initGaodeManager(Bundle savedInstanceState) {
        mExtendGaodeManager = new ExtendGaodeManager(LocationSetupActivity.this);
        // An UnsatisfiedLinkError from the map's native part is only printed, so the rest of the
        // screen still comes up.
        try {
            mExtendGaodeManager.onCreate(savedInstanceState);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        mExtendGaodeManager.setType(mArguments.type);
        // Called when the map reports a new destination. The first report moves the never-touched
        // mode to full map mode, and an address with text becomes the current destination and is
        // shown in the field.
        mExtendGaodeManager.setOnDestinationChangedListener(new ExtendGaodeManager.onDestinationChangedListener() {

            @Override
            public void onDestinationChanged(AddressInfo dest) {
                if (mArguments.mode == LocationArguments.MODE_MAP_NERVER_TOUCHED) {
                    mArguments.mode = LocationArguments.MODE_MAP;
                    switchView();
                }
                if (dest != null) {
                    if (mDisplayNameTextView != null && !TextUtils.isEmpty(dest.formatAddress)) {
                        if (Double.compare(dest.lat, mArguments.currentdest.lat) == 0
                                && Double.compare(dest.lon, mArguments.currentdest.lon) == 0) {
                            return; // 地图上单击，可能单击到同一个位置
                        }
                        // Saving becomes possible on the first real change of place.
                        if (!mArguments.canSave) {
                            mArguments.canSave = true;
                            setupActionBar();
                        }
                        mArguments.currentdest.copyForm(dest);

                        // display location address at the end of the position.
                        mIsEnableTextWatcher = false;
                        setTextAndMoveSelectionToEnd(mDisplayNameTextView, mArguments.currentdest.formatAddress);
                        mIsEnableTextWatcher = true;
                    }
                }
            }
        });

        mExtendGaodeManager.setOnCheckedRadiusChangeListener(new ExtendGaodeManager.OnCheckedRadiusChangeListener() {
            @Override
            public void onCheckedRaiusChange(float newValue, float oldValue) {
                // Saving is enabled only when the radius actually changes, but the new value is
                // always stored so it survives recreation.
                if (!mArguments.canSave && Float.compare(newValue, oldValue) != 0) {
                    mArguments.canSave = true;
                    setupActionBar();
                }
                mArguments.radius = newValue;
            }
        });
    }

    private void buildArguments(Bundle savedInstanceState) {
        // After recreation the whole state comes from the parcel written by onSaveInstanceState,
        // under the same key.
        if (savedInstanceState != null) {
            mArguments = savedInstanceState.getParcelable(EXTRA_KEY_ARGUMENTS);
        } else { // first time create
            Intent intent = getIntent();
            Reminder r = (Reminder) intent.getParcelableExtra("current_reminder");
            // With no reminder in the intent, the defaults are type 2, point (0, 0), an empty
            // address and three days of validity.
            mArguments.type = r != null ? r.type : 2;
            mArguments.currentdest.lat = r != null ? r.latitude : 0.0;
            mArguments.currentdest.lon = r != null ? r.longitude : 0.0;
            mArguments.currentdest.formatAddress = (r != null ? r.formattedAddress : "");

            mArguments.validateDate = r != null ? r.validateDate : ONE_DAY_LONG_INMILLS * 3;
            // An existing reminder keeps its radius and opens on the map; a new one gets 500 and
            // the never-touched map mode.
            boolean isUpdate = !mArguments.currentdest.isEmptyAddress();
            mArguments.radius = isUpdate ? (r != null ? r.radius : 500) : 500;

            if (isUpdate) {
                mArguments.mode = LocationArguments.MODE_MAP;
            } else {
                mArguments.mode = LocationArguments.MODE_MAP_NERVER_TOUCHED;
            }
            // Only a fresh start begins the dialog chain from the contract step.
            mArguments.showingDialog = SHOW_GPS_CONTRACT_DIALOG;
        }
        Log.i(TAG,
                "buildArguments: " + mArguments.type + "|" + mArguments.mode + "||" + mArguments.currentdest + "|" + mArguments.radius
                        + "|" + mArguments.validateDate + "|" + mArguments.showingDialog + "|");
    }

    private void beginDialogChain() {
        Log.i(TAG, "begin dialog chain and mArguments.showingDialog: " + mArguments.showingDialog);
        // Any pending step, including one restored from a saved state, is run again through the
        // handler.
        if (mArguments.showingDialog != -1) {
            mHandler.sendEmptyMessage(mArguments.showingDialog);
        }
        // The contract step loads the known addresses itself in
        // showUserContractDialogOrBeginLoading, so loading here would run it twice.
        if (mArguments.showingDialog != SHOW_GPS_CONTRACT_DIALOG) {
            beginLoadingLocationContent();
        }
    }

    private void showNetWorkConnectDialog() {
        // Recorded before showing, so a recreation while the dialog is up shows it again.
        mArguments.showingDialog = SHOW_NETWORK_DIALOG;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_dialog_title);
        builder.setMessage(R.string.network_dialog_content);
        builder.setNegativeButton(R.string.cancel, mNetworkSettingListener);
        builder.setPositiveButton(R.string.dialog_setup, mNetworkSettingListener);
        builder.setOnCancelListener(this);
        builder.create().show();
    }

    private void showOrientateServieDialog() {
        mArguments.showingDialog = SHOW_ORIENTATE_DIALOG;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The title names the reminder kind: type 2 uses to_place_remind, and any other type uses
        // intelligent_out_remind.
        String finalRemindType = getString(mArguments.type == 2 ? R.string.to_place_remind
                : R.string.intelligent_out_remind);
        String contract = getString(R.string.user_contract_location_title, finalRemindType);
        View gpsContractView = getLayoutInflater().inflate(R.layout.agreement_gps, (ViewGroup) null, false);
        TextView titleView = (TextView) gpsContractView.findViewById(R.id.gps_agreement_title);
        titleView.setText(contract);
        ((TextView) gpsContractView.findViewById(R.id.gps_agreement)).setText(R.string.orientate_dialog_content);
        builder.setView(gpsContractView);
        builder.setNegativeButton(R.string.button_forbid, mOrientateSettingListener);
        builder.setPositiveButton(R.string.dialog_setup, mOrientateSettingListener);
        builder.setOnCancelListener(this);
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mExtendGaodeManager.onResume();
        // Reload after returning from a settings screen; containsAddress checks inside the loader
        // keep existing entries from being added twice.
        if (isReloadLoadLocation) {
            beginLoadingLocationContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mExtendGaodeManager.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole screen state so that buildArguments can restore it; the map keeps its
        // own state in the same bundle.
        outState.putParcelable(EXTRA_KEY_ARGUMENTS, mArguments);
        mExtendGaodeManager.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Can be null if onCreate finished early because geo reminders were disabled.
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onDestroy();
        }
        // Stops the history query if it is still running, so onPostExecute does not touch a
        // destroyed screen.
        if (mLoadTask != null && !mLoadTask.isCancelled()) {
            mLoadTask.cancel(true);
        }
    }

    /**
     * Shows one area per mode and hides the others. Both map modes keep the map visible, but the
     * never-touched one hides the validity row and limits the map to long clicks.
     */
    private void switchView(boolean showToast) {
        if (mArguments.mode == LocationArguments.MODE_LIST_HOC) {
            mMapContainer.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.GONE);
            mListAddressContainer.setVisibility(View.VISIBLE);
            mNoSuggestNotifyView.setVisibility(View.GONE);
        } else if (mArguments.mode == LocationArguments.MODE_LIST_SUGGEST) {
            mMapContainer.setVisibility(View.GONE);
            mListAddressContainer.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.VISIBLE);
            mNoSuggestNotifyView.setVisibility(View.GONE);
        } else if (mArguments.mode == LocationArguments.MODE_MAP) {
            mMapContainer.setVisibility(View.VISIBLE);
            // The validity setting applies only to type 2 reminders.
            if (mArguments.type == 2) {
                mValidatedateSettingsView.setVisibility(View.VISIBLE);
            } else {
                mValidatedateSettingsView.setVisibility(View.GONE);
            }
            mExtendGaodeManager.enableShowingExtras();
            mListAddressContainer.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.GONE);
            mNoSuggestNotifyView.setVisibility(View.GONE);
            if (showToast) {
                mToastInstance.show();
            }

        } else if (mArguments.mode == LocationArguments.MODE_NO_SUGGEST) {
            mMapContainer.setVisibility(View.GONE);
            mListAddressContainer.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.GONE);
            mNoSuggestNotifyView.setVisibility(View.VISIBLE);
        } else if (mArguments.mode == LocationArguments.MODE_MAP_NERVER_TOUCHED) {
            mMapContainer.setVisibility(View.VISIBLE);
            mValidatedateSettingsView.setVisibility(View.GONE);
            mExtendGaodeManager.disableShowingExtrasExceptLongClick();
            mListAddressContainer.setVisibility(View.GONE);
            mSuggestListView.setVisibility(View.GONE);
            mNoSuggestNotifyView.setVisibility(View.GONE);
            if (showToast) {
                mToastInstance.show();
            }
        }
        // The never-touched map mode gets its own hint; every other mode shares the normal search
        // hint.
        mDisplayNameTextView.setHint(mArguments.mode == LocationArguments.MODE_MAP_NERVER_TOUCHED ? R.string.hint_search_position_nerver_touched
                : R.string.hint_search_position);
    }

    public void switchView() {
        switchView(true);
    }

    private void beginSearchInterestedPoint(CharSequence s) {
        // The text is stored even when the watcher is off, so programmatic address text also lands
        // in searchText.
        mArguments.searchText = TextUtils.isEmpty(s) ? "" : s.toString();
        if (mIsEnableTextWatcher) {
            if (!TextUtils.isEmpty(s)) {
                // Asks the map manager for points of interest; the result comes back through the
                // callback and fills the suggestion list.
                mExtendGaodeManager.searchInterestingPoint(s.toString(), "", new ExtendGaodeManager.OnInterestingPointResult() {
                    @Override
                    public void onTipsSearched(List<PoiItem> poiItems, String keywords) {
                        Log.i(TAG, "onTipsSearched:" + Thread.currentThread().getId());
                        // Results are dropped unless their keywords still match the field text. A
                        // slow reply for "ab" that arrives after the user typed "abc" is ignored.
                        if (!TextUtils.isEmpty(keywords) && keywords.equals(mDisplayNameTextView.getText().toString())) {
                            mSuggestionList.getAddressesList().clear();
                            // An empty result switches to the no-suggestion view; the list is
                            // cleared first so old rows are not shown.
                            if (poiItems == null || poiItems.size() == 0) {
                                // NO suggestions
                                mArguments.mode = LocationArguments.MODE_NO_SUGGEST;
                                switchView();
                                mSuggestionList.notifyDataSetChanged();
                            } else {
                                if (mArguments.mode != LocationArguments.MODE_LIST_SUGGEST) {
                                    mArguments.mode = LocationArguments.MODE_LIST_SUGGEST;
                                    switchView();
                                }
                                // Removes duplicate titles: for POIs titled "A", "B", "A" only the
                                // first "A" and "B" are added. Entries with no title are skipped,
                                // and imageResource 0 hides the icon in getView.
                                List<String> keyWordlist = new ArrayList<String>();
                                for (PoiItem tip : poiItems) {
                                    String name = tip.getTitle();
                                    if (!TextUtils.isEmpty(name)) {
                                        if (!keyWordlist.contains(name)) {
                                            keyWordlist.add(name);
                                            AddressInfo info = new AddressInfo();
                                            info.lat = tip.getLatLonPoint().getLatitude();
                                            info.lon = tip.getLatLonPoint().getLongitude();
                                            info.formatAddress = name;
                                            info.imageResource = 0;
                                            mSuggestionList.getAddressesList().add(info);
                                        }
                                    }
                                }
                                mSuggestionList.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else {
                // An emptied field goes back to the known-address list.
                mArguments.mode = LocationArguments.MODE_LIST_HOC;
                switchView();
            }
        }
    }

    /**
     * Shows AddressInfo rows with an optional icon. getAddressesList returns the live list, so
     * callers change it directly and must call notifyDataSetChanged afterwards.
     */
    class AddressAdapter extends BaseAdapter {
        private List<AddressInfo> mAddressList = new ArrayList<AddressInfo>();

        public List<AddressInfo> getAddressesList() {
            return mAddressList;
        }

        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views are reused; the ViewHolder kept in the tag saves repeated
            // findViewById calls.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_address_info_list_item, (ViewGroup) null);
            }
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.mAddressIcon = (ImageView) view.findViewById(R.id.address_icon);
                holder.mAddressDetail = (TextView) view.findViewById(R.id.address_detail);
                view.setTag(holder);
            }
            AddressInfo item = mAddressList.get(position);
            holder.mAddressDetail.setText(item.formatAddress);
            if (item.imageResource != 0) {
                holder.mAddressIcon.setVisibility(View.VISIBLE);
                holder.mAddressIcon.setBackgroundResource(item.imageResource);
                // The current-position entry shows the current_position string instead of its
                // address.
                if (item.imageResource == R.drawable.ic_public_gps_reminder) {
                    holder.mAddressDetail.setText(R.string.current_position);
                }
            } else {
                holder.mAddressIcon.setVisibility(View.GONE);
            }
            return view;
        }

        public int getCount() {
            return mAddressList.size();
        }

        public AddressInfo getItem(int position) {
            return mAddressList.get(position);
        }

        /**
         * Every row reports id 0; the click listener reads the item by position instead.
         */
        public long getItemId(int arg0) {
            return 0;
        }

    }

    static class ViewHolder {
        ImageView mAddressIcon;
        TextView mAddressDetail;
    }

    /**
     * Only the text after a change matters; each edit starts a search through
     * beginSearchInterestedPoint.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            beginSearchInterestedPoint(s);
        }
    }

    private void setupActionBar() {
        // The start icon cancels: it reports the cancel and returns RESULT_CANCELED.
        ActionBarEx.setStartIcon(getActionBar(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotePadReporter.reportCancel(LocationSetupActivity.this);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The end icon is enabled only while canSave is true, so this method is called again
        // whenever canSave turns true.
        ActionBarEx.setEndIcon(getActionBar(), mArguments.canSave, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Reminder newReminder = new Reminder();
                newReminder.latitude = mArguments.currentdest.lat;
                newReminder.longitude = mArguments.currentdest.lon;
                // An empty string replaces a null address before it goes into the result.
                if (mArguments.currentdest.formatAddress == null) {
                    mArguments.currentdest.formatAddress = "";
                }
                newReminder.formattedAddress = mArguments.currentdest.formatAddress;
                if (mArguments.type == 2) {
                    newReminder.type = 2;
                    newReminder.radius = mExtendGaodeManager.getRadius();
                    newReminder.validateDate = mArguments.validateDate;
                    newReminder.startTime = System.currentTimeMillis();
                    newReminder.isUpdated = true;
                    // For type 2 with intent mode 2, the reminder is saved here through
                    // NoteManager.tryDoSave against the last saved one. A non-zero error leaves
                    // the screen open without returning a result.
                    int mode = getIntent().getIntExtra("mode", 0);
                    if (mode == 2 && mArguments.type == 2) {
                        Reminder lastSaved = (Reminder) getIntent().getParcelableExtra("last_saved_reminder");
                        int error = NoteManager.tryDoSave(LocationSetupActivity.this, null, lastSaved, newReminder, true);
                        if (error != 0) {
                            return;
                        }
                        data.putExtra("last_saved_reminder", newReminder);
                    }
                    // Type 2 results carry the map's radius, the validity, a start time of now and
                    // the updated flag; other types pass only the place.
                    data.putExtra("current_reminder", newReminder);
                    NotePadReporter.reportLocationReminderArea(LocationSetupActivity.this, (int) newReminder.radius);
                    NotePadReporter.reportLocationReminderTime(LocationSetupActivity.this, newReminder.validateDate);
                    NotePadReporter.reportLocationReminderInput(LocationSetupActivity.this);
                } else {
                    data.putExtra("current_reminder", newReminder);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The title follows the reminder type in the launch intent, not mArguments.type, with 2 as
        // the default. Other types keep the default title.
        Intent intent = getIntent();
        Reminder r = (Reminder) intent.getParcelableExtra("current_reminder");
        int type = r != null ? r.type : 2;
        switch (type) {
        case 2:
            setTitle(R.string.title_location_setup);
            break;
        case 3:
            setTitle(R.string.title_smart_location_setup);
            break;
        }
    }

    private void beginLoadHistory() {
        // The task is created once and run once from onCreate.
        if (mLoadTask == null) {
            mLoadTask = new AsynTask();
        }
        mLoadTask.execute();
    }

    class AsynTask extends AsyncTask<Void, Void, ArrayList<AddressInfo>> {

        @Override
        protected ArrayList<AddressInfo> doInBackground(Void... params) {
            Log.i(TAG, "beging load history at time: " + System.currentTimeMillis());
            return HistoryAddressProvider.queryHistoryList(LocationSetupActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<AddressInfo> result) {
            Log.i(TAG, "end load history at time: " + System.currentTimeMillis() + " with the result : " + result);
            // A null result adds nothing, but the section's visibility is still set from whatever
            // the list holds.
            if (result != null) {
                mHistoAdapter.getAddressesList().addAll(result);
                mHistoAdapter.notifyDataSetChanged();
            }
            if (mHistoAdapter.getAddressesList().size() > 0) {
                mHistoryContainer.setVisibility(View.VISIBLE);
            } else {
                mHistoryContainer.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Screen state that survives recreation. writeToParcel and the Parcel constructor must read
     * and write the fields in the same order and with the same types.
     */
    public static class LocationArguments implements Parcelable {
        public static final int MODE_LIST_HOC = 0;
        public static final int MODE_LIST_SUGGEST = 1;
        public static final int MODE_MAP = 2;
        public static final int MODE_NO_SUGGEST = 3;
        public static final int MODE_MAP_NERVER_TOUCHED = 4;

        /**
         * Defaults used before buildArguments runs: mode 0 is MODE_LIST_HOC, type is 2, no pending
         * dialog and an empty search text.
         */
        int mode = 0;
        int type = 2;
        AddressInfo currentdest = new AddressInfo();
        long validateDate = 0;
        float radius;
        boolean canSave = false;
        int showingDialog = -1;
        String searchText = "";
        public boolean isAddressDisplayTextEverTouched = false;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null parcel writes nothing, and the matching constructor then leaves every default
            // in place.
            if (dest == null) {
                return;
            }
            dest.writeInt(mode);
            dest.writeInt(type);
            dest.writeParcelable(currentdest, 0);
            dest.writeLong(validateDate);
            dest.writeFloat(radius);
            dest.writeInt(canSave ? 1 : 0);
            dest.writeInt(showingDialog);
            dest.writeString(searchText);
            dest.writeInt(isAddressDisplayTextEverTouched ? 1 : 0);
        }

        public static final Parcelable.Creator<LocationArguments> CREATOR = new Parcelable.Creator<LocationArguments>() {
            @Override
            public LocationArguments createFromParcel(Parcel source) {
                return new LocationArguments(source);
            }

            @Override
            public LocationArguments[] newArray(int size) {
                return new LocationArguments[size];
            }
        };

        public LocationArguments() {
        }

        public LocationArguments(Parcel source) {
            if (source == null) {
                return;
            }
            mode = source.readInt();
            type = source.readInt();
            // currentdest is read with this class's loader, so it can be null if a null was
            // written.
            currentdest = source.readParcelable(getClass().getClassLoader());
            validateDate = source.readLong();
            radius = source.readFloat();
            canSave = 1 == source.readInt();
            showingDialog = source.readInt();
            searchText = source.readString();
            isAddressDisplayTextEverTouched = (source.readInt() == 1 ? true : false);
        }
    }

    /**
     * Puts the caret after the text so the user can keep typing. A null location clears the field
     * and leaves the selection alone.
     */
    private void setTextAndMoveSelectionToEnd(EditText view, String location) {
        if (view != null) {
            view.setText(location);
            if (location != null) {
                view.setSelection(location.length());
            }
        }
    }

    /**
     * Entered from the contract step. It queues the network check, which leads to the
     * location-service check, and loads the known addresses without waiting for either dialog.
     */
    private void showUserContractDialogOrBeginLoading() {
        Log.i(TAG, "showUserContractDialogOrBeginLoading at time:" + System.currentTimeMillis());
        // check the network first, then the location service
        mHandler.sendEmptyMessage(SHOW_NETWORK_DIALOG);
        // show current loaction
        beginLoadingLocationContent();
    }

    /**
     * Entries are found by icon resource. Example: passing ic_home is true once a home row has
     * been added by any path.
     */
    private boolean containsAddress(int type) {
        boolean isContains = false;
        for (AddressInfo item : mHOCAdapter.getAddressesList()) {
            if (item.imageResource == type) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    private void beginLoadingLocationContent() {
        long startTime = System.currentTimeMillis();
        // Each of the current position, home and office is loaded only if the list does not
        // already hold it, so repeated calls from onResume do not add duplicates.
        if (!containsAddress(R.drawable.ic_public_gps_reminder)) {
            doNotContainCurrentPosition();
        }
        long usage = System.currentTimeMillis() - startTime;
        SharedPreferences preferences = getSharedPreferences(HOME_AND_OCCICE_ADDRESS_PREFERENCE, MODE_PRIVATE);
        if (!containsAddress(R.drawable.ic_home)) {
            double[] home = new double[2];
            if (GeoAlarmContract.getHomeAddress(this, home)) {
                // found home address, get detail address information
                final String lonlatKey = EncryptUtil.encryptAES(String.valueOf(home[0]) + "|" + String.valueOf(home[1]));
                String encryptValue = preferences.getString(lonlatKey, "");
                if (TextUtils.isEmpty(encryptValue)) {
                    doEmptyHome(home, lonlatKey);
                } else {
                    AddressInfo dest = new AddressInfo();
                    dest.formatAddress = EncryptUtil.decryptAES(encryptValue);
                    dest.imageResource = R.drawable.ic_home;
                    dest.lat = home[0];
                    dest.lon = home[1];
                    // A cached home address is decrypted and inserted right after the current
                    // position.
                    addHomeAddressInfoNocheck(dest);
                }
            }

        }
        // Time spent on the home step, logged with the current-position and office times.
        long usage2 = System.currentTimeMillis() - startTime - usage;
        if (!containsAddress(R.drawable.ic_office)) {
            double[] offices = new double[2];
            if (GeoAlarmContract.getOfficeAddress(this, offices)) {
                final String lonlatKey = EncryptUtil.encryptAES(String.valueOf(offices[0]) + "|" + String.valueOf(offices[1]));
                String encryptValue = preferences.getString(lonlatKey, "");
                if (TextUtils.isEmpty(encryptValue)) {
                    doEmptyOfficeAddress(offices, lonlatKey);
                } else {
                    AddressInfo dest = new AddressInfo();
                    dest.formatAddress = EncryptUtil.decryptAES(encryptValue);
                    dest.imageResource = R.drawable.ic_office;
                    dest.lat = offices[0];
                    dest.lon = offices[1];
                    // The office entry is appended, so it comes after the current position and
                    // home.
                    mHOCAdapter.mAddressList.add(dest);
                    mHOCAdapter.notifyDataSetChanged();
                }
            }
        }
        Log.i(TAG, "loading hoc content usage : |" + usage + "|" + usage2 + "|"
                + (System.currentTimeMillis() - startTime - usage - usage2) + "|");

    }

    private void doNotContainCurrentPosition() {
        // Asks the map for the device's position. The callback may add or replace the first row of
        // the known-address list.
        mExtendGaodeManager.getCurrentLocation(new ExtendGaodeManager.onDestinationChangedListener() {
            int retryCount = 0;

            @Override
            public void onDestinationChanged(AddressInfo dest) {
                if (dest != null) {
                    Log.i(TAG, "got current address threadid:" + Thread.currentThread().getId());
                    // An empty address is reverse-geocoded again with this same listener, so
                    // retryCount is shared. After two empty retries the third reply is used even
                    // if its address is still empty.
                    if (TextUtils.isEmpty(dest.formatAddress) && retryCount < 2) {
                        ExtendGaodeManager.getAddressAsync(LocationSetupActivity.this, dest.lat, dest.lon, this);
                        retryCount++;
                        return;
                    }
                    dest.imageResource = R.drawable.ic_public_gps_reminder;

                    // The city of the current position is handed to the map manager.
                    mExtendGaodeManager.setCurrentCity(dest.city);
                    // the current position always stays the first item
                    if (mHOCAdapter.mAddressList.size() > 0
                            && mHOCAdapter.mAddressList.get(0).imageResource == R.drawable.ic_public_gps_reminder) {
                        // A current-position row already at index 0 is replaced, not duplicated.
                        mHOCAdapter.mAddressList.set(0, dest);
                    } else {
                        mHOCAdapter.mAddressList.add(0, dest);
                    }
                    mHOCAdapter.notifyDataSetChanged();

                    // A map the user has not touched yet centres on the device's position.
                    if (mArguments.mode == LocationArguments.MODE_MAP_NERVER_TOUCHED) {
                        mExtendGaodeManager.showCurrentPosition(new LatLonPoint(dest.lat, dest.lon));
                    }
                }

            }
        });
    }

    private void doEmptyHome(final double[] home, final String lonlatKey) {
        ExtendGaodeManager.getAddressAsync(LocationSetupActivity.this, home[0], home[1],
                new ExtendGaodeManager.onDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(AddressInfo dest) {
                        Log.i(TAG, "got home address threadid:" + Thread.currentThread().getId());
                        if (dest != null && !TextUtils.isEmpty(dest.formatAddress)) {
                            // The check is repeated because the reply is asynchronous and another
                            // load may have added home meanwhile. The found address is cached in
                            // encrypted form before it is shown.
                            if (!containsAddress(R.drawable.ic_home)) {
                                getSharedPreferences(HOME_AND_OCCICE_ADDRESS_PREFERENCE, MODE_PRIVATE).edit()
                                        .putString(lonlatKey, EncryptUtil.encryptAES(dest.formatAddress)).commit();
                                dest.imageResource = R.drawable.ic_home;
                                addHomeAddressInfoNocheck(dest);
                            }
                        }
                    }
                });
    }

    private void doEmptyOfficeAddress(final double[] offices, final String lonlatKey) {
        ExtendGaodeManager.getAddressAsync(LocationSetupActivity.this, offices[0], offices[1],
                new ExtendGaodeManager.onDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(AddressInfo dest) {
                        Log.i(TAG, "got office address threadid:" + Thread.currentThread().getId());
                        if (dest != null && !TextUtils.isEmpty(dest.formatAddress)) {
                            // Same as home: checked again after the async reply, cached in
                            // encrypted form, then appended after home.
                            if (!containsAddress(R.drawable.ic_office)) {
                                getSharedPreferences(HOME_AND_OCCICE_ADDRESS_PREFERENCE, MODE_PRIVATE).edit()
                                        .putString(lonlatKey, EncryptUtil.encryptAES(dest.formatAddress)).commit();
                                dest.imageResource = R.drawable.ic_office;
                                mHOCAdapter.mAddressList.add(dest);
                                mHOCAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Puts home after the current position. Size 0 gives index 0; size 1 gives index 1 when that
     * row is the current position and 0 otherwise; size 2 gives index 1.
     */
    private void addHomeAddressInfoNocheck(AddressInfo info) {
        int index = 0;
        int size = mHOCAdapter.mAddressList.size();
        if (size == 1) {
            index = mHOCAdapter.mAddressList.get(0).imageResource == R.drawable.ic_public_gps_reminder ? 1 : 0;
        } else if (size == 2) {
            index = 1;
        }
        mHOCAdapter.mAddressList.add(index, info);
        mHOCAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework restores the field text here, which would fire SearchTextWatcher; turning
        // the watcher off keeps that restore from starting a search.
        mIsEnableTextWatcher = false;
        super.onRestoreInstanceState(savedInstanceState);
        mIsEnableTextWatcher = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}
