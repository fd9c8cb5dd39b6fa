/*
 * Runs the main measuring screen: it binds BluetoothLeService, registers gattReceiver for that
 * service's connection and data broadcasts, and turns each data packet into on-screen oxygen, bmp
 * and pi readings checked against limits that loadRanges reads from preferences. Wave samples
 * reach the ChartView through ChartHandler, and an alarm sound plays while any reading shows the
 * alert colour, unless the PlayerCheck preference mutes it. A recording started from the screen
 * keeps valid samples while a ProgressTicker thread moves six 15-second bars through
 * progressHandler. A save or a disconnect writes averages to recordDao and the oxygen and bmp
 * series to JSON files. Rotation swaps the layout in place, so the activity's fields, not its
 * views, carry the state across.
 */
package cn.com.daltalix.oxygen.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.com.daltalix.oxygen.activity.child.LangSwitcher;
import cn.com.daltalix.oxygen.activity.child.LangSwitcher_;
import cn.com.daltalix.oxygen.activity.child.UserGuideActivity_;
import cn.com.daltalix.oxygen.base.ActivityBase;
import cn.com.daltalix.oxygen.entity.DrawerLayoutInfo;
import cn.com.daltalix.oxygen.entity.EventBusCarrier;
import cn.com.daltalix.oxygen.entity.Familyinfo;
import cn.com.daltalix.oxygen.entity.Recorders;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.entity.VersionInfo;
import cn.com.daltalix.oxygen.service.BluetoothLeService;
import cn.com.daltalix.oxygen.service.DataSerVice;
import cn.com.daltalix.oxygen.util.FileUtils;
import cn.com.daltalix.oxygen.util.LanguageUtils;
import cn.com.daltalix.oxygen.util.CommonUtils;
import cn.com.daltalix.oxygen.util.PreferenceUtils;
import cn.com.daltalix.oxygen.view.ChartView;
import cn.com.daltalix.oxygen.view.CircleImageView;
import cn.com.daltalix.oxygen.view.ActivateDialog;
import cn.com.daltalix.oxygen.view.ConfirmDialog2;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import adapter.DrawerAdapter;
import com.google.gson.Gson;

@SuppressLint("NewApi")
public class MainActivity extends ActivityBase {
   /**
    * Static so handleEvent and onActivityResult can write commands through it. Set in
    * onServiceConnected, and cleared by onServiceDisconnected and onDestroy.
    */
   public static BluetoothLeService bleService;
   /**
    * Set by findCharacteristics to the characteristic whose notifications were switched on.
    */
   public static BluetoothGattCharacteristic notifyCharacteristic;
   /**
    * Target of every command write here: {1} after the first code-1 packet and the five-byte limit
    * command. findCharacteristics assigns it only for the 0000fff2 UUID.
    */
   public static BluetoothGattCharacteristic writeCharacteristic;
   /**
    * True from a first back press until exitTask clears it two seconds later. A second press
    * inside that window exits.
    */
   private static Boolean exitPressed = Boolean.FALSE;
   DrawerLayout drawerLayout;
   TextView drawerTitleText;
   TextView drawerSubText;
   RelativeLayout chartContainer;
   private ChartView chartView;
   private ChartHandler chartHandler;
   CheckBox alarmSwitch;
   TextView userNameText;
   ListView drawerList;
   CircleImageView avatarView;
   /**
    * Set true by the save button so the disconnect branch of gattReceiver does not save the same
    * session again. Cleared when a new recording starts.
    */
   private boolean savePending;
   ImageView breathImage;
   TextView oxygenValue;
   ImageButton leftButton;
   TextView titleText;
   TextView bmpValue;
   ImageButton bleButton;
   TextView bleStatusText;
   String downloadUrl;
   ConfirmDialog2 updateDialog;
   TextView piValue;
   TextView idleHintOne;
   TextView batteryText;
   TextView recordHintOne;
   TextView recordHintTwo;
   TextView connectHint;
   TextView oxygenAlert;
   TextView bmpAlert;
   TextView piAlert;
   TextView oxygenRange;
   TextView bmpRange;
   TextView piRange;
   TextView connectedHint;
   Dao equipmentDao;
   Dao recordDao;
   ProgressBar sectorBar1;
   ProgressBar sectorBar2;
   ProgressBar sectorBar3;
   ProgressBar sectorBar4;
   ProgressBar sectorBar5;
   ProgressBar sectorBar6;
   TextView label15s;
   TextView label30s;
   TextView label45s;
   TextView label60s;
   TextView label75s;
   TextView macText;
   /**
    * Alarm limits for the three readings. loadRanges fills them, with defaults for unset values,
    * before each data packet is judged.
    */
   int oxyMax;
   int oxyMin;
   int bmpMax;
   int bmpMin;
   int piMax;
   int piMin;
   String pendingAddress = null;
   String pendingName = null;
   /**
    * True once the service is bound and again after service discovery, false after a GATT
    * disconnect. Layout swaps and onRestart use it to choose between rebuilding the Bluetooth
    * header and showing the connected views.
    */
   boolean serviceConnected = false;
   /**
    * Follows the GATT connected and disconnected broadcasts. Starting a recording needs it, and
    * the Bluetooth button's look is restored from it after a rotation.
    */
   boolean gattConnected = false;
   /**
    * Set only by showRecordingView and showIdleView. While true, gattReceiver keeps samples and
    * ProgressTicker keeps running.
    */
   boolean recording = false;
   /**
    * barIndex and secondInBar are written each second by the ticker thread and read by
    * progressHandler and updateSectorBars on the main thread.
    */
   int barIndex;
   int secondInBar;
   /**
    * Timestamp taken when recording starts and stored with the saved record.
    */
   private String recordTime = null;
   /**
    * Sample lists for the current recording. Oxygen and bmp hold Integers and pi holds Doubles,
    * which is what the casts in saveRecord expect.
    */
   private ArrayList oxyValues;
   private ArrayList bmpValues;
   private ArrayList piValues;
   DataSerVice dataService;
   /**
    * Holds the result of the one write of command {1}. A failed write leaves it false, so the next
    * code-1 packet tries again.
    */
   public boolean oxyCommandSent = false;
   public boolean rangeCommandSent = false;
   /**
    * Result of bindService. It guards the receiver unregistration and rebinding, because the
    * receiver is registered only after a successful bind connects.
    */
   boolean serviceBound = false;
   /**
    * Address picked in BluetoothActivity and passed to connect in onServiceConnected.
    */
   private String deviceAddress;
   MediaPlayer alarmPlayer;
   /**
    * True from alarm start until stopAlarm or playback completion. It keeps playAlarm from
    * stacking players.
    */
   private boolean audioPlaying;
   AnimationDrawable breathAnimation;
   View headerView;
   Animation bleTranslateAnim;
   /**
    * Binding happens only in onActivityResult after a device is picked, so each connection to the
    * service starts here.
    */
   private final ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         System.out.println("=====准备连接====");
         // The binder is cast to BluetoothLeService.LocalBinder, so the service must run in this
         // process.
         MainActivity.bleService = ((BluetoothLeService.LocalBinder) binder).getService();
         if (!MainActivity.bleService.initialize()) {
            MainActivity.this.finish();
         }

