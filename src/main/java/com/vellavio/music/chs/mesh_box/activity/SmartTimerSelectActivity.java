/*
 * Android screen where the user picks one of three smart-timer modes (a set time, daytime or
 * night), a repeat type and a timeout flag, then confirms. Three int fields hold the selection,
 * and refreshUI redraws every row from them after any change. On confirm, the choice is packed
 * into the shared MeshUtils.tempSmartOrder and announced by broadcast. The next opening reads that
 * same order back to restore the selection. Daytime and night times are saved through Hawk. An
 * inner receiver closes the screen when a connection-state broadcast reports false.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.dialog.SmartTimerRepeatDialog;
import com.vellavio.music.chs.mesh_box.dialog.SmartTimerSettingDialog;
import com.orhanobut.hawk.Hawk;

public class SmartTimerSelectActivity extends AppCompatActivity {
    private ImageView ivBack, ivConfirm;

    private LinearLayout layoutTimerSelect, layoutDaytimeSelect, layoutNightSelect, layoutRepeatSelect, layoutTimeoutSelect;
    private ImageView ivTimerSelect, ivDaytimeSelect, ivNightSelect, ivTimeoutSelect;
    private TextView tvTimerSelect, tvDaytimeSelect, tvNightSelect;
    private LinearLayout layoutTimerSelectHint,layoutDaytimeSelectHint,layoutNightSelectHint;
    private TextView tvTimerSelectHint,tvDaytimeSelectHint,tvNightSelectHint,tvRepeatHint;

    /**
     * Also written to orderArray[5] on confirm and read back from it in initData, so these numbers
     * must match what the order receiver expects.
     */
    private int positionSelect=0;//0-none;1-timer;2-daytime;3-night
    private int repeatType=0;//0-none;16-once time;17-every day
    private int timeoutValue=0;//0-no;1-yes;

    /**
     * Stays null until setBroadcast runs at the end of onCreate, which is why onDestroy checks it
     * before unregistering.
     */
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_smart_timer_list);
        // Light status-bar flag makes the status-bar icons dark to suit the light background of
        // this layout.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // initView must run first because initData attaches listeners to, and writes into, the
        // views it looks up.
        initView();
        initData();
        setBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CHS_Broad_Receiver != null){
            SmartTimerSelectActivity.this.unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    private void initView() {
        ivBack = findViewById(R.id.back);
        ivConfirm = findViewById(R.id.iv_confirm);

        layoutTimerSelect = findViewById(R.id.layout_timer_select);
        layoutDaytimeSelect = findViewById(R.id.layout_daytime_select);
        layoutNightSelect = findViewById(R.id.layout_night_select);
        layoutRepeatSelect = findViewById(R.id.layout_repeat_select);
        layoutTimeoutSelect = findViewById(R.id.layout_timeout_select);

        layoutTimerSelectHint = findViewById(R.id.layout_timer_select_hint);
        layoutDaytimeSelectHint = findViewById(R.id.layout_daytime_select_hint);
        layoutNightSelectHint = findViewById(R.id.layout_night_select_hint);

        tvTimerSelect = findViewById(R.id.tv_timer_select);
        tvDaytimeSelect = findViewById(R.id.tv_daytime_select);
        tvNightSelect = findViewById(R.id.tv_night_select);

        ivTimerSelect = findViewById(R.id.iv_timer_select);
        ivDaytimeSelect = findViewById(R.id.iv_daytime_select);
        ivNightSelect = findViewById(R.id.iv_night_select);
        ivTimeoutSelect = findViewById(R.id.iv_timeout_select);

        tvTimerSelectHint = findViewById(R.id.tv_timer_select_hint);
        tvDaytimeSelectHint = findViewById(R.id.tv_daytime_select_hint);
        tvNightSelectHint = findViewById(R.id.tv_night_select_hint);
        tvRepeatHint = findViewById(R.id.tv_repeat_hint);


    }

    private void initData() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
        ivConfirm.setOnClickListener(view -> {
            // With no mode chosen the tap does nothing, matching the greyed confirm icon set in
            // refreshUI.
            if (positionSelect>0){
                // Slots: 0 a fixed leading value, 1 repeat type, 2 timeout, 3 hour, 4 minute, 5
                // mode, and 6 and 7 left at zero. For example, daytime at "07:30", every day,
                // timeout on gives {0x86,17,1,7,30,2,0,0}.
                int[]orderArray= new int[8];
                orderArray[0]=0x86;
                orderArray[1]=repeatType;
                orderArray[2]=timeoutValue;
                String hint="";
                if (positionSelect==1){
                    hint=tvTimerSelectHint.getText().toString();
                }else if(positionSelect==2){
                    hint=tvDaytimeSelectHint.getText().toString();
                }else if(positionSelect==3){
                    hint=tvNightSelectHint.getText().toString();
                }
                // The hint text must be shaped like "07:30": characters 0-1 parse to the hour (7)
                // and characters 3-4 to the minute (30).
                orderArray[3]=Integer.parseInt(hint.substring(0,2));
                orderArray[4]=Integer.parseInt(hint.substring(3,5));
                orderArray[5]=positionSelect;
                // tempSmartOrder is static and shared, so this is also what initData restores from
                // when the screen is opened again.
                MeshUtils.tempSmartOrder.setOrderArray(orderArray);
                MeshUtils.tempSmartOrder.setMeshDeviceType(65532);
                MeshUtils.tempSmartOrder.setMeshWaveId(0);

                // Uses the same action this activity's own receiver filters on, but that receiver
                // ignores this msg value and only acts on the connection-state message.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", "BoardCast_Mesh_Order_Select_Confirm");//从Activity发广播
                sendBroadcast(intent);

                finish();
            }
        });

        // Coming from no selection, picking a mode sets the defaults every day (17) and timeout
        // on. Switching between modes keeps the current repeat and timeout. Tapping the mode
        // already selected changes nothing.
        layoutTimerSelect.setOnClickListener(view -> {
            if (positionSelect!=1){
                if (positionSelect==0){
                    repeatType=17;
                    timeoutValue=1;
                }
                positionSelect=1;
                refreshUI();
            }
        });
        // The hint row is only visible for the selected mode, and the check stops a hidden row
        // from opening the dialog.
        layoutTimerSelectHint.setOnClickListener(view -> {
            if (positionSelect==1){
                String nowTime = tvTimerSelectHint.getText().toString();
                SmartTimerSettingDialog dialog = new SmartTimerSettingDialog();
                // nowTime is captured when the dialog opens, so the text is only rewritten if the
                // picked time differs. Unlike daytime and night, this time is not saved to Hawk.
                dialog.setCallBack((hour1, minute) -> {
                    String newTime= MeshUtils.timerFormatString(hour1,minute);
                    if (!nowTime.equals(newTime)) {
                        tvTimerSelectHint.setText(newTime);
                    }
                });

                // Seeds the picker with the time currently shown, parsed from the same two-digit
                // positions used on confirm.
                int hour = Integer.parseInt(nowTime.substring(0, 2));
                int min = Integer.parseInt(nowTime.substring(3, 5));
                dialog.setValueHour(hour);
                dialog.setValueMinute(min);
                dialog.show(getFragmentManager(), "");
            }
        });
        layoutDaytimeSelect.setOnClickListener(view -> {
            if (positionSelect!=2){
                if (positionSelect==0){
                    repeatType=17;
                    timeoutValue=1;
                }
                positionSelect=2;
                refreshUI();
            }
        });
        layoutDaytimeSelectHint.setOnClickListener(view -> {
            if (positionSelect==2) {
                String nowTime = tvDaytimeSelectHint.getText().toString();
                SmartTimerSettingDialog dialog = new SmartTimerSettingDialog();
                dialog.setCallBack((hour2, minute) -> {
                    String newTime= MeshUtils.timerFormatString(hour2,minute);
                    if (!nowTime.equals(newTime)) {
                        tvDaytimeSelectHint.setText(newTime);
                        // Saving the whole mMeshHawk object under Key_Hawk_Mesh lets the next
                        // opening start from this time (see the isEmpty check below).
                        MeshUtils.mMeshHawk.hawkTimerDaytime = newTime;
                        Hawk.put(MeshUtils.Key_Hawk_Mesh, MeshUtils.mMeshHawk);
                    }
                });
                int hour = Integer.parseInt(nowTime.substring(0, 2));
                int min = Integer.parseInt(nowTime.substring(3, 5));
                dialog.setValueHour(hour);
                dialog.setValueMinute(min);
                dialog.show(getFragmentManager(), "");
            }
        });
        layoutNightSelect.setOnClickListener(view -> {
            if (positionSelect!=3){
                if (positionSelect==0){
                    repeatType=17;
                    timeoutValue=1;
                }
                positionSelect=3;
                refreshUI();
            }
        });
        layoutNightSelectHint.setOnClickListener(view -> {
            if (positionSelect==3) {
                String nowTime = tvNightSelectHint.getText().toString();
                SmartTimerSettingDialog dialog = new SmartTimerSettingDialog();

                dialog.setCallBack((hour3, minute) -> {
                    String newTime= MeshUtils.timerFormatString(hour3,minute);
                    if (!nowTime.equals(newTime)) {
                        tvNightSelectHint.setText(newTime);
                        MeshUtils.mMeshHawk.hawkTimerNight = newTime;
                        Hawk.put(MeshUtils.Key_Hawk_Mesh, MeshUtils.mMeshHawk);
                    }
                });
                int hour = Integer.parseInt(nowTime.substring(0, 2));
                int min = Integer.parseInt(nowTime.substring(3, 5));
                dialog.setValueHour(hour);
                dialog.setValueMinute(min);
                dialog.show(getFragmentManager(), "");
            }
        });
        // Works whether or not a mode is selected. The dialog opens on the current repeat type.
        layoutRepeatSelect.setOnClickListener(view -> {
                SmartTimerRepeatDialog dialog = new SmartTimerRepeatDialog();
                dialog.setRepeatType(repeatType);
                // Choosing once (16) forces timeout on. Choosing every day (17) leaves the timeout
                // as it was.
                dialog.setCallBack((repeatType) -> {
                    this.repeatType=repeatType;
                    if (this.repeatType== 16){
                        this.timeoutValue=1;
                    }
                    refreshUI();
                });
                dialog.show(getFragmentManager(), "");
        });
        // Toggle: 1 becomes 0, and any other value, including 0, becomes 1.
        layoutTimeoutSelect.setOnClickListener(view -> {
            if (timeoutValue==1){
                timeoutValue=0;
            }else{
                timeoutValue=1;
            }
                refreshUI();
        });

        // Indexes 3 and 4 of the returned array are taken as the current hour and minute.
        int []timeArray= MeshUtils.getCurrentTimeArray();
        int hour=timeArray[3];
        int min=timeArray[4];
        tvTimerSelectHint.setText(MeshUtils.timerFormatString(hour,min));//default is current time
        // An empty stored string means no daytime value was ever saved, so the current time is
        // shown instead.
        if (MeshUtils.mMeshHawk.hawkTimerDaytime.isEmpty()){
            tvDaytimeSelectHint.setText(MeshUtils.timerFormatString(hour,min));
        }else {
            tvDaytimeSelectHint.setText(MeshUtils.mMeshHawk.hawkTimerDaytime);
        }
        if (MeshUtils.mMeshHawk.hawkTimerNight.isEmpty()){
            tvNightSelectHint.setText(MeshUtils.timerFormatString(hour,min));
        }else {
            tvNightSelectHint.setText(MeshUtils.mMeshHawk.hawkTimerNight);
        }

        // Restores the last confirmed or default order, overriding the defaults above but only on
        // the selected mode's row. If slot 5 is 0, nothing is selected and confirm stays disabled.
        positionSelect=MeshUtils.tempSmartOrder.orderArray[5];
        repeatType=MeshUtils.tempSmartOrder.orderArray[1];
        timeoutValue=MeshUtils.tempSmartOrder.orderArray[2];
        if (positionSelect==1){
            tvTimerSelectHint.setText(MeshUtils.timerFormatString(MeshUtils.tempSmartOrder.orderArray[3],MeshUtils.tempSmartOrder.orderArray[4]));
        }else if(positionSelect==2){
            tvDaytimeSelectHint.setText(MeshUtils.timerFormatString(MeshUtils.tempSmartOrder.orderArray[3],MeshUtils.tempSmartOrder.orderArray[4]));
        }else if(positionSelect==3){
            tvNightSelectHint.setText(MeshUtils.timerFormatString(MeshUtils.tempSmartOrder.orderArray[3],MeshUtils.tempSmartOrder.orderArray[4]));
        }

        refreshUI();
    }

    /**
     * Derives the whole display from positionSelect, repeatType and timeoutValue, so every handler
     * that changes one of them calls this afterwards.
     */
    private void refreshUI() {
        if (positionSelect==0){
            ivConfirm.setClickable(false);
            ivConfirm.setImageResource(R.mipmap.icon_mesh_smart_confirm_off);
        }else{
            ivConfirm.setClickable(true);
            ivConfirm.setImageResource(R.mipmap.icon_mesh_smart_confirm_on);
        }
        // Only the selected mode's time row is shown. With 0 selected, all three are hidden.
        layoutTimerSelectHint.setVisibility(positionSelect==1?View.VISIBLE:View.GONE);
        layoutDaytimeSelectHint.setVisibility(positionSelect==2?View.VISIBLE:View.GONE);
        layoutNightSelectHint.setVisibility(positionSelect==3?View.VISIBLE:View.GONE);

        tvTimerSelect.setTextColor(positionSelect==1?getColor(R.color.color_007EFF):getColor(R.color.black));
        tvDaytimeSelect.setTextColor(positionSelect==2?getColor(R.color.color_007EFF):getColor(R.color.black));
        tvNightSelect.setTextColor(positionSelect==3?getColor(R.color.color_007EFF):getColor(R.color.black));

        ivTimerSelect.setBackgroundResource(positionSelect==1? R.mipmap.icon_mesh_smart_select_on:R.mipmap.icon_mesh_smart_select_off);
        ivDaytimeSelect.setBackgroundResource(positionSelect==2?R.mipmap.icon_mesh_smart_select_on:R.mipmap.icon_mesh_smart_select_off);
        ivNightSelect.setBackgroundResource(positionSelect==3?R.mipmap.icon_mesh_smart_select_on:R.mipmap.icon_mesh_smart_select_off);

        // For a repeat type other than 16 or 17, such as the initial 0, the hint keeps whatever
        // text it had.
        if (repeatType==16){
            tvRepeatHint.setText(R.string.mesh_smart_timer_once);
        }else if(repeatType==17){
            tvRepeatHint.setText(R.string.mesh_smart_timer_every_day);
        }

        // The timeout icon reads on only for value 1.
        ivTimeoutSelect.setBackgroundResource(timeoutValue==1?R.mipmap.icon_mesh_smart_select_on:R.mipmap.icon_mesh_smart_select_off);
    }

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // Not exported, so broadcasts from other apps cannot reach this receiver.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, mFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  SmartDeviceListActivity BroadcastReceiver msg:" + msg);

            // Only a false connection state acts, closing the screen. A true state and every other
            // message, including this screen's confirm broadcast, are ignored.
            if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    finish();
                }
            }
        }
    }
}
