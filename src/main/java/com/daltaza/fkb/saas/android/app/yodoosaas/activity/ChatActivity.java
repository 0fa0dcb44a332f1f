/*
 * Runs one chat screen, one-to-one when chatType is 1 and a group chat otherwise, on top of the
 * chat SDK conversation named by chatId. initView finds the views and builds the voice-record
 * dialog; initData then reads the chat target from the bundle or intent, builds the paged emoji
 * grid, marks the conversation read, sends any card or forwarded message passed in and restores
 * the saved draft; initListener wires the listeners and the @ filter. Every message sent into this
 * chat goes through send, which addresses it to chatId, hands it to the SDK and refreshes the list
 * adapter. Pickers and other screens answer through onActivityResult, keyed by request code. Voice
 * recording runs from touch events on the hold button through VoiceRecorder, whose progress
 * messages drive volumeHandler.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.EasemobController;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ChatArgs;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ExpressionAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.adapter.ViewPagerAdapter;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.controller.ChatSdkHelper;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.GroupManager;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UnreadConversationStore;
import com.daltaza.fkb.saas.android.app.yodoosaas.db.UserRepository;
import com.daltaza.fkb.saas.android.app.yodoosaas.entity.Group;
import com.daltaza.fkb.saas.android.app.yodoosaas.listener.AudioPlayer;
import com.daltaza.fkb.saas.android.app.yodoosaas.model.ModelBase;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AnimationLock;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.AvatarLoader;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatMessageUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ContactPicker;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FileUtil;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.ImageCompressor;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.PhoneValidator;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.VoiceRecorder;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ExpandGridView;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.ImagePickerDialog;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.MyEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click, touch, text-change, page-change, scroll and pull-to-refresh
 * listener, and it is also the Runnable that onRefresh posts with a delay.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ChatActivity extends BaseActivity implements View.OnTouchListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener,
        TextWatcher, Runnable {

    /**
     * Six volume frames; volumeHandler picks frame msg.what / 2, capped at the last index 5.
     */
    public static final int[] speechVolumeIcons = {R.drawable.speeching0, R.drawable.speeching1,
            R.drawable.speeching2, R.drawable.speeching3, R.drawable.speeching4, R.drawable.speeching5};
    /**
     * Request code used by GroupMentionFilter to open the group member picker; its result becomes
     * an @ mention in the input.
     */
    private static final int REQUEST_MENTION_USER = 4092;
    /** Request codes of the message menu (ContextMenuActivity) and of the forward target picker. */
    public static final int REQUEST_CONTEXT_MENU = 0x0D;
    private static final int REQUEST_FORWARD = 0x0E;
    /**
     * Column count of every emoji grid page; initData also divides the screen width by it to get
     * the row height.
     */
    public static int smileColumns = 7;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null once the screen is destroyed.
     */
    public static ChatActivity instance = null;
    public static int pendingCount;
    public final boolean disabled = false;
    public boolean pendingFlag;
    public String pendingText;
    private ImageButton moreButton;// 显示更多按钮
    private ImageButton smileButton;// 显示笑脸按钮
    private ImageButton speechButton;// 语音按钮
    private Button sendButton;// 发送按钮
    private Button holdSpeechButton;// 按住说话按钮
    private View inputContainer;// 输入内容视图
    private MyEditText inputEditText;// 编辑文本
    private ViewPager smilePager;
    private ViewPager smilePagerNew;
    private View smileContainer;// 表情视图
    private View moreContainer;// 更多视图
    private View smileView;
    private List<String> emojiKeys;
    private LinearLayout smileItemContainer;
    private View selectedTab;
    private LinearLayout dotLayout;
    private View selectedDot;
    private View workChatView;// 工作圈内容
    private SwipeRefreshLayout swipeLayout;

    /**
     * The peer's id when chatType is 1, otherwise the group id; it is the receipt of every sent
     * message and the key of the saved draft.
     */
    private String chatId;
    private Group group;
    /**
     * The code only ever tests for 1, so any other value is handled as a group, except that the @
     * filter needs exactly 2 and the forward extra is skipped for 3.
     */
    private int chatType;//1单聊，2群聊
    private ChatArgs chatAdapter;
    private VoiceRecorder voiceRecorder;
    private PowerManager.WakeLock wakeLock;// 录音时保持屏幕唤醒
    private ClipboardManager clipboard;

    private ChatModel model; // 模型
    private ListView chatListView;// 列表
    /**
     * Created over the list and sentMessageView; begin() is called when recording starts and end()
     * when the record state is reset.
     */
    private AnimationLock chatListHelper;
    /**
     * A sent-message row inflated once, with its timestamp and progress hidden and its avatar set
     * to the current user; it is kept as the list footer.
     */
    private View sentMessageView;
    private ImagePickerDialog imagePicker;
    private ImageView voiceCallButton;
    private ImageView videoCallButton;

    private String myEasemobId;

    // 录音
    private Dialog recordDialog;
    /**
     * True while the finger is more than 100 px above where it went down; volumeHandler then does
     * not switch to the countdown at second 50.
     */
    private boolean cancelRecord;
    /**
     * Set once the audio permission request has been issued; touches on the hold button are
     * ignored until onRequestPermissionsResult clears it.
     */
    private boolean permissionRequested;
    private ImageView volumeImage;

    private TextView speakPromptText;
    private TextView voiceTimeText;
    private TextView voiceLengthText;
    private View cancelSendView;
    /**
     * Elapsed seconds last reported by the recorder, capped at 60 and reset to 0 by
     * resetRecordState.
     */
    private int recordSeconds;
    /**
     * Set when recording hits 60 s and is finished automatically; the DOWN and MOVE events that
     * follow are ignored, and the next UP or CANCEL only clears it, so lifting the finger does not
     * finish the recording a second time.
     */
    private boolean recordTimedOut;

    // temp data
    private float startY = 0;
    private boolean scrollToBottom = true;
    /**
     * Output file of the last camera launch; onActivityResult reads it back for request 18.
     */
    private File captureFile;
    private Toast toast;
    private Map<String, String> atUserMap = new HashMap<>();//@用户保存
    /**
     * Message id chosen with the message menu's forward action, kept until the REQUEST_FORWARD
     * picker answers.
     */
    private String forwardMsgId;

    /**
     * Receives VoiceRecorder progress: msg.what is the volume level and msg.arg1 the elapsed
     * seconds.
     */
    private Handler volumeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Two levels share one frame: what 7 gives frame 3, and what 12 gives 6, which is
            // capped to 5.
            int what = msg.what / 2;
            if (what >= speechVolumeIcons.length - 1) {
                what = speechVolumeIcons.length - 1;
            }
            volumeImage.setImageResource(speechVolumeIcons[what]);

            recordSeconds = msg.arg1;
            // At 60 s the recording is finished and sent just as if the finger had been lifted.
            if (recordSeconds >= 60) {
                recordSeconds = 60;
                recordTimedOut = true;
                finishRecording(false);
            } else if (recordSeconds >= 50) {
                if (recordSeconds == 50 && !cancelRecord) {
                    volumeImage.setVisibility(View.GONE);
                    voiceTimeText.setVisibility(View.VISIBLE);
                }
                voiceLengthText.setText(R.string.lable_time_left);
                voiceTimeText.setText(String.valueOf(60 - recordSeconds));

            } else {
                // Pads seconds below ten, so 7 gives "0:07" and 23 gives "0:23".
                String recorded = (recordSeconds >= 10 ? "0:" : "0:0") + recordSeconds;
                voiceLengthText.setText(recorded);
            }
            return false;
        }
    });

    /**
     * Any message posted here re-runs updateTitle on a later pass of the main loop; onResume posts
     * to it.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateTitle();
            return false;
        }
    });

    /**
     * Built on the main thread's looper, so when send's success callback posts what 1 here, the
     * adapter refresh runs on the UI thread.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onMessageRefresh();
                    break;
                default:
                    break;
            }
            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        instance = this;
    }

    @Override
    @SuppressLint("InflateParams")
    public void initView(Bundle savedInstanceState) {
        inputEditText = findViewById(R.id.et_content);
        moreButton = findViewById(R.id.ib_more);
        sendButton = findViewById(R.id.btn_send_content);
        holdSpeechButton = findViewById(R.id.btn_hold_speech);
        inputContainer = findViewById(R.id.rl_content);
        chatListView = findViewById(R.id.lv_chat);
        smileContainer = findViewById(R.id.ll_smile);
        moreContainer = findViewById(R.id.ll_more);
        smileButton = findViewById(R.id.ib_smile);
        speechButton = findViewById(R.id.ib_speech);
        voiceCallButton = findViewById(R.id.btn_voice_call);
        videoCallButton = findViewById(R.id.btn_video_call);
        smilePagerNew = findViewById(R.id.vp_smile_new);
        smileItemContainer = findViewById(R.id.ll_smile_item);
        swipeLayout = findViewById(R.id.chat_swipe_layout);

        // Held only while recording; it is released in finishRecording, in the recording error
        // path and in onPause.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "Daltaza");
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        voiceRecorder = new VoiceRecorder(volumeHandler);
        // The emoji pager and its dot row are inflated apart from the layout; initData makes this
        // whole view the single page of smilePagerNew.
        smileView = View.inflate(this, R.layout.view_smile, null);
        smilePager = smileView.findViewById(R.id.vp_smile);
        dotLayout = smileView.findViewById(R.id.ll_dot_smile);
        sentMessageView = LayoutInflater.from(this).inflate(R.layout.row_sent_message, null);

        ImageView iv_userhead = sentMessageView.findViewById(R.id.iv_userhead);
        sentMessageView.findViewById(R.id.timestamp).setVisibility(View.GONE);
        sentMessageView.findViewById(R.id.pb_sending).setVisibility(View.GONE);

        imagePicker = new ImagePickerDialog(this);

        myEasemobId = UserRepository.getInstance(context).getCurrentUser().getEasemobId();
        AvatarLoader.loadUserAvatarByEasemobId(this, myEasemobId, iv_userhead);

        // The list and the footer row are handed together to AnimationLock, which handleVoiceTouch
        // and resetRecordState drive through begin and end.
        chatListHelper = AnimationLock.create(this, chatListView, sentMessageView);

        View recordVoiceView = View.inflate(this, R.layout.view_chat_speak, null);
        voiceLengthText = recordVoiceView.findViewById(R.id.tv_voice_length);
        voiceTimeText = recordVoiceView.findViewById(R.id.tv_voice_time);
        cancelSendView = recordVoiceView.findViewById(R.id.iv_cancel_send);
        speakPromptText = recordVoiceView.findViewById(R.id.tv_speak_prompt);
        volumeImage = recordVoiceView.findViewById(R.id.iv_volume);
        recordDialog = new Dialog(this, R.style.RecordVoiceDialog);
        recordDialog.setContentView(recordVoiceView);
        // Below Android 8 the record dialog uses a TYPE_TOAST window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            recordDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        workChatView = findViewById(R.id.view_work_chat);

    }

    @Override
    @SuppressWarnings("Convert2Diamond")
    public void initData(Bundle savedInstanceState) {
        // Emoji spans are drawn at the same size as the input text.
        inputEditText.setEmojiconSize((int) inputEditText.getTextSize());
        // A bundle from getBundle wins over the intent extras for every key read here; chatType
        // defaults to 1.
        Bundle bundle = getBundle();
        if (bundle == null) {
            chatType= getIntent().getIntExtra("chatType",1 );
        } else {
            chatType=bundle.getInt("chatType",1);
        }
        // In a one-to-one chat the title is the peer's remark, and a missing id closes the screen
        // before anything else is built.
        if (chatType==1) {
            chatId = (bundle != null) ? bundle.getString("easemobId") : getIntent().getStringExtra("easemobId");
            if (chatId == null) {
                finish();
                return;
            }
            String remarkName = UserRepository.getInstance(context).getUser(chatId).getRemark();
            setTitle(remarkName);
            getRightImageButton().setImageResource(R.drawable.btn_single_chat);
        } else {
            // In a group chat the title is the group name from GroupManager.
            chatId = (bundle != null) ? bundle.getString("groupId") : getIntent().getStringExtra("groupId");

            group = GroupManager.getInstance(context).getGroup(chatId);
            setTitle(group.getGroupName());

            getRightImageButton().setImageResource(R.drawable.btn_group_chat);
        }

        getRightImageButton().setVisibility(View.VISIBLE);
        speakPromptText.setBackgroundResource(0);
        // Pages hold 20 emoji each, rounded up: 45 emoji give 2 full pages plus 1 more, so 3
        // pages.
        int allEmojiCount = SmileUtils.emoticons.size();
        // Keys run ee_1 to ee_N, one for each emoticon in SmileUtils.
        emojiKeys = createEmojiKeys(allEmojiCount);
        int totalPageCount = allEmojiCount / 20
                + (allEmojiCount % 20 > 0 ? 1 : 0);
        // 表情布局gridview

        List<View> smileViewList = new ArrayList<View>();
        for (int i = 0; i < totalPageCount; i++) {
            // Each page shows up to 20 keys plus a delete key.
            View childView = createExpressionPage(i, smileColumns, 20);
            smileViewList.add(childView);

            // One 6×6 dot per page; only the first starts selected and becomes selectedDot.
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(6, 6);
            params.leftMargin = 10;
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.selector_dot);
            dotLayout.addView(dot);
            dot.setSelected(i == 0);
            if (dot.isSelected()) selectedDot = dot;
        }

        // The pager is as tall as the rows of one page: 20 / 7 gives 2, plus 1 for the remainder,
        // so 3 rows. On a 1080 px screen a row is 154 px and the pager is 462 px.
        int rowh = screenWidth / smileColumns;
        int rowsPerPage = 20 / smileColumns + (20 % smileColumns > 0 ? 1 : 0);
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowh * rowsPerPage);
        smilePager.setLayoutParams(pagerParams);
        ViewPagerAdapter smilePagerAdapter = new ViewPagerAdapter(smileViewList);
        smilePager.setAdapter(smilePagerAdapter);
        // Moves the selected state to the dot of the page shown.
        smilePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int positon) {
                if (selectedDot != null) selectedDot.setSelected(false);
                selectedDot = dotLayout.getChildAt(positon);
                selectedDot.setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // smilePagerNew holds a single page, the whole emoji pager, and is made taller by the dot
        // row's height.
        List<View> pagerNew = new ArrayList<>();
        pagerNew.add(smileView);
        ViewPagerAdapter smilePagerNewAdapter = new ViewPagerAdapter(pagerNew);
        smilePagerNew.setAdapter(smilePagerNewAdapter);
        int hp = getResources().getDimensionPixelSize(R.dimen.expression_dot_height);
        pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pagerParams.height + hp);
        smilePagerNew.setLayoutParams(pagerParams);
        // Marks the tab for page 0, which is child (0 + 1) << 1 = 2 of the tab strip.
        onPageSelected(0);

        // Only even-indexed children of the strip get a click listener. The first and last show a
        // toast, and the rest move to a page by (position - 2) >> 1, so child 2 opens page 0 and
        // child 4 opens page 1, the reverse of the mapping in onPageSelected.
        for (int i = 0, l = smileItemContainer.getChildCount(); i < l; i++) {
            View view = smileItemContainer.getChildAt(i);
            if (i % 2 > 0) continue;
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        showToast(R.string.label_unface_shop);
                    } else if (position == l - 1) {
                        showToast(R.string.label_unface_my);
                    } else {
                        int pn = position - 2 >> 1;
                        smilePagerNew.setCurrentItem(pn);
                    }

                }
            });
        }
        // The footer is wrapped in a FrameLayout and added as a non-selectable item.
        FrameLayout fl = new FrameLayout(this);
        fl.addView(sentMessageView);
        chatListView.addFooterView(fl, null, false);
        chatAdapter = new ChatArgs(this, chatId);
        chatListView.setAdapter(chatAdapter);
        // Puts the record UI into its idle state and calls chatListHelper.end with isInit true.
        resetRecordState(true, false);

        markConversationRead(bundle);
        updateTitle();

        // A "content" extra is sent as a card at once, with isCard set to true.
        if (bundle != null) {
            String content = bundle.getString("content");
            if (!TextUtils.isEmpty(content)) {
                sendMessage(content, true);
            }
        }

        // A message id passed as forward_msg_id is copied into this chat, except when chatType is
        // 3.
        if (chatType != 3) {
            String mergeMsgId = (bundle != null) ? bundle.getString("forward_msg_id") : getIntent().getStringExtra("forward_msg_id");
            if (!TextUtils.isEmpty(mergeMsgId)) {
                forwardMessage(mergeMsgId);
            }
        }
        //恢复输入框之前的草稿
        String draft = UserRepository.getInstance(context).getDraft(chatId);
        if (!TextUtils.isEmpty(draft)) {
            inputEditText.setText(SmileUtils.getSmiledText(context, draft, (int) inputEditText.getTextSize()));
            afterTextChanged(inputEditText.getEditableText());
            inputEditText.setSelection(draft.length());
        }

        // Scrolls to the newest message after the first layout only; the listener removes itself
        // so later layouts do not jump the list.
        chatListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollToBottom();
            }
        });
    }

    /**
     * The left text is the message label only when back_title contains it, and the generic back
     * label otherwise; the unread count from the SDK controller is added when it is above zero.
     */
    private void updateTitle() {
        int count = getUnreadCount();

        String btn_msg = getString(R.string.btn_message);
        String back = getString(R.string.back);
        Bundle bundle = getBundle();
        String backTitle = (bundle != null) ? bundle.getString("back_title") : getIntent().getStringExtra("back_title");
        if (TextUtils.isEmpty(backTitle) || !backTitle.contains(btn_msg)) {
            btn_msg = back;
        }
        if (count > 0) {
            setTitleText(getString(R.string.lable_member_count, btn_msg, count));
        } else {
            setTitleText(btn_msg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 50 and 55 belong to the image picker and are passed on to it unchanged.
        if (requestCode == 50 || requestCode == 55) {
            imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Any other result clears the flag, so the next touch on the hold button checks the
        // permission again.
        permissionRequested = false;
        if (!NetworkUtils.isAllGranted(grantResults)) {
            showToast(R.string.toast_not_permission);
            return;
        }
        // When the camera permission asked for in openCamera is granted, the camera opens at once;
        // code 56, the audio permission, needs no further step.
        if (requestCode == 51) {
            openCamera();
        }
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        Bundle bundle = new Bundle();
        // Opens the peer's detail screen in a one-to-one chat and the group settings screen
        // otherwise.
        if (chatType==1) {
            bundle.putString("easemobId", chatId);
            openActivity(ChatDetailActivity.class, bundle);
        } else {
            bundle.putString("groupId", chatId);
            openActivity(GroupSetActivity.class, bundle);
        }
    }

    public void setTitleText(CharSequence title) {
        super.setLeftText(String.valueOf(title));
    }

    public int getUnreadCount() {
        return ((EasemobController) EasemobController.getInstance()).getUnreadMessageCount();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        inputEditText.addTextChangedListener(this);
        holdSpeechButton.setOnTouchListener(this);
        chatListView.setOnTouchListener(this);
        inputEditText.setOnTouchListener(this);
        swipeLayout.setOnRefreshListener(this);
        smilePagerNew.setOnPageChangeListener(this);
        chatListView.setOnScrollListener(this);
        // setFilters replaces any filters the input had, leaving only the @ mention filter.
        model = new ChatModel();
        inputEditText.setFilters(new InputFilter[]{
                new GroupMentionFilter()
        });
    }

    /**
     * Switching the transcript mode to always scroll keeps the list pinned to the bottom as
     * messages are added; resetTranscriptMode puts normal mode back.
     */
    public void scrollToBottom() {
        if (chatListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
        if (chatListView.getLastVisiblePosition() != chatListView.getCount() - 1) {
            chatListView.setSelection(chatListView.getBottom());
        }
    }

    public void resetTranscriptMode() {
        if (chatListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_NORMAL)
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_video:
                imagePicker.dismiss();
                startActivityForResult(new Intent(ChatActivity.this, ImageGridActivity.class), 23);
                break;
            case R.id.btn_take_picture:
                imagePicker.dismiss();
                openCamera();
                break;
            case R.id.btn_send_content:// 点击发送按钮(发文字和表情)
                // Before the text goes out, each remembered mention whose "@remark" is still in
                // the text gets its own @ notice.
                if (atUserMap.size() > 0) {//有@用户
                    String content = getInputText(inputEditText);
                    for (String name : atUserMap.keySet()) {
                        if (content.contains(name)) {
                            sendAtNotice(atUserMap.get(name), getString(R.string.lable_user_at_your));
                        }
                    }
                }
                sendText(getInputText(inputEditText));
                // Cleared after every send, so mentions never carry over to the next message.
                atUserMap.clear();
                break;
            case R.id.btn_picture:
                imagePicker.dismiss();
                openGallery();
                break;
            case R.id.btn_location:
                imagePicker.dismiss();
                openActivityForResult(GaodeMapActivity.class, 4);
                break;
            case R.id.btn_file: // 选择文件
                imagePicker.dismiss();
                openFilePicker();
                break;
            case R.id.iv_work:
                imagePicker.dismiss();
                break;
            case R.id.ib_more:// 更多
                inputEditText.requestFocus();
                inputContainer.setVisibility(View.VISIBLE);
                holdSpeechButton.setVisibility(View.GONE);
                speechButton.setSelected(false);
                smileContainer.setVisibility(View.GONE);
                smileButton.setSelected(false);
                // When the more panel is hidden, the tap is passed on to the image picker and the
                // keyboard is hidden; otherwise the panel closes and the keyboard comes back.
                if (moreContainer.getVisibility() == View.GONE) {
                    imagePicker.onPickClick(v);
                    hideSoftInput();
                } else {
                    moreContainer.setVisibility(View.GONE);
                    showSoftInput();
                    chatListView.setSelection(chatListView.getCount() - 1);
                }
                break;
            case R.id.ib_smile:// 点击笑脸图标
                inputEditText.requestFocus();
                moreContainer.setVisibility(View.GONE);
                if (smileContainer.getVisibility() == View.GONE) {
                    smileContainer.setVisibility(View.VISIBLE);
                    hideSoftInput();
                } else {
                    smileContainer.setVisibility(View.GONE);
                    showSoftInput();
                    chatListView.setSelection(chatListView.getCount() - 1);
                }
                // The smile button's selected state also gates insertExpression, which ignores
                // emoji taps while it is off.
                smileButton.setSelected(!smileButton.isSelected());
                break;
            case R.id.ib_speech:// 切换语音输入
                moreContainer.setVisibility(View.GONE);
                smileContainer.setVisibility(View.GONE);
                smileButton.setSelected(false);
                // Toggles between the text input and the hold-to-speak button; afterTextChanged
                // runs last because speech mode always shows the more button.
                if (inputContainer.getVisibility() == View.GONE) {
                    inputEditText.requestFocus();
                    inputContainer.setVisibility(View.VISIBLE);
                    holdSpeechButton.setVisibility(View.GONE);
                    showSoftInput();
                    chatListView.setSelection(chatListView.getCount() - 1);
                } else {
                    hideSoftInput();
                    inputContainer.setVisibility(View.GONE);
                    holdSpeechButton.setVisibility(View.VISIBLE);
                }
                speechButton.setSelected(!speechButton.isSelected());
                afterTextChanged(inputEditText.getText());
                break;
            case R.id.btn_voice_call:// 音频通话
                imagePicker.dismiss();
                startActivity(new Intent(this, VoiceCallActivity.class).putExtra("username", chatId).putExtra("isComingCall", false));
                // The call button stays disabled until onResume enables it again, so a second tap
                // cannot start another call.
                voiceCallButton.setEnabled(false);
                break;
            case R.id.btn_video_call:// 视频通话
                imagePicker.dismiss();
                startActivity(new Intent(this, VideoCallActivity.class).putExtra("username", chatId).putExtra("isComingCall", false));
                videoCallButton.setEnabled(false);
                break;

            case R.id.btn_indina:
                imagePicker.dismiss();
               // Picks contacts under code 4083; onActivityResult sends each picked id as a card.
               ContactPicker.pick(context,false,true, 4083);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button shows only when there is text and speech mode is off; otherwise the more
        // button shows.
        if (getInputText(inputEditText).length() != 0 && !speechButton.isSelected()) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.btn_hold_speech:
                // The first touch asks for RECORD_AUDIO with code 56; while that request is
                // pending the touch is consumed and all later touches are ignored. Once granted,
                // every touch goes to handleVoiceTouch.
                if (!permissionRequested) {
                    if (!NetworkUtils.requestPermission(this, 56, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        permissionRequested = true;
                        return true;
                    }
                    handleVoiceTouch(event);
                }
                break;
            case R.id.lv_chat:
                hideSoftInput();
                moreContainer.setVisibility(View.GONE);
                smileContainer.setVisibility(View.GONE);
                smileButton.setSelected(false);
                break;
            // Any other view is the text input: touching it scrolls to the last message and closes
            // both panels.
            default: // et_content
                chatListView.setSelection(chatListView.getCount() - 1);
                moreContainer.setVisibility(View.GONE);
                smileContainer.setVisibility(View.GONE);
                smileButton.setSelected(false);
                afterTextChanged(inputEditText.getText());
                break;
        }
        // Returning false lets the touched view run its own handling as well.
        return false;
    }

    @Override
    public void finish() {
        // Every exit through finish stores the current input as this chat's draft, which initData
        // restores.
        UserRepository.getInstance(this).saveDraft(chatId, getInputText(inputEditText));
        super.finish();
    }

    // start voice
    @SuppressLint("Wakelock")
    private void handleVoiceTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // After a 60 s timeout the finger is still down, so this press is ignored until
                // the UP clears the flag.
                if (recordTimedOut) {
                    break;
                }
                if (!ChatMessageUtils.isExternalStorageMounted()) {
                    showToast(R.string.Send_voice_need_sdcard_support);
                    return;
                }
                if (toast != null) toast.cancel();
                chatListHelper.begin();
                recordDialog.show();
                startY = event.getY();
                holdSpeechButton.setText(R.string.btn_release_end);
                holdSpeechButton.setBackgroundResource(R.drawable.shape_hold_speech_sel);
                try {
                    wakeLock.acquire();
                    // Stops any message being played so it is not recorded.
                    if (AudioPlayer.playing)
                        AudioPlayer.player.stop();
                    voiceRecorder.startRecording(null, chatId, getApplicationContext());
                } catch (Exception e) {
                    // If starting fails, the wake lock and the recorder are both released before
                    // the failure toast.
                    e.printStackTrace();
                    if (wakeLock.isHeld()) wakeLock.release();
                    if (voiceRecorder != null) voiceRecorder.stopRecording();
                    showToast(R.string.recoding_fail);
                    return;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recordTimedOut) {
                    break;
                }
                float nowY = event.getY();
                // Sliding up more than 100 px from the starting point arms cancel and shows the
                // release-to-cancel state.
                cancelRecord = startY - nowY > 100;
                if (cancelRecord) {
                    voiceTimeText.setVisibility(View.GONE);
                    volumeImage.setVisibility(View.GONE);
                    cancelSendView.setVisibility(View.VISIBLE);
                    speakPromptText.setText(R.string.btn_release_cancel);
                    speakPromptText.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    holdSpeechButton.setText(R.string.btn_release_cancel);
                    voiceLengthText.setVisibility(View.GONE);
                    break;
                }
                // Sliding back shows the countdown again from second 50, and the volume icon
                // before that.
                if (recordSeconds >= 50) {
                    voiceTimeText.setVisibility(View.VISIBLE);
                } else {
                    volumeImage.setVisibility(View.VISIBLE);
                }
                cancelSendView.setVisibility(View.GONE);
                speakPromptText.setText(R.string.btn_slip_fingers_cancel_send);
                speakPromptText.setBackgroundResource(0);
                holdSpeechButton.setText(R.string.btn_release_end);
                voiceLengthText.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The first UP or CANCEL after a timeout only clears the flag, because the
                // recording was already finished.
                if (recordTimedOut) {
                    recordTimedOut = false;
                    break;
                }
                float endY = event.getY();
                // 上滑超过100像素时取消发送
                finishRecording(startY - endY > 100);
                break;
            default:
                break;
        }
    }

    private void showTooShortToast() {
        // Cancels any earlier toast so only one shows, centred, with a custom view.
        if (toast != null) toast.cancel();
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(View.inflate(this, R.layout.view_time_too_short, null));
        toast.show();
    }

    /**
     * Restores the idle record UI and zeroes the seconds and the cancel flag. isInit and notify go
     * to chatListHelper.end; finishRecording passes notify as true only when cancelling.
     */
    private void resetRecordState(boolean isInit, boolean notify) {
        recordDialog.dismiss();
        speakPromptText.setText(R.string.btn_slip_fingers_cancel_send);
        speakPromptText.setBackgroundResource(0);
        volumeImage.setVisibility(View.VISIBLE);
        cancelSendView.setVisibility(View.GONE);
        holdSpeechButton.setBackgroundResource(R.drawable.shape_hold_speech_normal);
        holdSpeechButton.setText(R.string.btn_hold_speak);
        voiceLengthText.setText(null);
        voiceLengthText.setVisibility(View.VISIBLE);
        voiceTimeText.setVisibility(View.GONE);
        recordSeconds = 0;
        cancelRecord = false;
        chatListHelper.end(isInit, notify);
    }

    private void finishRecording(boolean isCancel) {
        // The UI is reset before the recorder stops, so the dialog closes even if stopping throws.
        resetRecordState(false, isCancel);
        if (wakeLock.isHeld()) wakeLock.release();
        if (isCancel) {
            voiceRecorder.stopRecording();
        } else {
            try {
                int length = voiceRecorder.stopAndGetDuration();
                // A duration of zero or less means the clip was too short, and nothing is sent.
                if (length > 0) {
                    sendVoiceFile(voiceRecorder.getFileName(), voiceRecorder.generateFileName(chatId),
                            Integer.toString(length), false);
                } else {
                    showTooShortToast();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.send_failure_please);
            }

        }
    }
    // end voice

    @Override
    public void onBackClick(View view) {
        finish();
    }

    public List<String> createEmojiKeys(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; ) {
            // Pre-increment makes the keys start at 1: a count of 3 gives ee_1, ee_2, ee_3.
            list.add("ee_" + ++i);
        }
        return list;
    }

    private View createExpressionPage(int index, int columns, int pagesize) {
        View view = View.inflate(this, R.layout.item_expression_gridview, null);
        ExpandGridView gv = view.findViewById(R.id.gridview);
        gv.setNumColumns(columns);
        List<String> subList = new ArrayList<String>();
        int allCount = emojiKeys.size();
        // Page 2 of 45 keys with pagesize 20 takes subList(40, 45), which is 5 keys plus the
        // delete key.
        int endIndex = (index + 1) * pagesize;
        subList.addAll(emojiKeys.subList(index * pagesize,
                endIndex > allCount ? allCount : endIndex));
        subList.add("delete_expression");
        final ExpressionAdapter gridAdapter = new ExpressionAdapter(this, 1, subList);
        gv.setAdapter(gridAdapter);
        gridAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = gridAdapter.getItem(position);
                insertExpression(key);
            }
        });
        return view;
    }

    private void insertExpression(String key) {

        // Emoji taps are ignored unless the smile button is selected.
        if (!smileButton.isSelected()) return;

        if (!key.equals("delete_expression")) { // 不是删除键，显示表情
            try {

                // The key names a public static field of SmileUtils; its value is the emoji text,
                // which is turned into a span. An unknown key is printed and ignored.
                Class<?> clz = Class.forName("com.daltaza.fkb.saas.android.app.yodoosaas.util.SmileUtils");
                Field field = clz.getField(key);
                inputEditText.append(SmileUtils.getSmiledText(this, (String) field.get(null),
                        (int) inputEditText.getTextSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Editable editable = inputEditText.getText();
            if (TextUtils.isEmpty(editable)) {
                return;
            }

            // Nothing is deleted when the caret is at the start of the text.
            int selectionStart = inputEditText.getSelectionStart();
            if (selectionStart <= 0) {
                return;
            }

            String content = editable.toString();
            String subString = content.substring(0, selectionStart);
            // Removes a whole emoji token when the text from the last "[" before the caret is a
            // known key, and one character otherwise. With "ab[x]" and the caret at 5, all of
            // "[x]" goes if "[x]" is a key, and only "]" goes if it is not.
            int i = subString.lastIndexOf("[");

            Editable editableText = inputEditText.getEditableText();
            if (i != -1) {
                CharSequence faceText = content.substring(i, selectionStart);
                if (SmileUtils.containsKey(faceText.toString())) {
                    editableText.delete(i, selectionStart);
                } else {
                    editableText.delete(selectionStart - 1, selectionStart);
                }
            } else {
                editableText.delete(selectionStart - 1, selectionStart);
            }
        }
    }

    protected void markConversationRead(Bundle bundle) {

        // Clears the stored unread mark, marks the SDK messages read and clears the conversation
        // through ChatHelper before initExtra runs.
        UnreadConversationStore.getInstance(this).removeUnread(chatId);
        getConversation().markAllMessagesAsRead();

        ChatHelper.clearConversation(context,chatId);

        initExtra(bundle);
    }

    /**
     * Empty here; a subclass may override it to read more of the bundle.
     */
    protected void initExtra(Bundle bundle) {

    }

    private synchronized void onMessageRefresh() {
        // The SDK callback can post a refresh before initData has created the adapter; that case
        // is skipped.
        if (chatAdapter == null) {
            return;
        }
        chatAdapter.refresh();
    }

    /** The conversation of this chat (one-to-one or group). */
    public EMConversation getConversation() {
        return EMChatManager.getInstance().getConversationByType(chatId, chatType == 1
                ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat);
    }

    /**
     * Sends a message to this chat: it is filed in the conversation and shown at once, and goes to
     * the peer or the group's members through the chat SDK.
     */
    private void send(EMMessage message) {
        // Every message is addressed to chatId, and any chatType other than 1 makes it a group
        // message.
        message.setReceipt(chatId);
        if (chatType != 1) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // Success posts a refresh through eventHandler; an error only shows a toast.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                eventHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int code, String error) {
                showToast(R.string.send_failure_please);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The list is refreshed right away so the new message shows before the SDK answers;
        // RESULT_OK tells the caller that something was sent.
        onMessageRefresh();
        scrollToBottom();
        setResult(RESULT_OK);
    }

    public void sendPicture(String path) {
        sendOriginalPicture(path, false);
    }

    /** Sends a picture file; unless original, a compressed copy of it. */
    public void sendOriginalPicture(String path, boolean original) {
        if (!original) {
            // Compresses to quality 70 into the app's fileTemp folder; if that throws, the
            // original path is sent instead.
            try {
                path = ImageCompressor.compress(path, PhoneValidator.getAppDirectory() + "/fileTemp/", 70);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(new File(path)));
        send(message);
    }

    private void sendFile(EMMessage.Type type, MessageBody body) {
        EMMessage message = EMMessage.createSendMessage(type);
        message.addBody(body);
        send(message);
    }

    public void openCamera() {
        // Needs external storage and the camera permission; without the permission it returns, and
        // a grant with code 51 calls this method again.
        if (!ChatMessageUtils.isExternalStorageMounted()) {
            showToast(R.string.sd_card_does_not_exist);
            return;
        }
        if (!NetworkUtils.requestPermission(this, 51,
                new String[]{Manifest.permission.CAMERA})) {
            return;
        }
        File dirFile = new File(PhoneValidator.getAppDirectory() + "/fileTemp/");// 创建照片的存储目录
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The file name is built from the current date and time to the second, inside fileTemp.
        captureFile = new File(dirFile, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.ImageColumns.DATA, captureFile.getAbsolutePath());
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            photoUri = Uri.fromFile(captureFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);//为拍摄的图片指定一个存储的路径
        startActivityForResult(cameraIntent, 18);
    }

    // -- 选择文件
    private void openFilePicker() {
        // Any openable file type is accepted; the result comes back as code 24.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.title_choose_file)), 24);
    }

    // 选择相册
    public void openGallery() {
        Intent intent;
        // Below API 19 images are picked with GET_CONTENT, and from 19 on with PICK on the media
        // store; both answer as code 19.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 19);
    }

    // start send message
    public void sendText(String content) {
        sendMessage(content, false);
    }

    @SuppressLint("NewApi")
    public void sendMessage(String textContent, boolean isCard) {
        // Empty text sends nothing and leaves the input as it is.
        if (TextUtils.isEmpty(textContent)) {
            return;
        }
        // isCard marks a colleague's card (the text is the colleague's chat id), not typed text.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(textContent));
        // A card is marked with the "indiana" attribute and leaves the input alone; typed text is
        // cleared from the input before sending.
        if (isCard) {
            message.setAttribute("indiana", true);
        } else {
            inputEditText.setText("");
        }
        send(message);
    }

    /** Tells the mentioned member of this group that the next message mentions them. */
    public void sendAtNotice(String mentioned, String note) {
        if (TextUtils.isEmpty(note)) {
            return;
        }
        // A CMD message with the action "AT_USER" and the member's id in "atUser"; like any other
        // message it is addressed to chatId, the whole chat.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new CmdMessageBody("AT_USER"));
        message.setAttribute("atUser", mentioned);
        message.setAttribute("note", note);
        send(message);
    }

    private void sendVoiceFile(String filePath, String fileName, String length, boolean isResend) {
        // A missing recording file is skipped, and the length string is parsed back to whole
        // seconds.
        if (!(new File(filePath).exists())) {
            return;
        }
        sendFile(EMMessage.Type.VOICE, new VoiceMessageBody(new File(filePath), Integer.parseInt(length)));
    }

    /** Copies, deletes or forwards (to a colleague picked next) a message of the list. */
    private void onMessageMenu(int action, EMMessage message) {
        // Copy works only on text bodies; other body types are ignored.
        if (action == 1 && message.getBody() instanceof TextMessageBody) {
            clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
            showToast(R.string.toast_copied);
        } else if (action == 2) {
            // Removes the message from the local conversation only, then refreshes the list.
            getConversation().removeMessage(message.getMsgId());
            onMessageRefresh();
        } else if (action == 3) {
            // The id is kept in forwardMsgId until the single-contact picker answers as
            // REQUEST_FORWARD.
            forwardMsgId = message.getMsgId();
            ContactPicker.pick(context, true, false, REQUEST_FORWARD);
        }
    }

    public void forwardMessage(String forward_msg_ids) {
        sendForwardMessage(forward_msg_ids, false);
    }

    public void sendForwardMessage(String forward_msg_ids, boolean flag) {
        // The source is looked up by id in the SDK; a missing message or body means nothing is
        // sent.
        EMMessage source = EMChatManager.getInstance().getMessage(forward_msg_ids);
        if (source == null || source.getBody() == null) {
            return;
        }
        // A new outgoing message reuses the source's type and body and keeps its card flag.
        EMMessage message = EMMessage.createSendMessage(source.getType());
        message.addBody(source.getBody());
        if (ChatMessageUtils.hasIndianaFlag(source)) {
            message.setAttribute("indiana", true);
        }
        send(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        if (toast != null) toast.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is read again on each resume, so a remark or group name changed in the detail
        // screens shows up.
        if (chatType==1) {
            if (chatId == null) {
                finish();
                return;
            }
            String remark = UserRepository.getInstance(context).getUser(chatId).getRemark();
            setTitle(remark);
        } else {
            group = GroupManager.getInstance(context).getGroup(chatId);
            setTitle(group.getGroupName());
        }
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(0);
        }
        onMessageRefresh();
        // Re-enables the call buttons that onClick disabled when a call was started.
        if (voiceCallButton != null) voiceCallButton.setEnabled(true);
        if (videoCallButton != null) videoCallButton.setEnabled(true);
        ((EasemobController) ChatSdkHelper.getInstance()).addActivity(this);
    }

    @Override
    protected void onStop() {
        ((EasemobController) ChatSdkHelper.getInstance()).removeActivity(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recording and playback both stop when the screen leaves the foreground.
        if (wakeLock.isHeld()) wakeLock.release();
        if (AudioPlayer.playing && AudioPlayer.player != null) {
            AudioPlayer.player.stop();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel first, then the more panel, and only then leaves the screen.
        if (smileContainer.getVisibility() == View.VISIBLE) {
            smileContainer.setVisibility(View.GONE);
            smileButton.setSelected(false);
        } else if (moreContainer.getVisibility() == View.VISIBLE) {
            moreContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent whose userId matches this chat keeps the screen. Any other, including one with
        // no userId, closes it and starts a new chat screen with that intent.
        String username = intent.getStringExtra("userId");
        if (chatId.equals(username)) super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    private Bitmap createTextBitmap(String text) {
        text = "" + text;
        // Draws with the input's own paint, which is set to the blue color here.
        Paint paint = inputEditText.getPaint();
        paint.setColor(getResources().getColor(R.color.def_blue));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        int width = (int) paint.measureText(text);
        int height = bounds.height();

        Bitmap returnBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnBm);
        // The baseline sits at the bounds height minus their bottom, so descenders fit inside the
        // bitmap.
        canvas.drawText(text, bounds.left, bounds.height() - bounds.bottom, paint);

        return returnBm;
    }

    private void insertAtMention(String userId) {
        UserRepository manager = UserRepository.getInstance(context);
        StringBuilder builder = new StringBuilder("@").append(manager.getUser(userId).getRemark());

        // Removes the character before the caret, the "@" that GroupMentionFilter let through when
        // it opened the picker.
        int selectStart = inputEditText.getSelectionStart();
        if (selectStart >= 1) {
            Editable editable = inputEditText.getText();
            editable.replace(selectStart - 1, selectStart, "");
        }

        String string = builder.toString().trim();
        SpannableString spannableString = new SpannableString(string);

        // The whole "@remark" is drawn as a single image, so it reads as one token; it and a space
        // are appended at the end of the text, not at the caret.
        ImageSpan drawableSpan = new ImageSpan(context, createTextBitmap(string));
        spannableString.setSpan(drawableSpan, 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        inputEditText.append(spannableString);
        inputEditText.append(" ");

        // Remembers the mention so that sending notifies the member if the "@remark" text is still
        // present.
        atUserMap.put(string, userId);
        inputEditText.setSelection(inputEditText.length());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The message menu answers with the action as the result code and the row's position.
        if (requestCode == REQUEST_CONTEXT_MENU && data != null && resultCode > 0) {
            // A position missing from the answer arrives as -1.
            onMessageMenu(resultCode, chatAdapter.getItem(data.getIntExtra("position", -1)));
            return;
        }
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MENTION_USER) {//@成员结果
                String[] users = ContactPicker.getResult(data);
                if (users != null && users.length > 0) {
                    // Only the first picked member becomes a mention.
                    insertAtMention(users[0]);
                }
                return;
            } else if (requestCode == 4083) {
                String[] ids = ContactPicker.getResult(data);
                if (ids != null && ids.length > 0) {
                    for (String id : ids)
                        sendMessage(id, true);
                }
            } else if (requestCode == 19 || requestCode == 24) {
                // Codes 19 and 24 both resolve the returned Uri to a path; 19 sends it as a
                // picture and 24 as a plain file.
                String path = FileUtil.UriPathResolver.resolve(this, data.getData());
                if (path == null || !new File(path).exists()) {
                    showToast(R.string.cant_find_pictures);
                } else if (requestCode == 19) {
                    sendPicture(path);
                } else {
                    sendFile(EMMessage.Type.FILE, new NormalFileMessageBody(new File(path)));
                }
            } else if (requestCode == 23) {
                File video = new File(data.getStringExtra("path"));
                // The duration arrives in milliseconds and is sent in whole seconds: 12500 gives
                // 12. No thumbnail is passed.
                sendFile(EMMessage.Type.VIDEO, new VideoMessageBody(video, null, data.getIntExtra("dur", 0) / 1000, video.length()));
            } else if (requestCode == 4) {
                // A missing latitude or longitude is sent as 0.
                sendFile(EMMessage.Type.LOCATION, new LocationMessageBody(data.getStringExtra("address"),
                        data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
            } else if (requestCode == 0x0FF9) {
                // Sends each path in "selectedPictures" as its own compressed picture.
                for (String path : data.getStringArrayListExtra("selectedPictures")) {
                    sendPicture(path);
                }
            } else if (requestCode == REQUEST_FORWARD) {
                String[] ids = ContactPicker.getResult(data);
                if (ids != null && ids.length > 0) {
                    // Forwards the chosen message to the first picked contact as a one-to-one
                    // message, through the util ChatHelper rather than the controller one.
                    com.daltaza.fkb.saas.android.app.yodoosaas.util.ChatHelper.forwardMessage(this, forwardMsgId, ids[0], EMMessage.ChatType.Chat);
                }
            }
        }
        // The camera answers without data; the picture is in captureFile.
        if (requestCode == 18 && resultCode == RESULT_OK && captureFile != null && captureFile.exists()) {
            sendPicture(captureFile.getPath());
        }
        // Result code 7 from any request closes this screen with RESULT_OK.
        if (resultCode == 7) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads no history: after one second run only shows a toast and stops the
        // spinner.
        new Handler().postDelayed(this, 1000);
    }

    @Override
    public void run() {
        showToast(R.string.no_more_messages);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPageSelected(int position) {
        if (selectedTab != null) selectedTab.setSelected(false);
        // Page p maps to tab child (p + 1) << 1, so page 0 marks child 2 and page 1 marks child 4.
        selectedTab = smileItemContainer.getChildAt((position + 1) << 1);
        selectedTab.setSelected(true);
    }

    public void onSelected(ArrayList<String> items) {
        imagePicker.dismiss();
        // Each id is copied into this chat through forwardMessage.
        for (String id : items) forwardMessage(id);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            return;
        }
        try {
            if (chatListView.getFirstVisiblePosition() == 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    class ChatModel extends ModelBase {

    }

    private class GroupMentionFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // In a chat with chatType exactly 2, inserted text equal to a half-width or full-width
            // @ opens the member picker. An @ inside longer pasted text does not. The text is
            // always let through unchanged.
            if ((source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) && chatType == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("groupId", chatId);
                openActivityForResult(GroupMemberActivity.class, bundle, ChatActivity.REQUEST_MENTION_USER);
            }
            return source;
        }
    }
}
