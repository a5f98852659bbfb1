/*
 * Drives a multi-instrument tuner screen in which eight instrument fragments share one container
 * and only the one named by currentFragmentTag is shown. Instrument picks and fret taps arrive
 * through MyCallbacks and set currentInstrument and fretPositions. updateNote then turns the
 * parallel tables below into the displayed note and the target centerFrequency. An AudioProcess is
 * started in onCreate or onResume with a FreqChangeListener built from this activity, and stopped
 * in onPause. frequencyToAngle maps a frequency to a dial angle and animatePointer rotates the
 * pointer. Reference samples go into a SoundPool that selectInstrument recreates on every switch.
 */
package com.velnovel.cmcc.tiaoyinqi1;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.velnovel.cmcc.tiaoyinqi1.audio.AudioProcess;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.GuitarFragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.GuqinFragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.GuzhengFragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.Lyre15Fragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.Lyre7Fragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.PipaFragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.ShouboqinFragment;
import com.velnovel.cmcc.tiaoyinqi1.yueqifragments.YoukeliliFragment;

public class MainActivity extends FragmentActivity implements View.OnClickListener, MyCallbacks {
    private FragmentManager fragmentManager;
    private Fragment guitarFragment, pipaFragment, guzhengFragment, shouboqinFragment, guqinFragment, lyre7Fragment, lyre15Fragment, youkeliliFragment;
    private String currentFragmentTag;
    private final String lastKey = "last";

