/*
 * A hold-to-talk voice control: pressing the record button starts recording through
 * EaseVoiceRecorder and pulses the button, sliding onto the delete icon to its right marks the
 * take for discard, and lifting either discards it or stops it and hands the file path and length
 * to the registered VoiceRecorderCallback. The touch listener keeps its gesture state in fields:
 * sizes and the down point are captured on down, each move recomputes isDeleteRecorder from them,
 * and up or cancel acts on its last value. The status text and delete icon follow that flag.
 */
package com.example.havi.ui.voiceRecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.havi.R;
import com.example.havi.helper.ChatHelper;
import com.hyphenate.EMError;

public class RecorderVoiceView extends FrameLayout {
    private ImageView recorderButtonIv;
    private ImageView recorderDeleteIv;
    private TextView tv_line;
    private TextView status_tv;


    /**
     * Pixel sizes read from the laid-out views on each ACTION_DOWN; before layout getWidth and
     * getHeight return 0, so they cannot be taken in the constructor.
     */
    private int recorderButtonHeight;
    private int deleteButtonHeight;
    private int recorderButtonWidth;
    private int deleteButtonwidth;
    private int lineWidth;
    /**
     * Vertical gap above the delete icon within the record button's height: heights 200 and 100
     * give (200 - 100) / 2 = 50, so the delete band is y 50 to 150.
     */
    private int singleTouchOutRangeHeight;
    /**
     * Down point (dx, dy) and latest move point (mx, my), in the record button's own coordinates,
     * since getX and getY are relative to the view whose listener gets the event.
     */
    private float dx;
    private float dy;
    private float mx;
    private float my;
    private float offsetX;
    private float offsetY;
    private boolean isDeleteRecorder;
    private VoiceRecorderCallback mVoiceRecorderCallback;

    private EaseVoiceRecorder voiceRecorder;

    public RecorderVoiceView(@NonNull Context context) {
        this(context, null);
    }

    public RecorderVoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderVoiceView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout root's own params are dropped and addView gives
        // it FrameLayout defaults that fill this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.voice_recorder, null);
        this.recorderButtonIv = view.findViewById(R.id.recorderButtonIv);
        this.recorderDeleteIv = view.findViewById(R.id.recorderDeleteIv);
        this.tv_line = view.findViewById(R.id.tv_line);
        this.status_tv = view.findViewById(R.id.status_tv);
        setTouchListener();
        addView(view);