         // The receiver is registered per binding. onActivityResult unregisters it before
         // rebinding and onDestroy does so at the end, which keeps it from being registered twice.
         MainActivity.this.registerReceiver(MainActivity.this.gattReceiver, createGattIntentFilter());
         MainActivity.bleService.connect(MainActivity.this.deviceAddress);
         MainActivity.this.serviceConnected = true;
         // Hides the connect hint as soon as the service is bound, before the GATT link reports
         // connected.
         MainActivity.this.connectHint.setVisibility(View.GONE);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         // The service link is lost here without a GATT broadcast, so only the static reference is
         // dropped; the screen state stays as it was.
         System.out.println("=====连接出现了异常====");
         MainActivity.bleService = null;
      }
   };
   /**
    * Handles the four actions from createGattIntentFilter on the main thread: service discovery,
    * data packets, disconnect and connect. Each one updates the shared flags and views that the
    * rest of the activity reads.
    */
   private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         System.out.println("action:" + action);
         // Runs for every action and reads BluetoothActivity.selectedDevice, so a device must have
         // been picked before any broadcast arrives.
         MainActivity.this.macText.setText("Mac:" + BluetoothActivity.selectedDevice.getAddress());
         // Discovery finds the notify and write characteristics. It then makes sure the sample
         // lists exist and starts a fresh chart for the new connection.
         if ("cn.com.daltalix.oxygen.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            System.out.println("============COVERED=========");
            MainActivity.this.findCharacteristics(MainActivity.bleService.getSupportedGattServices());
            if (MainActivity.this.oxyValues == null) {
               MainActivity.this.oxyValues = new ArrayList();
            }

            if (MainActivity.this.bmpValues == null) {
               MainActivity.this.bmpValues = new ArrayList();
            }

            if (MainActivity.this.piValues == null) {
               MainActivity.this.piValues = new ArrayList();
            }

            // refreshChart swaps in a new ChartView, so the wave from any earlier connection is
            // dropped.
            MainActivity.this.refreshChart();
            MainActivity.this.serviceConnected = true;
            // The breathing animation is driven only in portrait, here and in the other places it
            // starts or stops.
            if (MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
               MainActivity.this.startBreathing();
            }
         } else if ("cn.com.daltalix.oxygen.ACTION_DATA_AVAILABLE".equals(action)) {
            // Limits are reread for every packet, so changes made in the settings screen apply at
            // once.
            MainActivity.this.loadRanges();
            byte[] command = {1};

            try {
               // Missing int extras read as 0. A 0 wave value is then filtered out by
               // ChartHandler, which keeps only 1 to 126.
               final int waveValue = intent.getExtras().getInt("aa");
               int battery = intent.getExtras().getInt("eq");
               int code = intent.getExtras().getInt("code");

               // The first code-1 packet after connecting triggers one write of {1}, which repeats
               // only until a write returns true.
               if (!MainActivity.this.oxyCommandSent && code == 1) {
                  MainActivity.this.oxyCommandSent = MainActivity.bleService.writeCharacteristic(BluetoothActivity.selectedDevice.getAddress(), MainActivity.writeCharacteristic, command);
               }

               // The wave value reaches the chart through chartHandler, straight from here so the
               // samples keep their order. That handler was created in initialize, so the chart
               // itself is touched only on that handler's thread.
               Message message = new Message();
               Bundle bundle = new Bundle();
               bundle.putInt("max", waveValue);
               message.setData(bundle);
               MainActivity.this.chartHandler.sendMessage(message);
               // The battery text is built from a string resource and the eq extra, e.g. 80 shows
               // the resource text followed by "80%".
               if (code == 1) {
                  MainActivity.this.batteryText.setText(MainActivity.this.getString(2131624066) + battery + "%");
               }

               String oxygenText = intent.getStringExtra("cn.com.daltalix.oxygen.EXTRA_DATA");
               String bmpText = intent.getStringExtra("maibo");
               String piText = intent.getStringExtra("pi");
               // A packet counts as a reading packet if any of the three strings is present. Any
               // parse failure jumps to the catch below, after the wave sample has already gone to
               // the chart.
               if (piText != null || oxygenText != null || bmpText != null) {
                  // pi arrives as a whole number in tenths: "35" gives 35 * 10 / 100 = 3.5.
                  double pi = Double.parseDouble(piText) * 10.0D / 100.0D;
                  int oxygen = Integer.parseInt(oxygenText);
                  int bmp = Integer.parseInt(bmpText);
                  // Only valid samples are kept: oxygen 0, below 0 or 127, bmp 255 or 0 and below,
                  // and pi 0 and below are skipped. A session can therefore end with an empty list
                  // even though packets arrived.
                  if (MainActivity.this.recording) {
                     if (oxygen > 0 && oxygen != 127) {
                        MainActivity.this.oxyValues.add(Integer.valueOf(oxygen));
                     }

                     if (bmp != 255 && bmp > 0) {
                        MainActivity.this.bmpValues.add(Integer.valueOf(bmp));
                     }

                     if (pi > 0.0D) {
                        MainActivity.this.piValues.add(Double.valueOf(pi));
                     }
                  }

                  // pi at or below 0 shows "---". Above piMax or below piMin it shows the value in
                  // the alert colour #b00303 with an alert text, unless the matching PI_*_BTN
                  // preference is set, in which case it shows white with no alert text. For
                  // example, with piMax 20 a pi of 20.5 counts as high.
                  if (pi <= 0.0D) {
                     MainActivity.this.piValue.setText("---");
                     MainActivity.this.piValue.setTextColor(Color.parseColor("#0f212f"));
                  } else if (pi > MainActivity.this.piMax) {
                     if (!PreferenceUtils.getBoolean(MainActivity.this, "PI_MAX_BTN")) {
                        MainActivity.this.piValue.setTextColor(Color.parseColor("#b00303"));
                        MainActivity.this.piAlert.setText(MainActivity.this.getString(2131624093));
                     } else if (PreferenceUtils.getBoolean(MainActivity.this, "PI_MAX_BTN")) {
                        MainActivity.this.piValue.setTextColor(Color.parseColor("#FFFFFF"));
                        MainActivity.this.piAlert.setText("");
                     }

                     MainActivity.this.piValue.setText("" + pi);
                  } else if (pi < MainActivity.this.piMin) {
                     if (!PreferenceUtils.getBoolean(MainActivity.this, "PI_MIN_BTN")) {
                        MainActivity.this.piValue.setTextColor(Color.parseColor("#b00303"));
                        MainActivity.this.piAlert.setText(MainActivity.this.getString(2131624094));
                     } else if (PreferenceUtils.getBoolean(MainActivity.this, "PI_MIN_BTN")) {
                        MainActivity.this.piValue.setTextColor(Color.parseColor("#FFFFFF"));
                        MainActivity.this.piAlert.setText("");
                     }

                     MainActivity.this.piValue.setText("" + pi);
                  } else {
                     MainActivity.this.piValue.setText("" + pi);
                     MainActivity.this.piValue.setTextColor(Color.parseColor("#0f212f"));
                     MainActivity.this.piAlert.setText("");
                  }

                  // Oxygen 127 and values of 0 and below show "---" with no alert. Other values
                  // use the same high, low and in-range rules as pi, with the OXY_*_BTN
                  // preferences.
                  if (oxygen > 0 && oxygen != 127) {
                     if (oxygen > MainActivity.this.oxyMax) {
                        if (!PreferenceUtils.getBoolean(MainActivity.this, "OXY_MAX_BTN")) {
                           MainActivity.this.oxygenValue.setTextColor(Color.parseColor("#b00303"));
                           MainActivity.this.oxygenAlert.setText(MainActivity.this.getString(2131624093));
                        } else if (PreferenceUtils.getBoolean(MainActivity.this, "OXY_MAX_BTN")) {
                           MainActivity.this.oxygenValue.setTextColor(Color.parseColor("#FFFFFF"));
                           MainActivity.this.oxygenAlert.setText("");
                        }

                        MainActivity.this.oxygenValue.setText("" + oxygenText);
                     } else if (oxygen < MainActivity.this.oxyMin) {
                        if (!PreferenceUtils.getBoolean(MainActivity.this, "OXY_MIN_BTN")) {
                           MainActivity.this.oxygenValue.setTextColor(Color.parseColor("#b00303"));
                           MainActivity.this.oxygenAlert.setText(MainActivity.this.getString(2131624094));
                        } else if (PreferenceUtils.getBoolean(MainActivity.this, "OXY_MIN_BTN")) {
                           MainActivity.this.oxygenValue.setTextColor(Color.parseColor("#FFFFFF"));
                           MainActivity.this.oxygenAlert.setText("");
                        }

                        MainActivity.this.oxygenValue.setText("" + oxygenText);
                     } else {
                        MainActivity.this.oxygenValue.setText("" + oxygenText);
                        MainActivity.this.oxygenValue.setTextColor(Color.parseColor("#0f212f"));
                        MainActivity.this.oxygenAlert.setText("");
                     }
                  } else {
                     MainActivity.this.oxygenValue.setText("---");
                     MainActivity.this.oxygenAlert.setText("");
                     MainActivity.this.oxygenValue.setTextColor(Color.parseColor("#0f212f"));
                  }

                  // bmp 255 or any negative value shows "---". The low test comes before the high
                  // test, and the BMP_*_BTN preferences suppress the alert colour in the same way.
                  if (bmp == 255 || bmp < 0 || bmp == -1) {
                     MainActivity.this.bmpValue.setText("---");
                     MainActivity.this.bmpValue.setTextColor(Color.parseColor("#0f212f"));
                  } else if (bmp < MainActivity.this.bmpMin) {
                     if (!PreferenceUtils.getBoolean(MainActivity.this, "BMP_MIN_BTN")) {
                        MainActivity.this.bmpValue.setTextColor(Color.parseColor("#b00303"));
                        MainActivity.this.bmpAlert.setText(MainActivity.this.getString(2131624094));
                     } else if (PreferenceUtils.getBoolean(MainActivity.this, "BMP_MIN_BTN")) {
                        MainActivity.this.bmpValue.setTextColor(Color.parseColor("#FFFFFF"));
                        MainActivity.this.bmpAlert.setText("");
                     }

                     MainActivity.this.bmpValue.setText("" + bmpText);
                  } else if (bmp > MainActivity.this.bmpMax) {
                     if (!PreferenceUtils.getBoolean(MainActivity.this, "BMP_MAX_BTN")) {
                        MainActivity.this.bmpValue.setTextColor(Color.parseColor("#b00303"));
                        MainActivity.this.bmpAlert.setText(MainActivity.this.getString(2131624093));
                     } else if (PreferenceUtils.getBoolean(MainActivity.this, "BMP_MAX_BTN")) {
                        MainActivity.this.bmpValue.setTextColor(Color.parseColor("#FFFFFF"));
                        MainActivity.this.bmpAlert.setText("");
                     }

                     MainActivity.this.bmpValue.setText("" + bmpText);
                  } else {
                     MainActivity.this.bmpValue.setText("" + bmpText);
                     MainActivity.this.bmpValue.setTextColor(Color.parseColor("#0f212f"));
                     MainActivity.this.bmpAlert.setText("");
                  }

                  // A true PlayerCheck means muted, as toggleAlarmSwitch stores it, so each packet
                  // stops any playing alarm.
                  if (PreferenceUtils.getBoolean(MainActivity.this, "PlayerCheck")) {
                     MainActivity.this.stopAlarm();
                     System.out.println("-------stop-------------");
                  } else if (!PreferenceUtils.getBoolean(MainActivity.this, "PlayerCheck")) {
                     // Any reading in the alert colour plays the alarm. It stops only when all
                     // three show the normal colour #0f212f. A white, suppressed reading matches
                     // neither test, so with oxygen white and the others normal the alarm keeps
                     // its state.
                     if (MainActivity.this.bmpValue.getCurrentTextColor() != Color.parseColor("#b00303") && MainActivity.this.piValue.getCurrentTextColor() != Color.parseColor("#b00303") && MainActivity.this.oxygenValue.getCurrentTextColor() != Color.parseColor("#b00303")) {
                        if (MainActivity.this.bmpValue.getCurrentTextColor() == Color.parseColor("#0f212f") && MainActivity.this.piValue.getCurrentTextColor() == Color.parseColor("#0f212f") && MainActivity.this.oxygenValue.getCurrentTextColor() == Color.parseColor("#0f212f") && MainActivity.this.alarmPlayer != null) {
                           MainActivity.this.stopAlarm();
                        }
                     } else {
                        MainActivity.this.playAlarm();
                     }
                  }

                  // The animation stops only when oxygen is 127 or above, bmp is 255 or above, and
                  // pi is 0. For example, 127, 255 and 0 stops it, while 127, 255 and 1.2 keeps it
                  // running.
                  if (oxygen < 127 || bmp < 255 || pi != 0.0D) {
                     if (MainActivity.this.breathAnimation == null && MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        MainActivity.this.startBreathing();
                     }
                  } else if (MainActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && MainActivity.this.breathAnimation != null && MainActivity.this.breathAnimation.isRunning()) {
                     MainActivity.this.breathAnimation.stop();
                     MainActivity.this.breathAnimation = null;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if ("cn.com.daltalix.oxygen.ACTION_GATT_DISCONNECTED".equals(action)) {
            System.out.println("----ACTION_GATT_DISCONNECTED----");
            MainActivity.this.refreshChart();
            MainActivity.this.serviceConnected = false;
            if (MainActivity.this.breathAnimation != null && MainActivity.this.breathAnimation.isRunning()) {
               MainActivity.this.breathAnimation.stop();
            }

            MainActivity.this.resetValues();
            if (MainActivity.this.bleButton != null) {
               MainActivity.this.bleButton.setSelected(false);
               MainActivity.this.bleButton.setImageResource(2131165345);
            }

            MainActivity.this.gattConnected = false;
            // A session already saved with the save button has savePending true and is not saved
            // twice. Otherwise saveRecord still shows its too-short toast when there is too little
            // data.
            if (!MainActivity.this.savePending) {
               MainActivity.this.saveRecord();
            }

            MainActivity.this.clearMeasurements();
            // Rebuilds the header so its connection animation runs again for the next connection.
            MainActivity.this.initBleHeader();
            MainActivity.this.showIdleView();
         } else if ("cn.com.daltalix.oxygen.ACTION_GATT_CONNECTED".equals(action)) {
            MainActivity.this.gattConnected = true;
            MainActivity.this.bleButton.setSelected(true);
            MainActivity.this.bleButton.setImageResource(2131165344);
         }

      }
   };
   /**
    * Seconds since the current recording started. The ticker thread increments it, and saveRecord
    * needs at least 3.
    */
   private int elapsedSeconds = 0;
   // The ticker of the current recording; one that a new start replaced ends on its next tick.
   private MainActivity.ProgressTicker progressTicker;
   /**
    * Created on the thread that builds the activity, so ProgressTicker's messages update the bars
    * there. Messages 1 to 6 stand for bar indexes 0 to 5, 0 starts a new 90-second round, and 7
    * goes back to idle.
    */
   private Handler progressHandler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         switch(message.what) {
         // The ticker sends 0 just before it increments elapsedSeconds, so the - 1 undoes an
         // increment that has already run. If the value reads 91, the labels show 105, 120, 135,
         // 150 and 165 seconds.
         case 0:
            MainActivity.this.sectorBar1.setProgress(0);
            MainActivity.this.sectorBar2.setProgress(0);
            MainActivity.this.sectorBar3.setProgress(0);
            MainActivity.this.sectorBar4.setProgress(0);
            MainActivity.this.sectorBar5.setProgress(0);
            MainActivity.this.sectorBar6.setProgress(0);
            MainActivity.this.label15s.setText(CommonUtils.formatMinutesSeconds(MainActivity.this.elapsedSeconds - 1 + 15));
            MainActivity.this.label30s.setText(CommonUtils.formatMinutesSeconds(MainActivity.this.elapsedSeconds - 1 + 30));
            MainActivity.this.label45s.setText(CommonUtils.formatMinutesSeconds(MainActivity.this.elapsedSeconds - 1 + 45));
            MainActivity.this.label60s.setText(CommonUtils.formatMinutesSeconds(MainActivity.this.elapsedSeconds - 1 + 60));
            MainActivity.this.label75s.setText(CommonUtils.formatMinutesSeconds(MainActivity.this.elapsedSeconds - 1 + 75));
            break;
         case 1:
            // Index 0 with secondInBar 0 is the first second of a round. Here the last bar of
            // the previous round, sectorBar6, is filled instead of sectorBar1.
            if (MainActivity.this.secondInBar == 0) {
               MainActivity.this.sectorBar6.setProgress(15);
            } else {
               MainActivity.this.sectorBar1.setProgress(MainActivity.this.secondInBar);
            }
            break;
         case 2:
            if (MainActivity.this.secondInBar == 0) {
               MainActivity.this.sectorBar1.setProgress(15);
            } else {
               MainActivity.this.sectorBar2.setProgress(MainActivity.this.secondInBar);
            }
            break;
         case 3:
            if (MainActivity.this.secondInBar == 0) {
               MainActivity.this.sectorBar2.setProgress(15);
            } else {
               MainActivity.this.sectorBar3.setProgress(MainActivity.this.secondInBar);
            }
            break;
         case 4:
            if (MainActivity.this.secondInBar == 0) {
               MainActivity.this.sectorBar3.setProgress(15);
            } else {
               MainActivity.this.sectorBar4.setProgress(MainActivity.this.secondInBar);
            }
            break;
         case 5:
            if (MainActivity.this.secondInBar == 0) {
               MainActivity.this.sectorBar4.setProgress(15);
            } else {
               MainActivity.this.sectorBar5.setProgress(MainActivity.this.secondInBar);
            }
            break;
         case 6:
            if (MainActivity.this.secondInBar == 0) {
               MainActivity.this.sectorBar5.setProgress(15);
            } else {
               MainActivity.this.sectorBar6.setProgress(MainActivity.this.secondInBar);
            }
            break;
         // Sent by a ticker that is ending. It clears the bars and restores the layout's fixed
         // labels.
         case 7:
            MainActivity.this.sectorBar1.setProgress(0);
            MainActivity.this.sectorBar2.setProgress(0);
            MainActivity.this.sectorBar3.setProgress(0);
            MainActivity.this.sectorBar4.setProgress(0);
            MainActivity.this.sectorBar5.setProgress(0);
            MainActivity.this.sectorBar6.setProgress(0);
            MainActivity.this.label15s.setText("15s");
            MainActivity.this.label30s.setText("30s");
            MainActivity.this.label45s.setText("45s");
            MainActivity.this.label60s.setText("60s");
            MainActivity.this.label75s.setText("1m15s");
            return;
         default:
            return;
         }

      }
   };
   /**
    * Used only for the exit reset. onDestroy cancels it.
    */
   Timer exitTimer = new Timer();
   // Resets the "press back again to exit" state two seconds after the first press
   TimerTask exitTask = new TimerTask() {
      @Override
      public void run() {
         MainActivity.exitPressed = Boolean.FALSE;
      }
   };

   /**
    * Only two service UUIDs are searched. Inside them, either of two characteristic UUIDs becomes
    * the notify characteristic and has notifications enabled, while only 0000fff2 becomes the
    * write characteristic. A services list of null leaves both as they were.
    */
   private void findCharacteristics(List services) {
      if (services != null) {
         Iterator serviceIterator = services.iterator();

         List characteristics;
         while(serviceIterator.hasNext()) {
            BluetoothGattService service = (BluetoothGattService)serviceIterator.next();
            String uuid = service.getUuid().toString();
            Log.d("BLUE", "========UUID========" + uuid);
            characteristics = service.getCharacteristics();
            if (uuid.equals("0000fff0-0000-1000-8000-00805f9b34fb") || uuid.equals("cdeacb80-5235-4c07-8846-93a37ee6b86d")) {
               Iterator characteristicIterator = characteristics.iterator();

               while(characteristicIterator.hasNext()) {
                  BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic)characteristicIterator.next();
                  uuid = characteristic.getUuid().toString();
                  Log.d("BLUE", "========UUID========1" + uuid);
                  if (uuid.equals("0000fff3-0000-1000-8000-00805f9b34fb") || uuid.equals("cdeacb81-5235-4c07-8846-93a37ee6b86d")) {
                     notifyCharacteristic = characteristic;
                     bleService.setCharacteristicNotification(characteristic, true);
                  }

                  if (uuid.equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                     writeCharacteristic = characteristic;
                  }
               }
            }
         }
      }

   }

   public static String addHttpPrefix(String url) {
      url = url.trim().replace(" ", "");
      String lower = url.toLowerCase(Locale.ROOT);
      if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
         url = "http://" + url;
      }

      return url;
   }

   /**
    * Builds the five drawer entries. Each names a screen class, except the last, whose null class
    * starts a version check answered in handleResult.
    */
   private void setupDrawer() {
      final List items = new ArrayList();
      items.add(new DrawerLayoutInfo(this.getString(2131624153), RecodeActivity_.class, 2131165300));
      items.add(new DrawerLayoutInfo(this.getString(2131623941), OxygenSettingActivity_.class, 2131165301));
      items.add(new DrawerLayoutInfo(this.getString(2131624240), UserGuideActivity_.class, 2131165302));
      items.add(new DrawerLayoutInfo(this.getString(2131624086), LangSwitcher_.class, 2131165303));
      items.add(new DrawerLayoutInfo(this.getString(2131624089), null, 2131165304));
      this.drawerList.setAdapter(new DrawerAdapter(this, items));
      this.drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView parent, View view, int position, long id) {
            DrawerLayoutInfo info = (DrawerLayoutInfo)items.get(position);
            if (info.mClass != null) {
               // The settings entry is matched by its label and opened for result code 0, so
               // onActivityResult can send its new limits to the device.
               if (info.name.equals(MainActivity.this.getString(2131623941))) {
                  Intent intent = new Intent(MainActivity.this, OxygenSettingActivity_.class);
                  MainActivity.this.startActivityForResult(intent, 0);
               } else {
                  MainActivity.this.startActivity(new Intent(MainActivity.this, info.mClass));
               }
            } else {
               MainActivity.this.dataService.getVersion();
            }

         }
      });
      this.avatarView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.this.startActivity(new Intent(MainActivity.this, UserInfoActivity_.class));
         }
      });
   }

   /**
    * Reruns after every layout swap, so the labels are rebuilt from elapsedSeconds. For example,
    * 200 seconds gives round 2, and the first label is 2 * 90 + 15 = 195 seconds. When
    * elapsedSeconds is 0 the layout's own labels stay.
    */
   private void initProgressBars() {
      // Each bar holds one 15-second slice, so its max is 15 and the ticker's secondInBar maps
      // straight onto progress.
      this.sectorBar1.setMax(15);
      this.sectorBar1.setProgress(0);
      this.sectorBar2.setMax(15);
      this.sectorBar2.setProgress(0);
      this.sectorBar3.setMax(15);
      this.sectorBar3.setProgress(0);
      this.sectorBar4.setMax(15);
      this.sectorBar4.setProgress(0);
      this.sectorBar5.setMax(15);
      this.sectorBar5.setProgress(0);
      this.sectorBar6.setMax(15);
      this.sectorBar6.setProgress(0);
      if (this.elapsedSeconds > 0) {
         int rounds = this.elapsedSeconds / 90;
         this.label15s.setText(CommonUtils.formatMinutesSeconds(rounds * 90 + 15));
         this.label30s.setText(CommonUtils.formatMinutesSeconds(rounds * 90 + 30));
         this.label45s.setText(CommonUtils.formatMinutesSeconds(rounds * 90 + 45));
         this.label60s.setText(CommonUtils.formatMinutesSeconds(rounds * 90 + 60));
         this.label75s.setText(CommonUtils.formatMinutesSeconds(rounds * 90 + 75));
      }

   }

   /**
    * An empty or unset member_id uses the first family member. Otherwise the member with the same
    * mid is used, and if none matches, the name stays null and the default avatar shows.
    */
   private void refreshUserInfo() {
      String memberId = PreferenceUtils.getString(this, "member_id");
      String name = null;
      String image = null;
      if (memberId != null && !memberId.equals("")) {
         Iterator<Familyinfo> iterator = MyApplication_.getInstance().getUserInfo().usermember.iterator();

         while(iterator.hasNext()) {
            Familyinfo member = iterator.next();
            if (member.mid == Integer.parseInt(memberId)) {
               name = member.name;
               image = member.userimg;
               break;
            }
         }
      } else {
         name = MyApplication_.getInstance().getUserInfo().usermember.get(0).name;
         image = MyApplication_.getInstance().getUserInfo().usermember.get(0).userimg;
      }

      this.userNameText.setText(name);
      // The default avatar is also used while loading, for an empty URI and on failure, and images
      // are cached in memory and on disk.
      if (!TextUtils.isEmpty(image)) {
         ImageLoader.getInstance().displayImage(image, this.avatarView, (new DisplayImageOptions.Builder()).showImageOnLoading(2131165299).showImageForEmptyUri(2131165299).showImageOnFail(2131165299).cacheInMemory(true).cacheOnDisk(true).build());
      } else {
         this.avatarView.setImageResource(2131165299);
      }

   }

   /**
    * Inflates a new header and starts its icon animation. The header's indicator opens the device
    * picker with request code 7, the same code the right button uses, so both pickers end in the
    * same branch of onActivityResult.
    */
   private void initBleHeader() {
      this.headerView = this.getLayoutInflater().inflate(2131427379, null);
      ImageView indicator = this.headerView.findViewById(2131230847);
      ImageView icon = this.headerView.findViewById(2131230903);
      // The icon slides from one of its own widths right and two of its heights down back to its
      // place, reversing each second for 250000 repeats.
      this.bleTranslateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 2.0F, Animation.RELATIVE_TO_SELF, 0.0F);
      this.bleTranslateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
      this.bleTranslateAnim.setDuration(1000L);
      this.bleTranslateAnim.setFillEnabled(true);
      this.bleTranslateAnim.setFillAfter(true);
      this.bleTranslateAnim.setRepeatCount(250000);
      this.bleTranslateAnim.setRepeatMode(Animation.REVERSE);
      icon.startAnimation(this.bleTranslateAnim);
      indicator.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Devices without Bluetooth LE get a toast instead of the picker.
            if (!MainActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
               MyApplication_.getInstance().showToast(2131624061);
            } else {
               Intent intent = new Intent(MainActivity.this, BluetoothActivity_.class);
               MainActivity.this.startActivityForResult(intent, 7);
            }

         }
      });
   }

   /**
    * The four actions here are the exact strings gattReceiver compares against, so both places
    * must change together.
    */
   private static IntentFilter createGattIntentFilter() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("cn.com.daltalix.oxygen.ACTION_GATT_CONNECTED");
      filter.addAction("cn.com.daltalix.oxygen.ACTION_GATT_DISCONNECTED");
      filter.addAction("cn.com.daltalix.oxygen.le.ACTION_GATT_SERVICES_DISCOVERED");
      filter.addAction("cn.com.daltalix.oxygen.ACTION_DATA_AVAILABLE");
      return filter;
   }

   /**
    * Each list is null-checked because this can run from the disconnect branch before initialize
    * has created the lists.
    */
   private void clearMeasurements() {
      if (this.bmpValues != null) {
         this.bmpValues.clear();
      }

      if (this.oxyValues != null) {
         this.oxyValues.clear();
      }

      if (this.piValues != null) {
         this.piValues.clear();
      }

   }

   /**
    * Needs at least 3 seconds and at least one valid sample of each kind; otherwise it only shows
    * a toast. Averages are integer division for oxygen and bmp, e.g. 97, 98 and 98 give 293 / 3 =
    * 97. Any failure while saving shows the failure toast.
    */
   private void saveRecord() {
      if (this.elapsedSeconds < 3 || this.oxyValues.size() == 0 || this.piValues.size() == 0 || this.bmpValues.size() == 0) {
         MyApplication_.getInstance().showToast(2131624213);
         return;
      }

      try {
         // Each path takes its own currentTimeMillis, so the two file names can differ by a
         // millisecond. The record row stores both paths.
         String oxyPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "jumper" + File.separator + "oxy" + File.separator + "json" + File.separator + System.currentTimeMillis() + ".json";
         String bmpPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "jumper" + File.separator + "bmp" + File.separator + "json" + File.separator + System.currentTimeMillis() + ".json";
         Iterator oxyIterator = this.oxyValues.iterator();

         int oxySum;
         for(oxySum = 0; oxyIterator.hasNext(); oxySum += (Integer)oxyIterator.next()) {
         }

         Iterator bmpIterator = this.bmpValues.iterator();

         int bmpSum;
         for(bmpSum = 0; bmpIterator.hasNext(); bmpSum += (Integer)bmpIterator.next()) {
         }

         // Setting the default locale affects the whole process. It makes DecimalFormat use a dot,
         // which parseDouble needs; the replace covers a comma as well.
         Locale.setDefault(Locale.ENGLISH);
         NumberFormat format = new DecimalFormat("######0.0");
         Iterator piIterator = this.piValues.iterator();

         double piSum;
         for(piSum = 0.0D; piIterator.hasNext(); piSum += (Double)piIterator.next()) {
         }

         int bmpAverage;
         if (this.bmpValues != null && this.bmpValues.size() != 0) {
            bmpAverage = bmpSum / this.bmpValues.size();
         } else {
            bmpAverage = 0;
         }

         int oxyAverage;
         if (this.oxyValues != null && this.oxyValues.size() != 0) {
            oxyAverage = oxySum / this.oxyValues.size();
         } else {
            oxyAverage = 0;
         }

         double piAverage;
         if (this.piValues != null && this.piValues.size() != 0) {
            piAverage = piSum / this.piValues.size();
         } else {
            piAverage = 0.0D;
         }

         // pi is kept to one decimal, e.g. an average of 3.46 is stored as 3.5.
         piAverage = Double.parseDouble(format.format(piAverage).replace(",", "."));
         // Only the oxygen and bmp series go to files. pi is kept only as its average in the
         // record.
         FileUtils.writeFile(oxyPath, (new Gson()).toJson(this.oxyValues));
         FileUtils.writeFile(bmpPath, (new Gson()).toJson(this.bmpValues));
         String memberId = PreferenceUtils.getString(this, "member_id");
         String memberName = null;
         int memberMid = 0;
         // The member is resolved as in refreshUserInfo. If no member matches member_id, the
         // record gets a null name and mid 0.
         if (memberId != null && !memberId.equals("")) {
            Iterator<Familyinfo> memberIterator = MyApplication_.getInstance().getUserInfo().usermember.iterator();

            while(memberIterator.hasNext()) {
               Familyinfo member = memberIterator.next();
               if (member.mid == Integer.parseInt(memberId)) {
                  memberName = member.name;
                  memberMid = Integer.parseInt(memberId);
                  break;
               }
            }
         } else {
            memberName = MyApplication_.getInstance().getUserInfo().usermember.get(0).name;
            memberMid = MyApplication_.getInstance().getUserInfo().usermember.get(0).mid;
         }

         Log.e("huan", "--------------" + this.recordTime);
         Log.e("sss", oxyPath + ":" + bmpPath);
         this.recordDao.create(new Recorders(memberMid, memberName, this.recordTime, oxyAverage, bmpAverage, piAverage, 0, oxyPath, bmpPath));
         MyApplication_.getInstance().showToast(2131624198);
      } catch (Exception e) {
         MyApplication_.getInstance().showToast(2131624197);
         e.printStackTrace();
      }

   }

   /**
    * Setting recording here starts sample collection in gattReceiver. The ticker is started
    * separately by the start button.
    */
   private void showRecordingView() {
      this.idleHintOne.setVisibility(View.GONE);
      this.recordHintOne.setVisibility(View.VISIBLE);
      this.recordHintTwo.setVisibility(View.VISIBLE);
      this.recording = true;
   }

   /**
    * Clearing recording also makes a running ProgressTicker end on its next tick and reset the
    * bars.
    */
   private void showIdleView() {
      this.idleHintOne.setVisibility(View.VISIBLE);
      this.recordHintOne.setVisibility(View.GONE);
      this.recordHintTwo.setVisibility(View.GONE);
      this.recording = false;
   }

   /**
    * Runs on first show and again after each setContentView swap, so it must find the new views
    * and may run while a session is active. The sample lists are created only if missing, which
    * keeps a recording across rotation.
    */
   public void initialize() {
      this.leftButton = this.findViewById(2131230944);
      this.bleButton = this.findViewById(2131231034);
      this.bleStatusText = this.findViewById(2131231035);
      this.titleText.setText(2131624005);

      try {
         this.initBleHeader();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // initProgressBars relabels from elapsedSeconds, so a rotation during a recording keeps the
      // current round's labels.
      this.initProgressBars();
      this.refreshChart();
      // The layout's switch is on; a stored mute shows as off, so one tap turns the alarm back on.
      if (PreferenceUtils.getBoolean(this, "PlayerCheck")) {
         this.alarmSwitch.setChecked(false);
         this.alarmSwitch.setBackgroundResource(2131165349);
      }

      // The handler is tied to the thread running this method. gattReceiver posts wave samples to
      // it, and refreshChart above has already made the chartView it draws on.
      this.chartHandler = new MainActivity.ChartHandler();
      this.setLeftButton(2131165347, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainActivity.this.toggleDrawer();
         }
      });
      // The right button reuses bleButton, so it must run after the lookup above. It opens the
      // device picker just as the header indicator does.
      this.setRightButton(2131165434, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (!MainActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
               MyApplication_.getInstance().showToast(2131624061);
            } else {
               Intent intent = new Intent(MainActivity.this, BluetoothActivity_.class);
               MainActivity.this.startActivityForResult(intent, 7);
            }

         }
      });
      this.setupDrawer();
      System.out.println("after oncreate----");
      // Loads limits now so the range texts show before the first packet.
      this.loadRanges();
      if (this.oxyValues == null) {
         this.oxyValues = new ArrayList();
      }

      if (this.bmpValues == null) {
         this.bmpValues = new ArrayList();
      }

      if (this.piValues == null) {
         this.piValues = new ArrayList();
      }

   }

   /**
    * barIndex counts the finished bars of the current round. For example, 3 fills bars 1 to 3, and
    * the next ticker message fills bar 4 partly. When no recording is running, everything goes
    * back to the idle look, which overrides initProgressBars' labels.
    */
   void updateSectorBars() {
      if (this.barIndex == 1) {
         this.sectorBar1.setProgress(15);
      }

      if (this.barIndex == 2) {
         this.sectorBar2.setProgress(15);
         this.sectorBar1.setProgress(15);
      }

      if (this.barIndex == 3) {
         this.sectorBar3.setProgress(15);
         this.sectorBar2.setProgress(15);
         this.sectorBar1.setProgress(15);
      }

      if (this.barIndex == 4) {
         this.sectorBar4.setProgress(15);
         this.sectorBar3.setProgress(15);
         this.sectorBar2.setProgress(15);
         this.sectorBar1.setProgress(15);
      }

      if (this.barIndex == 5) {
         this.sectorBar5.setProgress(15);
         this.sectorBar4.setProgress(15);
         this.sectorBar3.setProgress(15);
         this.sectorBar2.setProgress(15);
         this.sectorBar1.setProgress(15);
      }

      if (!this.recording) {
         this.sectorBar1.setProgress(0);
         this.sectorBar2.setProgress(0);
         this.sectorBar3.setProgress(0);
         this.sectorBar4.setProgress(0);
         this.sectorBar5.setProgress(0);
         this.sectorBar6.setProgress(0);
         this.label15s.setText("15s");
         this.label30s.setText("30s");
         this.label45s.setText("45s");
         this.label60s.setText("60s");
         this.label75s.setText("1m15s");
      }

   }

   /**
    * Opens the URL in an external viewer after addHttpPrefix has made sure it has a scheme.
    */
   void openUrl(String url) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(addHttpPrefix(url)));
      this.startActivity(intent);
   }

   /**
    * chartHandler reads the chartView field for each sample, so later samples go to the new view.
    */
   void refreshChart() {
      this.chartContainer.removeAllViews();
      this.chartView = new ChartView(this);
      this.chartContainer.addView(this.chartView);
   }

   /**
    * A negative stored value counts as unset. When both are unset the defaults are oxygen 85/100,
    * bmp 50/150 and pi 0/20; when only one is unset, just that bound is defaulted. For example,
    * OXY_MAX_TEXT unset and OXY_MIN_TEXT 90 gives 90/100.
    */
   void loadRanges() {
      this.oxyMax = PreferenceUtils.getInt(this, "OXY_MAX_TEXT");
      this.oxyMin = PreferenceUtils.getInt(this, "OXY_MIN_TEXT");
      if (this.oxyMax < 0 && this.oxyMin < 0) {
         this.oxygenRange.setText("85/100");
         this.oxyMax = 100;
         this.oxyMin = 85;
      } else if (this.oxyMax < 0 && this.oxyMin > 0) {
         this.oxygenRange.setText(this.oxyMin + "/100");
         this.oxyMax = 100;
      } else if (this.oxyMin < 0 && this.oxyMax > 0) {
         this.oxygenRange.setText("85/" + this.oxyMax);
         this.oxyMin = 85;
      } else {
         this.oxygenRange.setText(this.oxyMin + "/" + this.oxyMax);
      }

      this.bmpMax = PreferenceUtils.getInt(this, "BMP_MAX_TEXT");
      this.bmpMin = PreferenceUtils.getInt(this, "BMP_MIN_TEXT");
      if (this.bmpMax < 0 && this.bmpMin < 0) {
         this.bmpRange.setText("50/150");
         this.bmpMax = 150;
         this.bmpMin = 50;
      } else if (this.bmpMax < 0 && this.bmpMin > 0) {
         this.bmpRange.setText(this.bmpMin + "/150");
         this.bmpMax = 150;
      } else if (this.bmpMin < 0 && this.bmpMax > 0) {
         this.bmpRange.setText("50/" + this.bmpMax);
         this.bmpMin = 50;
      } else {
         this.bmpRange.setText(this.bmpMin + "/" + this.bmpMax);
      }

      this.piMax = PreferenceUtils.getInt(this, "PI_MAX_TEXT");
      this.piMin = PreferenceUtils.getInt(this, "PI_MIN_TEXT");
      if (this.piMax < 0 && this.piMin < 0) {
         this.piRange.setText("0/20");
         this.piMax = 20;
         this.piMin = 0;
      } else if (this.piMax < 0 && this.piMin > 0) {
         this.piRange.setText(this.piMin + "/20");
         this.piMax = 20;
      } else if (this.piMin < 0 && this.piMax > 0) {
         this.piRange.setText("0/" + this.piMax);
         this.piMin = 0;
      } else {
         this.piRange.setText(this.piMin + "/" + this.piMax);
      }

   }

   /**
    * Click handler for the buttons named by view id. One discards the session, two open other
    * screens, one saves, one opens settings for result code 0, and one starts recording. The
    * transition override runs after every click, even one that matches no case.
    */
   void handleClick(View view) {
      Intent intent;
      switch(view.getId()) {
      case 2131230820:
         // Stops the session without saving: the samples are cleared and the ticker stops on its
         // next tick.
         this.showIdleView();
         this.clearMeasurements();
         break;
      case 2131230914:
         intent = new Intent(this, HelpActivity_.class);
         this.startActivity(intent);
         break;
      case 2131231021:
         intent = new Intent(this, RecodeActivity_.class);
         this.startActivity(intent);
         break;
      case 2131231040:
         // Checks the same rule as saveRecord, so a short session leaves the recording running and
         // only shows the toast.
         if (this.elapsedSeconds >= 3 && this.oxyValues.size() != 0 && this.piValues.size() != 0 && this.bmpValues.size() != 0) {
            this.showIdleView();
            // savePending is set before saving so a later disconnect does not save this session
            // again.
            this.savePending = true;
            this.saveRecord();
            this.clearMeasurements();
         } else {
            MyApplication_.getInstance().showToast(2131624213);
         }
         break;
      case 2131231082:
         intent = new Intent(this, OxygenSettingActivity_.class);
         this.startActivityForResult(intent, 0);
         break;
      case 2131231100:
         // Recording needs a live GATT connection, which gattConnected tracks from the broadcasts.
         if (!this.gattConnected) {
            MyApplication_.getInstance().showToast(2131624119);
         } else {
            this.showRecordingView();
            this.recordTime = CommonUtils.getCurrentDateTime();
            (new Thread(this.progressTicker = new ProgressTicker())).start();
            // The new thread sleeps a second before its first tick, so resetting elapsedSeconds
            // after start still takes effect before it is read.
            this.savePending = false;
            this.elapsedSeconds = 0;
         }
         break;
      default:
         break;
      }

      this.overridePendingTransition(2130772000, 2130772001);
   }

   /**
    * Routes sound to the speaker and then starts the alarm resource unless one is already playing.
    * Any failure is only logged.
    */
   void playAlarm() {
      try {
         AudioManager audioManager = (AudioManager)this.getSystemService("audio");
         audioManager.setMode(2);
         audioManager.setMicrophoneMute(false);
         audioManager.setSpeakerphoneOn(true);
         this.setVolumeControlStream(3);
         // A player is created and started only when audioPlaying is false, so repeated alarm
         // packets neither restart the sound nor lose the playing player that stopAlarm stops.
         if (!this.audioPlaying) {
            this.alarmPlayer = MediaPlayer.create(this, 2131558400);
            System.out.println("---------play-----------");
            this.alarmPlayer.start();
            this.audioPlaying = true;
         }

         // On completion the player is released and audioPlaying cleared, so the next packet still
         // in alert starts the sound again. A reading kept in alert therefore repeats the alarm.
         this.alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
               if (MainActivity.this.alarmPlayer != null) {
                  MainActivity.this.audioPlaying = false;
                  MainActivity.this.alarmPlayer.stop();
                  MainActivity.this.alarmPlayer.release();
                  MainActivity.this.alarmPlayer = null;
               }

            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows "---" in the normal colour for all three readings and clears their alerts. After this
    * no reading is in the alert colour.
    */
   void resetValues() {
      this.oxygenValue.setText("---");
      this.oxygenValue.setTextColor(Color.parseColor("#0f212f"));
      this.oxygenAlert.setText("");
      this.bmpValue.setText("---");
      this.bmpValue.setTextColor(Color.parseColor("#0f212f"));
      this.bmpAlert.setText("");
      this.piValue.setText("---");
      this.piValue.setTextColor(Color.parseColor("#0f212f"));
      this.piAlert.setText("");
   }

   /**
    * leftButton must already be found, which initialize does just before calling this.
    */
   public void setLeftButton(int imageRes, View.OnClickListener listener) {
      this.leftButton.setVisibility(View.VISIBLE);
      this.leftButton.setImageResource(imageRes);
      this.leftButton.setOnClickListener(listener);
   }

   /**
    * Wraps the context with the chosen locale before the base context is attached, so every
    * resource this screen loads uses that language.
    */
   @Override
   protected void attachBaseContext(Context context) {
      super.attachBaseContext(LangSwitcher.applyLocale(context));
   }

   /**
    * Reuses bleButton as the right button, which gattReceiver also restyles on connect and
    * disconnect.
    */
   public void setRightButton(int imageRes, View.OnClickListener listener) {
      this.bleButton.setVisibility(View.VISIBLE);
      this.bleButton.setImageResource(imageRes);
      this.bleButton.setOnClickListener(listener);
   }

   /**
    * The background is set again each time, so a breathImage from a newly swapped layout gets its
    * own drawable. A running animation is restarted from the start.
    */
   void startBreathing() {
      this.breathImage.setBackgroundResource(2131165343);
      this.breathAnimation = (AnimationDrawable)this.breathImage.getBackground();
      this.breathAnimation.setOneShot(false);
      if (this.breathAnimation.isRunning()) {
         this.breathAnimation.stop();
      }

      this.breathAnimation.start();
   }

   /**
    * Safe to call with no alarm playing. It releases the player and clears audioPlaying so
    * playAlarm can start a new one.
    */
   void stopAlarm() {
      try {
         if (this.alarmPlayer != null) {
            this.audioPlaying = false;
            this.alarmPlayer.stop();
            this.alarmPlayer.release();
            this.alarmPlayer = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns false, and this class registers with the bus itself in onResume and unregisters in
    * onDestroy.
    */
   @Override
   public boolean isEventBusEnabled() {
      return false;
   }

   /**
    * Bound to the left button by initialize.
    */
   public void toggleDrawer() {
      // Gravity.START is the side the drawer opens from.
      if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
         this.drawerLayout.closeDrawer(Gravity.START);
      } else {
         this.drawerLayout.openDrawer(Gravity.START);
      }

   }

   @Override
   public boolean isInputMethodEnabled() {
      return false;
   }

   /**
    * Runs after the switch has flipped. Checked stores PlayerCheck false, so the alarm is on;
    * unchecked stores true, and gattReceiver then stops any alarm on the next packet.
    */
   void toggleAlarmSwitch() {
      if (this.alarmSwitch.isChecked()) {
         this.alarmSwitch.setChecked(true);
         PreferenceUtils.putBoolean(this, "PlayerCheck", false);
         this.alarmSwitch.setBackgroundResource(2131165348);
      } else {
         PreferenceUtils.putBoolean(this, "PlayerCheck", true);
         this.alarmSwitch.setBackgroundResource(2131165349);
         this.alarmSwitch.setChecked(false);
      }

   }

   /**
    * Handles the reply to the drawer's version check. A higher versionNo than the installed code
    * shows a dialog with the remark, whose button opens the download URL; otherwise a toast says
    * the app is current.
    */
   @Override
   public void handleResult(Result result) {
      if (result.msg == 1 && "jumper.helper.version.get".equals(result.method)) {
         VersionInfo versionInfo = (VersionInfo) result.data.get(0);
         if (versionInfo.versionNo > MyApplication_.getInstance().getVersionCode()) {
            downloadUrl = versionInfo.downloadUrl;
            updateDialog = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmListener() {
               @Override
               public void onClick(View v) {
                  openUrl(versionInfo.downloadUrl);
                  updateDialog.cancel();
               }
            });
            updateDialog.show();
            // The message view is filled after show, once the dialog's views exist.
            updateDialog.getMessageView().setText(getString(2131624250) + "\n" + versionInfo.remark);
         } else {
            MyApplication_.getInstance().showToast(2131624251);
         }
      }
   }

   /**
    * Builds the same five-byte limit command as onActivityResult: 2 followed by the four limits.
    * The byte casts keep the low 8 bits, so a limit of 150 goes out as (byte)-106, the bit pattern
    * 0x96.
    */
   public void handleEvent(EventBusCarrier carrier) {
      Toast.makeText(bleService, "胜利的前兆", Toast.LENGTH_SHORT).show();
      byte[] command = new byte[]{2, (byte)carrier.getXueYangMax(), (byte)carrier.getXueYangMin(), (byte)carrier.getMaiBoMax(), (byte)carrier.getMaiBoMin()};

      // The write is attempted once, only while rangeCommandSent is false. Once a success has
      // been recorded, later events send nothing until something clears the flag.
      if (!this.rangeCommandSent) {
         this.rangeCommandSent = bleService.writeCharacteristic(BluetoothActivity.selectedDevice.getAddress(), writeCharacteristic, command);
      }

      Log.e("vvvvvvv", "" + this.rangeCommandSent);
   }

   /**
    * Request code 0 is the settings screen, 7 is the device picker, and 5 and 6 start the
    * activation screen and the picker.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.e("vvvvvvv", "laia" + requestCode);
      switch(requestCode) {
      case 0:
         // The settings screen returns result code 7 when there are new limits to send. Any other
         // result is ignored.
         if (resultCode != 7) {
            return;
         }

         // Settings can be opened from the drawer, so the drawer is closed on return.
         this.drawerLayout.closeDrawer(Gravity.START);
         // With no device picked there is nothing to send; the settings screen stored the limits.
         if (this.deviceAddress == null) {
            return;
         }

         byte[] command = new byte[]{2, (byte)data.getIntExtra("xueYangMax", 0), (byte)data.getIntExtra("xueYangMin", 0), (byte)data.getIntExtra("maiBoMax", 0), (byte)data.getIntExtra("maiBoMin", 0)};

         // One write, whose result rangeCommandSent keeps. A device that dropped or has no write
         // characteristic refuses it, and the stored limits still apply on this screen.
         this.rangeCommandSent = bleService.writeCharacteristic(BluetoothActivity.selectedDevice.getAddress(), writeCharacteristic, command);

         return;
      case 5:
         this.startActivity(new Intent(this, ActivateActivity_.class));
         return;
      case 6:
         Intent intent = new Intent(this, BluetoothActivity_.class);
         this.startActivityForResult(intent, 7);
         return;
      case 7:
         try {
            Log.e("BLUE-------------", "blue2");
            // The picker returns the address under "serch_device". A null data Intent lands in the
            // catch below and nothing is bound.
            this.deviceAddress = data.getStringExtra("serch_device");
            Log.e("MAIN", "开始连接services==============adress=======" + this.deviceAddress);
            // Picking another device unbinds first, so onServiceConnected runs again and connects
            // to the new deviceAddress; the receiver it registered for the old binding goes too, as
            // it registers it again.
            if (this.serviceBound) {
               this.unregisterReceiver(this.gattReceiver);
               this.unbindService(this.serviceConnection);
            }

            // Binding starts onServiceConnected, which registers the receiver and connects to
            // deviceAddress.
            this.serviceBound = this.bindService(new Intent(this, BluetoothLeService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
            // An empty equipment table opens the activation dialog right after binding. The
            // connection goes ahead either way.
            if (this.equipmentDao.countOf() == 0) {
               new ActivateDialog(this).show();
            }
         } catch (Exception e) {
            Log.v("MAIN", "异常了");
         }
         return;
      default:
         return;
      }
   }

   /**
    * The first back press closes an open drawer. Otherwise it arms exit for two seconds, and a
    * second press in that time goes to the home screen and ends the process.
    */
   @Override
   public void onBackPressed() {
      DrawerLayout layout = this.findViewById(2131230878);
      if (layout.isDrawerOpen(Gravity.START)) {
         layout.closeDrawer(Gravity.START);
      } else if (!exitPressed) {
         exitPressed = Boolean.TRUE;
         Toast.makeText(this, this.getString(2131624069), Toast.LENGTH_SHORT).show();
         // A TimerTask can be scheduled only once, and scheduling it again throws
         // IllegalStateException, so each first press schedules a new task that runs exitTask.
         this.exitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               MainActivity.this.exitTask.run();
            }
         }, 2000L);
      } else {
         Intent intent = new Intent(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_HOME);
         // FLAG_ACTIVITY_NEW_TASK is needed to launch the home screen as its own task
         // before exiting.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.startActivity(intent);
         // System.exit ends the whole process, so onDestroy and the unbinding may not run.
         System.exit(0);
      }

   }

   /**
    * Reapplies a stored language before the layout swap, so the new views load in that language.
    */
   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      String language = LanguageUtils.getLanguage();
      if (!TextUtils.isEmpty(language)) {
         MyApplication_.getInstance().setLanguage(language);
      }

      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         // The layout is swapped in place. The chart, connection button and bars are then rebuilt
         // from the activity's fields, because the new views start with their defaults; the alarm
         // switch is set by initialize(), which the swap reruns.
         this.setContentView(2131427367);

         try {
            if (!this.serviceConnected) {
               this.initBleHeader();
            } else {
               this.bmpValue.setVisibility(View.VISIBLE);
               this.bmpRange.setVisibility(View.VISIBLE);
               this.connectedHint.setVisibility(View.VISIBLE);
            }
         } catch (Exception e) {
         }

         this.refreshChart();
         if (this.gattConnected) {
            this.bleButton.setSelected(true);
            this.bleButton.setImageResource(2131165344);
         } else {
            this.bleButton.setSelected(false);
            this.bleButton.setImageResource(2131165345);
         }

         this.initProgressBars();
         this.updateSectorBars();
      } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         this.setContentView(2131427366);
         this.idleHintOne.setText(this.getString(2131624159));
         this.recordHintOne.setText(this.getString(2131624158));
         this.recordHintTwo.setText(this.getString(2131624157));

         try {
            if (!this.serviceConnected) {
               this.initBleHeader();
            } else {
               this.bmpValue.setVisibility(View.VISIBLE);
               this.bmpRange.setVisibility(View.VISIBLE);
               this.connectedHint.setVisibility(View.VISIBLE);
            }
         } catch (Exception e) {
         }

         this.refreshChart();
         if (this.gattConnected) {
            this.bleButton.setSelected(true);
            this.bleButton.setImageResource(2131165344);
            this.startBreathing();
         } else {
            this.bleButton.setSelected(false);
            this.bleButton.setImageResource(2131165345);
            if (this.breathAnimation != null && this.breathAnimation.isRunning()) {
               this.breathAnimation.stop();
            }
         }

         this.initProgressBars();
         this.updateSectorBars();
         if (this.recording) {
            this.showRecordingView();
         } else {
            this.showIdleView();
         }
      }

   }

   /**
    * Other activities are finished before this one registers itself, which leaves this screen as
    * the only one tracked.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Once per screen, not in initialize(), which reruns on each layout swap.
      MyApplication_.getInstance().finishAllActivities();
      MyApplication_.getInstance().addActivity(this);
   }

   /**
    * Undoes onResume's event-bus registration and the binding. The receiver is unregistered only
    * when bound, because it exists only after onServiceConnected.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (MyApplication_.getInstance().eventBus.isRegistered(this)) {
         MyApplication_.getInstance().eventBus.unregister(this);
      }

      // The exit timer's thread would otherwise outlive this screen; the back press reset that a
      // cancelled task would have made is made here.
      this.exitTimer.cancel();
      exitPressed = Boolean.FALSE;

      try {
         // onServiceConnected registered the receiver for the binding, whether or not the device
         // is still connected.
         if (this.serviceBound) {
            this.unregisterReceiver(this.gattReceiver);
         }

         // serviceConnection is a final field and never null, so unbinding is always attempted;
         // when nothing was bound, the exception goes to the catch.
         if (this.serviceConnection != null) {
            this.unbindService(this.serviceConnection);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Clears the static service so no later code reaches a service unbound from this screen.
      bleService = null;
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   /**
    * Returning from another screen rebuilds the header when not connected and rereads the limits,
    * which the settings screen may have changed.
    */
   @Override
   protected void onRestart() {
      super.onRestart();

      try {
         if (!this.serviceConnected) {
            this.initBleHeader();
         } else {
            this.bmpValue.setVisibility(View.VISIBLE);
            this.bmpRange.setVisibility(View.VISIBLE);
            this.connectedHint.setVisibility(View.VISIBLE);
         }
      } catch (Exception e) {
      }

      this.loadRanges();
   }

   /**
    * Texts are set again from resources so a language chosen elsewhere shows on return. The user
    * name and avatar are refreshed for the same reason.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         this.idleHintOne.setText(this.getString(2131624159));
         this.recordHintOne.setText(this.getString(2131624158));
         this.recordHintTwo.setText(this.getString(2131624157));
      }

      this.drawerTitleText.setText(this.getString(2131623944));
      this.connectedHint.setText(this.getString(2131624017));
      this.drawerSubText.setText(this.getString(2131623942));
      if (!MyApplication_.getInstance().eventBus.isRegistered(this)) {
         MyApplication_.getInstance().eventBus.register(this);
      }

      this.refreshUserInfo();
   }

   /**
    * Runs on the thread where initialize created it. It plots only wave values from 1 to 126, and
    * a message without "max" fails the unboxing and is only logged.
    */
   public class ChartHandler extends Handler {
      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);

         try {
            int value = (Integer)message.getData().get("max");
            if (value < 127 && value > 0) {
               MainActivity.this.chartView.addData(value);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   // Advances the 15-second sector bars once per second while recording
   class ProgressTicker implements Runnable {
      @Override
      public void run() {
         // Runs on its own thread and reads recording and progressTicker, both written on the main
         // thread, and sends all view work to progressHandler.
         while(true) {
            // Sleeping first means the first tick comes one second after start, when
            // elapsedSeconds is 0.
            SystemClock.sleep(1000L);
            // Stopping the recording, or a new start that replaced this ticker, ends the thread on
            // its next tick and sends message 7 to put the bars and labels back to their idle
            // state. The loop has no other exit.
            if (!MainActivity.this.recording || MainActivity.this.progressTicker != this) {
               MainActivity.this.progressHandler.sendEmptyMessage(7);
               Thread.currentThread().interrupt();
               return;
            }

            // The ticker works in 90-second rounds of six 15-second bars. barIndex (0..5) picks
            // the bar and secondInBar (0..14) is its fill. For example, elapsedSeconds 47 gives
            // 47 % 90 / 15 = 3 and 47 % 15 = 2, so message 4 sets sectorBar4 to 2.
            MainActivity.this.barIndex = MainActivity.this.elapsedSeconds % 90 / 15;
            MainActivity.this.secondInBar = MainActivity.this.elapsedSeconds % 90 % 15;
            // Message n+1 is sent for bar index n. Its handler case fills the previous bar to 15
            // when secondInBar is 0, so a bar is topped up on the first tick of the next bar.
            if (MainActivity.this.barIndex == 0) {
               MainActivity.this.progressHandler.sendEmptyMessage(1);
            }

            if (MainActivity.this.barIndex == 1) {
               MainActivity.this.progressHandler.sendEmptyMessage(2);
            }

            if (MainActivity.this.barIndex == 2) {
               MainActivity.this.progressHandler.sendEmptyMessage(3);
            }

            if (MainActivity.this.barIndex == 3) {
               MainActivity.this.progressHandler.sendEmptyMessage(4);
            }

            if (MainActivity.this.barIndex == 4) {
               MainActivity.this.progressHandler.sendEmptyMessage(5);
            }

            if (MainActivity.this.barIndex == 5) {
               MainActivity.this.progressHandler.sendEmptyMessage(6);
            }

            // Sent after the bar message of the same tick, so at a round boundary message 1 tops
            // up sectorBar6 before message 0 clears all bars and relabels them.
            if (MainActivity.this.elapsedSeconds % 90 == 0) {
               MainActivity.this.progressHandler.sendEmptyMessage(0);
            }

            // Incremented after the messages are queued, so the handler may already see the next
            // second, which case 0 allows for with its - 1.
            ++MainActivity.this.elapsedSeconds;
         }
      }
   }
}
