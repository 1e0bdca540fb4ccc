/*
 * Shows a reminder inside a note as an element whose content is the reminder's uuid.
 * createDisplayView loads the Reminder from GeoAlarmContract when none was given and inflates the
 * reminder row. For location-based types without an address, it resolves one asynchronously and
 * refreshes the row through notifyReminderChange. Clicking the row opens the reminder editor in
 * the hosting NoteEditor or NotePadActivity, and the delete icon asks the NoteEditor to delete the
 * reminder. createCommendatoryView can swap in a route recommendation view once a type 3 reminder
 * has triggered, and onDestory removes the stored reminder.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.NotePadActivity;
import com.example.android.notepad.R;
import com.example.android.notepad.reminder.ExtendGaodeManager;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.reminder.RouteRecommendedActivity;
import com.example.android.notepad.util.Log;

public class ReminderNote extends NoteElement{
    private static final String TAG = "ReminderNote";
    /**
     * Null until passed in or loaded from the uuid held in the content.
     */
    Reminder mReminder;

    private ImageView mRemindLogo;
    private TextView mRemindContentTime;
    private TextView mRemindContentLoc;
    private ImageView mRemindDelete;
    private TextView mRecommendatoryDescription;
    private Button mLookRecommendatory;

    /**
     * Rejects empty content because the content is the uuid used later to look the reminder up.
     */
    public ReminderNote(Type type, CharSequence content) {
            super(type, content);
            if(TextUtils.isEmpty(content)){
                throw new RuntimeException("illagel content while construct RemidnerNote");
            }
        }

    /**
     * The reminder's uuid becomes the element content; getContent keeps returning the reminder's
     * current uuid.
     */
    public ReminderNote(Reminder noterc){
        super(Type.Reminder, noterc.uuid);
        mReminder = noterc;
    }

    @Override
    protected View createDisplayView(Context context) {
        // A missing reminder is first looked up by the uuid in the content and, failing that,
        // replaced by a blank Reminder.
        if(mReminder == null){
            mReminder = GeoAlarmContract.queryReminderByUUID(context, getContent().toString());
            if(mReminder == null){
                // 未查询到提醒时，默认开始时间为180小时之后
                mReminder = new Reminder();
                // 60*60*60*3*1000 is 648,000,000 ms, which still fits in an int, so the product
                // does not overflow before it is added to the long time.
                mReminder.startTime = System.currentTimeMillis()+ 60*60*60*3*1000;
            }
        }
        View view = initRemindView(context);
        // getView depends on this assignment; initRemindView has already filled the row once
        // through notifyReminderChange.
        mDisplayView = view;
        // 获取标记点实际地址，并在地址解析完毕后刷新界面
        // type 2: 地点提醒，type 3: 智行提醒
        if(TextUtils.isEmpty(mReminder.formattedAddress)
                &&(mReminder.type == 3 ||
                   mReminder.type == 2)){
            // The callback only changes the address when a result arrives, so a null result leaves
            // the location line as it was.
            ExtendGaodeManager.getAddressAsync(mDisplayView.getContext(),
                                               mReminder.latitude,
                                               mReminder.longitude,
                                               new ExtendGaodeManager.onDestinationChangedListener() {
                @Override
                public void onDestinationChanged(GeoAlarmContract.AddressInfo dest) {
                    if(dest != null){
                        mReminder.formattedAddress = dest.formatAddress;
                        notifyReminderChange();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Update reminder data, call notifyReminderChange to update UI
     * @param reminderc
     */
    public void setReminder(Reminder reminderc){
        mReminder = reminderc;
        notifyReminderChange();
    }

    /**
     * Does nothing until initRemindView has found the two text views, since their context is the
     * only one available here.
     */
    public void notifyReminderChange(){
        Context context = null;
        if(mRemindContentTime != null){
            context = mRemindContentTime.getContext();
        }else if(mRemindContentLoc != null){
            context = mRemindContentLoc.getContext();
        }
        if(context != null){
            Log.i(TAG, "mCUrrent reminder: " + (mReminder != null ? mReminder.toString() : "null") + "  ");
            if(mReminder != null){
                updateView(context);
                // Return change event to listener, remove reminder directly!
                if(context instanceof NoteEditor) {
                    // delete reminder button is hidden while the editor state is 2 (view mode)
                    if(2 != ((NoteEditor)context).getEditorStats())
                        mRemindDelete.setVisibility(View.VISIBLE);
                    else
                        mRemindDelete.setVisibility(View.GONE);
                }else{
                    mRemindDelete.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateView(Context context){
        // Expired reminders use the settings title color and others the reminder color; a type
        // other than 1, 2 or 3 leaves the row as inflated.
        boolean isExpired = Reminder.isExpired(context, mReminder);
        int currentColor;
        if(isExpired){
            currentColor = R.color.settings_option_tittle_color;
        }else{
            currentColor = R.color.reminder_text_color;
        }
        switch (mReminder.type){
            case 1: // 时间提醒
                mRemindContentLoc.setVisibility(View.GONE);
                mRemindContentTime.setVisibility(View.VISIBLE);
                mRemindContentTime.setText(mReminder.formatTimeInfo(context));
                mRemindContentTime.setTextColor(context.getResources().getColor(currentColor));
                mRemindLogo.setBackgroundResource(R.drawable.ic_notepad_time_reminder);
                break;
            case 2: // 地点提醒
                mRemindContentTime.setVisibility(View.GONE);
                mRemindContentLoc.setVisibility(View.VISIBLE);
                mRemindContentLoc.setText(mReminder.formattedAddress);
                mRemindContentLoc.setTextColor(context.getResources().getColor(currentColor));
                mRemindLogo.setBackgroundResource(R.drawable.ic_public_gps_reminder);
                break;
            case 3: // 智行提醒
                mRemindContentLoc.setVisibility(View.VISIBLE);
                mRemindContentLoc.setText(mReminder.formattedAddress);
                mRemindContentLoc.setTextColor(context.getResources().getColor(currentColor));
                mRemindContentTime.setVisibility(View.VISIBLE);
                mRemindContentTime.setText(mReminder.formatTimeInfo(context));
                mRemindContentTime.setTextColor(context.getResources().getColor(currentColor));
                mRemindLogo.setBackgroundResource(R.drawable.ic_notepad_smart_trip_reminder);
                break;
        }

    }

    public Reminder getReminder() {
        return mReminder;
    }

    /**
     * Returns null unless the reminder is type 3, has triggered and has a cost time string;
     * otherwise the new view replaces mDisplayView, so later getView calls return it instead of
     * the reminder row.
     */
    public View createCommendatoryView(Context context){

        // 当且仅当智行提醒地点到达之后才会显示智行提醒推荐方案
        if(null != mReminder
                && mReminder.type == 3
                && Reminder.isTriggered(context, mReminder)
                && !TextUtils.isEmpty(mReminder.costTimeString)){

            View view = initeCommendatoryView(context);
            mDisplayView = view;
            return view;
        }
        return null;
    }

    private View initRemindView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.remind_display_view, null);
        mRemindLogo = (ImageView) view.findViewById(R.id.imageView);
        mRemindContentTime = (TextView) view.findViewById(R.id.content_time);
        mRemindContentLoc = (TextView) view.findViewById(R.id.content_location);
        RelativeLayout onClickView = (RelativeLayout) view.findViewById(R.id.remind_view);
        mRemindDelete = (ImageView) view.findViewById(R.id.delete_image);
        // Deleting works only when the element is hosted in a NoteEditor; elsewhere
        // notifyReminderChange keeps the icon hidden.
        mRemindDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = mRemindDelete.getContext();
                if (c instanceof NoteEditor) {
                    ((NoteEditor) c).deleteReminder();
                }
            }
        });
        // The whole row starts the add-or-update flow with a new Reminder built from mReminder,
        // routed by the type of hosting context; in other contexts a click does nothing.
        onClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof NoteEditor) {
                    Log.i(TAG, "perform click mReminder: " + mReminder);
                    ((NoteEditor) context).requestAddOrUpdateReminder(new Reminder(mReminder));
                } else if (context instanceof NotePadActivity) {
                    ((NotePadActivity) context).requestAddOrUpdateReminder(new Reminder(mReminder));
                }
            }
        });

        // Runs after the views are found, so notifyReminderChange has a context and fills in the
        // row at once.
        notifyReminderChange();
        return view;
    }


    private View initeCommendatoryView(final Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recommendatory_view, null);

        mRecommendatoryDescription = (TextView)view.findViewById(R.id.recommend_decription);
        mLookRecommendatory = (Button)view.findViewById(R.id.recommend_way);
        // The check is made once, when the view is built; the button label and the click behavior
        // both follow that result.
        final boolean isGaodeExits = RemindUtils.isGaodeApkExits(context);
        if(!isGaodeExits){
            mLookRecommendatory.setText(R.string.look_at_recommendatory_way);
        }else{
            mLookRecommendatory.setText(R.string.begin_navigation);
        }
        mRecommendatoryDescription.setText(mReminder.costTimeString);

        mLookRecommendatory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is tried first only when the app was found. If it is missing or
                // beginNagivation returns false, RouteRecommendedActivity opens with the route
                // type, route_mode 0 and the target coordinates.
                if(isGaodeExits &&
                        RemindUtils.beginNagivation(v.getContext(),
                                mReminder.latitude,
                                mReminder.longitude)){
                    Log.i(TAG, "begin navigation successful");
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(v.getContext(), RouteRecommendedActivity.class);
                intent.putExtra("route_type",
                        mReminder.routeType);
                intent.putExtra("route_mode",
                        0);
                intent.putExtra("lat",
                        mReminder.latitude);
                intent.putExtra("lon",
                        mReminder.longitude);
                v.getContext().startActivity(intent);
            }
        });

        return view;
    }
    /**
     * A reminder element never counts as empty, whatever its content.
     */
    @Override
    public boolean isEmptyContent(){
        return false;
    }

    /**
     * Title and data title are a fixed literal rather than the content.
     */
    @Override
    public CharSequence getTitle(){
        return "tixing";
    }

    @Override
    public CharSequence getDataTitleContent(){
        return "tixing";
    }

    /**
     * Prefers the loaded reminder's uuid and falls back to the constructor content.
     */
    @Override
    public CharSequence getContent(){
        if(mReminder != null && mReminder.uuid != null){
            return mReminder.uuid;
        }
        return super.getContent();
    }

    /**
     * Loads the reminder only when the content is non-empty and none is held yet; the lookup may
     * still leave it null.
     */
    public void initReminder(Context context){
        if(TextUtils.isEmpty(getContent()))
            return;
        if(mReminder == null){
            mReminder = GeoAlarmContract.queryReminderByUUID(context, getContent().toString());
        }
    }

    /**
     * Destroying the element also deletes the stored reminder, but only when a view exists to
     * supply a context; without one, only the base cleanup runs.
     */
    @Override
    public void onDestory(){
        Context context = null;
        if(mDisplayView != null){
            context = mDisplayView.getContext();
        }
        if(context != null && mReminder != null){
            GeoAlarmContract.deleteReminder(context, mReminder.uuid);
        }
        super.onDestory();
    }

    /**
     * Reminders add nothing to shared note text.
     */
    @Override
    public CharSequence getShareableContent(){
        return "";
    }
}