        // micImageHandler is already set here, since field initializers run after super() and
        // before the rest of the constructor body.
        voiceRecorder = new EaseVoiceRecorder(micImageHandler);
    }

    /**
     * Bound to the constructing thread's looper and passed to the recorder; handleMessage ignores
     * every message.
     */
    protected Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener() {
        recorderButtonIv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDeleteRecorder = false;
                        recorderButtonWidth = recorderButtonIv.getWidth();
                        recorderButtonHeight = recorderButtonIv.getHeight();
                        deleteButtonwidth = recorderDeleteIv.getWidth();
                        deleteButtonHeight = recorderDeleteIv.getHeight();
                        singleTouchOutRangeHeight = (recorderButtonHeight - deleteButtonHeight) / 2;
                        lineWidth = tv_line.getWidth();
                        dx = event.getX();
                        dy = event.getY();

                        // Grows the button to 110% about its centre over 200 ms; when that ends
                        // the listener starts the reverse scale back to 100%, giving one pulse per
                        // press, and setFillAfter holds each end scale.
                        ScaleAnimation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setFillAfter(true);
                        animation.setDuration(200);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ScaleAnimation animation1 = new ScaleAnimation(1.1f, 1, 1.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animation1.setFillAfter(true);
                                animation1.setDuration(200);
                                recorderButtonIv.setAnimation(animation1);
                                animation1.startNow();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        recorderButtonIv.setAnimation(animation);
                        animation.startNow();

                        status_tv.setText("正在录音");
                        voiceRecorder.startRecording(ChatHelper.getInstance().getAppContext());

                        break;
                    case MotionEvent.ACTION_MOVE:
                        mx = event.getX();
                        my = event.getY();
                        offsetX = mx - dx;
                        offsetY = my - dy;

                        // Each branch tests whether the finger lies inside the delete icon's
                        // rectangle relative to the record button: x between recorderButtonWidth +
                        // lineWidth and that plus deleteButtonwidth, y within the delete band.
                        // Which branch runs depends on where the press began: above, inside or
                        // below the band.
                        if (dy > 0 && dy < singleTouchOutRangeHeight) {
                            //手指移动在有效区域1
                            if (mx > dx && my > dy) {
                                if (offsetX > recorderButtonWidth - dx + lineWidth && offsetX < recorderButtonWidth - dx + lineWidth + deleteButtonwidth) {
                                    // Same as my inside the band: with a band of 50 to 150 and dy
                                    // 30, offsetY must lie between 20 and 120.
                                    if (offsetY > singleTouchOutRangeHeight - dy && offsetY < singleTouchOutRangeHeight - dy + deleteButtonHeight) {
                                        //滑动到删除区域
                                        isDeleteRecorder = true;
                                    } else {
                                        isDeleteRecorder = false;
                                    }
                                } else {
                                    isDeleteRecorder = false;
                                }
                            } else {
                                isDeleteRecorder = false;
                            }
                        } else if (dy > singleTouchOutRangeHeight && dy < singleTouchOutRangeHeight + deleteButtonHeight) {
                            //手指移动有效区域2
                            if (mx > dx) {
                                if (offsetX > recorderButtonWidth - dx + lineWidth
                                        && offsetX < recorderButtonWidth - dx + lineWidth + deleteButtonwidth) {
                                    // Moving up, the bound dy - singleTouchOutRangeHeight keeps my
                                    // above the band's top; otherwise recorderButtonHeight -
                                    // singleTouchOutRangeHeight - dy keeps my below the band's
                                    // bottom.
                                    if (dy > my) {
                                        //手指向上偏移
                                        if (Math.abs(offsetY) < dy - singleTouchOutRangeHeight) {
                                            isDeleteRecorder = true;
                                        } else {
                                            isDeleteRecorder = false;
                                        }
                                    } else {
                                        if (offsetY < recorderButtonHeight - singleTouchOutRangeHeight - dy) {
                                            isDeleteRecorder = true;
                                        } else {
                                            isDeleteRecorder = false;
                                        }

                                    }

                                } else {
                                    isDeleteRecorder = false;
                                }
                            } else
                                isDeleteRecorder = false;
                        } else if (dy > singleTouchOutRangeHeight + deleteButtonHeight && dy < recorderButtonHeight) {
                            //手指移动有效区域3
                            if (mx > dx && my < dy) {
                                if (offsetX > recorderButtonWidth - dx + lineWidth && offsetX < recorderButtonWidth - dx + lineWidth + deleteButtonwidth) {
                                    // With a band of 50 to 150 and dy 180, the finger must rise by
                                    // more than 30 and less than 130, putting my between 50 and
                                    // 150.
                                    if (Math.abs(offsetY) > dy - singleTouchOutRangeHeight - deleteButtonHeight && Math.abs(offsetY) < dy - singleTouchOutRangeHeight) {
                                        isDeleteRecorder = true;
                                    } else {
                                        isDeleteRecorder = false;
                                    }
                                } else {
                                    isDeleteRecorder = false;
                                }
                            } else
                                isDeleteRecorder = false;
                        }

                        // Bounds are strict, and a press whose dy lies in none of the three
                        // ranges, such as exactly on a band edge, runs no branch, so the flag
                        // keeps its value from the previous event.
                        if (isDeleteRecorder) {
                            recorderDeleteIv.setImageResource(R.drawable.recorder_delete_check);
                            status_tv.setText("松手删除录音");
                        } else {
                            recorderDeleteIv.setImageResource(R.drawable.recorder_delete);
                            status_tv.setText("正在录音");
                        }

                        requestLayout();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken by a parent (e.g. a scroll) ends here, not in up: it
                        // discards the recording as a slide onto delete does.
                        isDeleteRecorder = true;
                    case MotionEvent.ACTION_UP:
                        // The delete decision is the last one made during move, or cancel. A tap
                        // with no move keeps the false set on down.
                        if (isDeleteRecorder) {
                            discardRecording();
                        } else {
                            // stop recording and send voice file
                            try {
                                // EMError.FILE_INVALID fails the first test whatever its sign, so
                                // it always reaches its own message; any other length of zero or
                                // below is reported as too short.
                                int length = voiceRecorder.stopRecoding();
                                if (length > 0 && length != EMError.FILE_INVALID) {
                                    // With no callback registered a valid recording is stopped but
                                    // handed to nobody.
                                    if (mVoiceRecorderCallback != null) {
                                        mVoiceRecorderCallback.onVoiceRecordComplete(voiceRecorder.getVoiceFilePath(), length);
                                    }
                                } else if (length == EMError.FILE_INVALID) {
                                    Toast.makeText(getContext(), "录音权被禁止", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // An exception while stopping is logged and shown as a send
                                // failure; the reset below still runs.
                                Log.e("voice", "发送语音" + e.toString());
                                e.printStackTrace();
                                Toast.makeText(getContext(), "语音发送失败,请重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after both the discard and the send paths, returning the icon and
                        // prompt to idle.
                        recorderDeleteIv.setImageResource(R.drawable.recorder_delete);
                        status_tv.setText("按住说话");
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the rest of the gesture, the moves and the final up
                // or cancel, coming to this listener.
                return true;
            }
        });
    }

    /**
     * Drops the current take only while the recorder reports it is recording, so an idle call does
     * nothing; any exception is swallowed and the call returns normally.
     */
    public void discardRecording() {
        try {
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Replaces any earlier callback; null stops delivery of finished recordings.
     */
    public void setVoiceRecorderCallback(VoiceRecorderCallback callback) {
        this.mVoiceRecorderCallback = callback;
    }


    public interface VoiceRecorderCallback {
        /**
         * Called with the recorded voice file and its length.
         */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