    private final String shuomingTag = "shuoming";
    private final String selectTag = "select";
    private final String tipTag = "tip";
    /**
     * Tag order fixes the instrument index used everywhere: onCreate derives currentInstrument
     * with indexOf on this array, onYueqiSelect assigns the same 0–7 values, and every
     * per-instrument table below is indexed in this order.
     */
    private final String[] instrumentTags = {"guitar", "shouboqin", "lyre7", "lyre15", "guzheng", "guqin", "pipa", "youkelili"};
    private final String[] noteNames = {"C", "♯C", "D", "♯D", "E", "F", "♯F", "G", "♯G", "A", "♯A", "B"};
    /**
     * One entry per string group and instrument, picked by fret index / 5, so guitar frets 0–4 use
     * entry 0 and fret 5 uses entry 1. updateNote adds a fretSemitones value to the semitone and
     * carries whole octaves into the matching stringOctaves entry.
     */
    private final int[][] stringSemitones = {{9, 4}, {7, 4, 0}, {7, 2}, {0, 4, 7}, {4, 4, 4, 4, 2}, {5, 0}, {9}, {0}};
    private final int[][] stringOctaves = {{2, 2}, {4, 5, 6}, {4, 4}, {5, 4, 3}, {5, 4, 3, 2, 2}, {2, 2}, {3}, {4}};
    /**
     * Sample for each string group, indexed [instrument][fret index / 5] like stringSemitones;
     * playNote loads one of these per tap.
     */
    private final int[][] soundResources = {
            {R.raw.a2_110, R.raw.e2_82}, {R.raw.f4_349, R.raw.d5sheng_622, R.raw.g5sheng_831}, {R.raw.f4_349, R.raw.c4_262}, {R.raw.a4sheng_466, R.raw.c4_262, R.raw.g3_196},
            {R.raw.d5sheng_622, R.raw.c4_262, R.raw.d3_147, R.raw.e2_82, R.raw.b1_62}, {R.raw.e2_82, R.raw.b1_62}, {R.raw.g3_196}, {R.raw.c4_262}
    };
    private AudioProcess audioProcess;
    private TipDialog tipDialog;
    private SelectDialog selectDialog;
    private ShuomingDialog shuomingDialog;
    private TextView stringNumberText, instrumentNameText, noteBigText, noteSmallText;
    ImageView pointerView;
    private float pointerAngle;
    int soundId;
    int playingStreamId;
    private int pointerPivotY;
    /**
     * 329.62756 is what updateNote(0) computes for guitar fret 0 (E4 at 440 Hz), and onCreate
     * recomputes it straight away.
     */
    float centerFrequency = 329.62756f; // 当前音的标准频率
    double referencePitch = 440.0F;
    float[] recentFrequencies = new float[]{-1, -1};
    int sampleCount = 0;
    float lastFrequency = -1;
    RotateAnimation pointerAnimation;
    /**
     * Last fret index tapped per instrument, so switching back to an instrument restores it. It is
     * not saved in onSaveInstanceState, so it is all zeros again after any recreation.
     */
    private int[] fretPositions = {0, 0, 0, 0, 0, 0, 0, 0};
    boolean inTune;
    int currentInstrument;
    SoundPool soundPool;
    /**
     * Kept package-visible and in the same instrument order as the tables above. sampleOffsets:
     * semitones from each string group's sample in soundResources up to the group's own note.
     */
    final int[][] sampleOffsets = {{0, 0}, {2, 1, 4}, {2, 2}, {2, 4, 0}, {1, 4, 2, 0, 3}, {1, 1}, {2}, {0}};
    /**
     * Semitone offset per fret index; a row's length is the number of tappable positions, and
     * (length − 1) / 5 + 1 equals that instrument's entry count in stringSemitones (guzheng: 21
     * positions give groups 0–4).
     */
    final int[][] fretSemitones = {{19, 14, 10, 5, 0, 0}, {0, 2, 4, 5, 7, 0, 1, 3, 5, 7, 0, 2, 4, 5, 7}, {9, 7, 4, 2, 0, 2, 0}, {7, 5, 4, 2, 0, 7, 5, 3, 1, 0, 7, 5, 4, 2, 0}, {10, 7, 5, 2, 0, 10, 7, 5, 2, 0, 10, 7, 5, 2, 0, 10, 7, 5, 2, 0, 0}, {9, 7, 4, 2, 0, 2, 0}, {12, 7, 5, 0}, {9, 4, 0, 7}};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Up to 5 simultaneous streams. soundId -1 means no sample has been loaded into this pool
        // yet.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = -1;
        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager has already re-added all eight tagged fragments, so
        // they are looked up rather than rebuilt, then all hidden and only the saved tag shown.
        if (savedInstanceState != null) {
            guitarFragment = fragmentManager.findFragmentByTag(instrumentTags[0]);
            pipaFragment = fragmentManager.findFragmentByTag(instrumentTags[6]);
            guzhengFragment = fragmentManager.findFragmentByTag(instrumentTags[4]);
            shouboqinFragment = fragmentManager.findFragmentByTag(instrumentTags[1]);
            guqinFragment = fragmentManager.findFragmentByTag(instrumentTags[5]);
            lyre7Fragment = fragmentManager.findFragmentByTag(instrumentTags[2]);
            lyre15Fragment = fragmentManager.findFragmentByTag(instrumentTags[3]);
            youkeliliFragment = fragmentManager.findFragmentByTag(instrumentTags[7]);
            currentFragmentTag = savedInstanceState.getString(lastKey);
            fragmentManager.beginTransaction()
                    .hide(guitarFragment)
                    .hide(pipaFragment)
                    .hide(guzhengFragment)
                    .hide(shouboqinFragment)
                    .hide(lyre7Fragment)
                    .hide(lyre15Fragment)
                    .hide(guqinFragment)
                    .hide(youkeliliFragment)
                    .show(fragmentManager.findFragmentByTag(currentFragmentTag))
                    .commit();
        } else {
            // 初始化fragment
            guitarFragment = new GuitarFragment();
            pipaFragment = new PipaFragment();
            guzhengFragment = new GuzhengFragment();
            shouboqinFragment = new ShouboqinFragment();
            guqinFragment = new GuqinFragment();
            lyre7Fragment = new Lyre7Fragment();
            lyre15Fragment = new Lyre15Fragment();
            youkeliliFragment = new YoukeliliFragment();
            // Fragments are only added when the container is empty; guitar (tag index 0) is the
            // one left visible, matching currentFragmentTag below.
            if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_container, guitarFragment, instrumentTags[0])
                        .add(R.id.fragment_container, pipaFragment, instrumentTags[6])
                        .add(R.id.fragment_container, guzhengFragment, instrumentTags[4])
                        .add(R.id.fragment_container, shouboqinFragment, instrumentTags[1])
                        .add(R.id.fragment_container, guqinFragment, instrumentTags[5])
                        .add(R.id.fragment_container, lyre7Fragment, instrumentTags[2])
                        .add(R.id.fragment_container, lyre15Fragment, instrumentTags[3])
                        .add(R.id.fragment_container, youkeliliFragment, instrumentTags[7])
                        .hide(lyre15Fragment)
                        .hide(lyre7Fragment)
                        .hide(guzhengFragment)
                        .hide(pipaFragment)
                        .hide(shouboqinFragment)
                        .hide(guqinFragment)
                        .hide(youkeliliFragment)
                        .commit();
            }

            currentFragmentTag = instrumentTags[0];
        }

        // 设置监听事件
        int[] buttons = {R.id.activity_btn_back, R.id.activity_btn_help, R.id.activity_btn_change};
        for (int id : buttons) {
            ImageButton ib = findViewById(id);
            ib.setOnClickListener(this);
        }
        stringNumberText = findViewById(R.id.xian_num);
        instrumentNameText = findViewById(R.id.activity_textView);
        noteBigText = findViewById(R.id.activity_textView_big);
        noteSmallText = findViewById(R.id.activity_textView_small);
        pointerView = findViewById(R.id.pointer);

        // 计算指针旋转轴
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pointerView.getLayoutParams();
        int marginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        // The pivot sits 52dp below the pointer view's vertical centre, in the view's own pixel
        // coordinates as Animation.ABSOLUTE expects.
        pointerPivotY = layoutParams.height / 2 + marginPX;

        SharedPreferences sp = getSharedPreferences("tiaoyinqi", MODE_PRIVATE);
        // 加载对话框; after a restore, a dialog that was open is the one the fragment manager re-created.
        shuomingDialog = (ShuomingDialog) fragmentManager.findFragmentByTag(shuomingTag);
        selectDialog = (SelectDialog) fragmentManager.findFragmentByTag(selectTag);
        tipDialog = (TipDialog) fragmentManager.findFragmentByTag(tipTag);
        if (shuomingDialog == null) {
            shuomingDialog = new ShuomingDialog();
        }
        if (selectDialog == null) {
            selectDialog = new SelectDialog();
        }
        if (tipDialog == null) {
            tipDialog = new TipDialog();
        }
        // On first launch isFirst is 0, so both the tip and help dialogs show and the flag is
        // written as 1; later launches skip them.
        int isFirst = sp.getInt("isFirst", 0);
        if (isFirst == 0) {
            tipDialog.show(fragmentManager, tipTag);
            shuomingDialog.show(fragmentManager, shuomingTag);
            // 记录已经打开过程序的标记
            sp.edit().putInt("isFirst", 1).apply();
        }

        // 程序启动时，获取默认乐器的标准音信息 (after a restore, the instrument that is shown)
        currentInstrument = Arrays.asList(instrumentTags).indexOf(currentFragmentTag);
        updateNote(0);

        // 启动音频信号处理模块
        try {
            // A startup exception is only logged, so the screen still opens without live pitch
            // input.
            startAudio();
        } catch (IllegalStateException e) {
            Log.e("startShiyin", e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(lastKey, currentFragmentTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also runs right after onCreate, and the null check keeps a second
            // AudioProcess from starting then; after onPause has nulled it, a fresh one is
            // started.
            if (audioProcess == null) {
                startAudio();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the restart in onResume; stopAudio also cancels any running pointer
        // animation.
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    // 来自于回调函数的方法
    @Override
    public void closeDialog(int which) {
        // 0 dismisses the help dialog; any other value dismisses the tip dialog.
        if (which == 0) {
            shuomingDialog.dismiss();
        } else {
            tipDialog.dismiss();
        }
    }

    @Override
    public void onYueqiSelect(View v) {
        // Button ids match the eight in SelectDialog. currentInstrument is set before
        // selectInstrument because that method reads fretPositions[currentInstrument]. Any other
        // id only closes the dialog.
        switch (v.getId()) {
            case R.id.btn_guitar:
                instrumentNameText.setText(getString(R.string.guitar));
                currentInstrument = 0;
                selectInstrument(guitarFragment);
                break;
            case R.id.btn_shouboqin:
                instrumentNameText.setText(getString(R.string.shouboqin));
                currentInstrument = 1;
                selectInstrument(shouboqinFragment);
                break;
            case R.id.btn_lyre7:
                instrumentNameText.setText(getString(R.string.lyre7));
                currentInstrument = 2;
                selectInstrument(lyre7Fragment);
                break;
            case R.id.btn_lyre15:
                instrumentNameText.setText(getString(R.string.lyre15));
                currentInstrument = 3;
                selectInstrument(lyre15Fragment);
                break;
            case R.id.btn_guzheng:
                instrumentNameText.setText(getString(R.string.guzheng));
                currentInstrument = 4;
                selectInstrument(guzhengFragment);
                break;
            case R.id.btn_guqin:
                instrumentNameText.setText(getString(R.string.guqin));
                currentInstrument = 5;
                selectInstrument(guqinFragment);
                break;
            case R.id.btn_pipa:
                instrumentNameText.setText(getString(R.string.pipa));
                currentInstrument = 6;
                selectInstrument(pipaFragment);
                break;
            case R.id.btn_youkelili:
                instrumentNameText.setText(getString(R.string.youkelili));
                currentInstrument = 7;
                selectInstrument(youkeliliFragment);
                break;
            default:
                selectDialog.dismiss();
        }
    }

    @Override
    public void onPositionChanged(int positionFret) {
        // positionFret indexes fretSemitones[currentInstrument] and positionFret / 5 is the string
        // group. For example, guitar fret 5 gives group 1, which is E2 with sample e2_82. The
        // label shows the position 1-based.
        fretPositions[currentInstrument] = positionFret;
        stringNumberText.setText(String.valueOf(positionFret + 1));
        updateNote(positionFret / 5);
        // The sample plays only when RECORD_AUDIO is granted; on API 23+ without it,
        // hasRecordPermission asks for it and this tap stays silent.
        if (hasRecordPermission()) {
            playNote(positionFret / 5, positionFret);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击返回按钮
            case R.id.activity_btn_back:
                JumpUmcActivity.start(this, "YOUR_APP_ID", "YOUR_APP_KEY");
                break;
            // 点击帮助按钮，加载帮助对话框
            case R.id.activity_btn_help:
                shuomingDialog.show(fragmentManager, shuomingTag);
                break;
            // The default case covers the remaining registered button, activity_btn_change, which
            // opens the instrument picker.
            default:
                selectDialog.show(fragmentManager, selectTag);
        }
    }

    /**
     * 选择乐器
     *
     * @param fragment 乐器布局
     */
    private void selectInstrument(Fragment fragment) {
        // The old pool is released and a new one created, dropping whatever sample the previous
        // instrument had loaded.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // The pointer is returned to 0° so the dial starts centred for the new instrument.
        inTune = true;
        animatePointer(0);
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // Restores this instrument's last fret, so the note text and centerFrequency are current
        // before the fragment swap.
        int positionString = fretPositions[currentInstrument] / 5;
        stringNumberText.setText(String.valueOf(fretPositions[currentInstrument] + 1));
        updateNote(positionString);
        // Picking the instrument already shown skips the transaction and leaves currentFragmentTag
        // unchanged.
        if (!fragment.isVisible()) {
            fragmentManager.beginTransaction()
                    .hide(fragmentManager.findFragmentByTag(currentFragmentTag))
                    .show(fragment)
                    .commit();
            currentFragmentTag = fragment.getTag();
        }
        selectDialog.dismiss();
    }

    // 加载并播放选中琴弦的参考音
    private void playNote(int positionString, int positionFret) {
        // soundId −1 means nothing is loaded yet. Otherwise the previous stream is stopped and its
        // sample unloaded, so this path keeps at most one sample in the pool.
        if (soundId != -1) {
            soundPool.stop(playingStreamId);
            soundPool.unload(soundId);
            Log.i("mSoundId", "" + soundId);
        }
        // Loading is asynchronous; the completion listener is built with the string group and fret
        // index.
        soundId = soundPool.load(this, soundResources[currentInstrument][positionString], 1);
        soundPool.setOnLoadCompleteListener(new SoundPlayListener(this, positionString, positionFret));
    }

    /**
     * 更新显示的信息
     */
    private void updateNote(int positionString) {
        // Example, guitar fret 0: 9 + 19 = 28 gives noteNames[4] "E" and octave 28 / 12 + 2 = 4; n
        // = 0, exponent 4 − 9 = −5, T ≈ 0.7492 and 440·T ≈ 329.63 Hz. Guitar fret 5: 4 + 0 = 4
        // gives E2, exponent 4 − 9 − 24 = −29, ≈ 82.41 Hz.
        int midiNumber = stringSemitones[currentInstrument][positionString] + fretSemitones[currentInstrument][fretPositions[currentInstrument]];
        noteBigText.setText(noteNames[midiNumber % 12]);
        noteSmallText.setText(String.valueOf(midiNumber / 12 + stringOctaves[currentInstrument][positionString]));
        int n = (midiNumber / 12 + stringOctaves[currentInstrument][positionString] - 4) * 12;
        // T is the equal-tempered ratio 1.05946309436 (2^(1/12)) raised to the semitone distance
        // from A4; n carries the octave difference from octave 4.
        double T = Math.pow(1.05946309436, midiNumber % 12 - 9 + n);
        // 莱雅琴使用442Hz标准音
        if (currentInstrument == 2 || currentInstrument == 3) {
            referencePitch = 442F;
        } else {
            referencePitch = 440F;
        }
        centerFrequency = (float) (T * referencePitch);
    }

    //更新指针view
    void animatePointer(float degree) {
        // Each rotation starts from the last requested angle, so consecutive calls chain. Pivot X
        // is the view's horizontal centre and pivot Y is the absolute pointerPivotY.
        pointerAnimation = new RotateAnimation(pointerAngle, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, pointerPivotY);
        pointerAnimation.setDuration(200);
        pointerAnimation.setFillAfter(true);
        pointerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // runOnUiThread lets callers on any thread use this. pointerAngle is updated at once, not
        // when the animation ends.
        runOnUiThread(new PointerAnimRunnable(this));
        pointerAngle = degree;
    }

    /**
     * 启动音频处理
     */
    private void startAudio() {
        // A new AudioProcess is made on each start, and its listener is registered before start().
        audioProcess = new AudioProcess();
        audioProcess.setOnFreqChangedListener(new FreqChangeListener(this));
        audioProcess.start();
    }

    /**
     * 终止音频处理
     */
    private void stopAudio() {
        if (audioProcess != null) {
            audioProcess.stop();
            audioProcess = null;
        }
        if (pointerAnimation != null) {
            pointerAnimation.cancel();
        }
    }

    /**
     * 根据当前音高计算指针显示的角度
     *
     * @param frequency 当前音的频率
     * @return 返回指针角度
     */
    float frequencyToAngle(float frequency) {
        // bound is the angle at the edges of the linear band; outside that band the scale
        // compresses into 20° more per side.
        final double bound = 36.5;
        float angle;
        // Below the band, 20 Hz maps to −56.5° and the angle rises linearly, reaching about −37.4°
        // at the lower edge (429.95 Hz for a 440 Hz centre); under 20 Hz it goes past −56.5°.
        if (frequency <= centerFrequency / 1.02337391) {
            Log.d("MainActivity", "频率为" + frequency + "，太小，中心频率为" + centerFrequency);
            angle = (float) (-bound - 20 + (frequency - 20) * 20 / (centerFrequency / 1.02337391));
        }
        else if (frequency > centerFrequency * 1.02337391) {
            // Above the band the angle starts at 36.5° and adds 20° per (centre × 0.97662609) Hz,
            // so with a 440 Hz centre 880 Hz gives exactly 56.5°.
            Log.d("MainActivity", "频率为" + frequency + "，太大，中心频率为" + centerFrequency);
            angle = (float) (bound + 20 * (frequency - centerFrequency * 1.02337391) / (centerFrequency * 0.9766260899999999));
        }
        else if (frequency < centerFrequency * 1.00579941 && frequency > centerFrequency / 1.00579941) {
            // Inside the narrower inner window the pointer snaps to 0°, so small deviations read
            // as centred. This test runs after the outer ones and before the linear fallback.
            Log.d("MainActivity", "频率为" + frequency + "，中心频率为" + centerFrequency);
            angle = 0;
        } else {
            Log.d("MainActivity", "频率为" + frequency + "，中心频率为" + centerFrequency);
            // Linear in between, reaching about ±36.5° at the band edges. With a 440 Hz centre, the
            // half-span is (450.28 - 429.95) / 2 = 10.17 Hz, so 445 Hz gives 36.5 * 5 / 10.17 ≈ 17.9°.
            angle = (float) (bound * (frequency - centerFrequency) / ((centerFrequency * 1.02337391 - centerFrequency / 1.02337391) / 2));
        }
        return angle;
    }

    /**
     * 录音动态权限检测
     */
    private boolean hasRecordPermission() {
        final String[] permissions = {Manifest.permission.RECORD_AUDIO};
        boolean permission = true;
        // Below API 23 the method returns true. Otherwise a missing grant triggers a request with
        // code 0 and false is returned at once, without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permission = false;
                this.requestPermissions(permissions, 0);
            }
        }
        return permission;
    }

}
