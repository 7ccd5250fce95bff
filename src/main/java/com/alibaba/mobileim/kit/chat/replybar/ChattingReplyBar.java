/*
 * Runs the input bar at the bottom of a chat screen. It switches between text entry, voice
 * recording, an expandable grid of actions and a smiley/GIF panel, and turns what the user enters
 * into messages passed to the IChattingReply callback. Panels open through delayed Handler
 * messages so the soft keyboard can hide first, and most panel views are inflated from ViewStubs
 * the first time they are needed. Widget fields stay null until initViews runs. saveState stores
 * per-user tab and page choices in preferences and the conversation's draft in a shared static
 * map, and initViews reads both back; camera, album and preview results return through
 * onActivityResult and are sent as image messages.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.AppEnv;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.channel.util.TaskExecutor;
import com.alibaba.mobileim.channel.util.UserTrackUtils;
import com.alibaba.mobileim.conversation.MessageFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.PageControlView;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.ViewScroller;
import com.alibaba.mobileim.kit.chat.base.ChatInputPresenter;
import com.alibaba.mobileim.kit.imageviewer.ImageViewerActivity;
import com.alibaba.mobileim.ui.chat.widget.ChattingRecordBar;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardFileHandler;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.AppKeyLookup;
import com.alibaba.mobileim.utility.BitmapUtils;
import com.alibaba.mobileim.utility.BitmapUtils2;
import com.alibaba.mobileim.utility.FileUtils;
import com.alibaba.mobileim.utility.IMLRUMap;
import com.alibaba.mobileim.utility.ImageCache;
import com.alibaba.mobileim.utility.ImageCaptureHelper;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.mobileim.utility.ResourceUtils;
import com.alibaba.mobileim.utility.SmileyManager;
import com.alibaba.mobileim.utility.StoragePaths;
import com.alibaba.mobileim.utility.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 聊天窗口底部回复工具条。
 */
public class ChattingReplyBar implements View.OnTouchListener {

  private final static String TAG = ChattingReplyBar.class.getSimpleName();

  /**
   * Container of the smiley/GIF panel, inflated in showSmileyPanel or looked up by id in
   * hideEmojiPanel when still null.
   */
  private ViewGroup smileLayout;

  private GridView replyGridView;
  private ReplyBarAdapter replyAdapter;
  /**
   * Entries the action grid shows, in display order. Each map holds "ItemImage", "ItemText" and an
   * Integer id under the empty-string key, which the adapter reports as the item id.
   */
  private ArrayList<HashMap<String, Object>> replyItems;
  /**
   * Extra entries supplied by an AspectChattingFragment; kept so a clicked id can be matched back
   * to its entry.
   */
  private ArrayList<HashMap<String, Object>> replyBarItems;

  /**
   * Static, so the text-or-voice mode chosen in one chat carries over to the next bar created in
   * the same process; initViews reads it to pick the starting layout.
   */
  private static boolean isTextMode = true;
  private ClipboardEditText inputEditText;
  private CheckBox recordCheckBox;
  private CheckBox faceCheckBox;
  private Button sendButton;
  private CheckBox expandCheckBox;


  // 保存上次聊天的草稿
  private static Map<String, String> drafts = new IMLRUMap<String, String>(20);

  private InputMethodManager inputMethodManager;
  /**
   * Read from an integer resource; record mode drops the box to one line, and this value is
   * restored whenever text input is shown again.
   */
  private int maxInputLines;
  private String conversationId;
  /**
   * 0 means the smiley tab and 1 the GIF tab; the value is persisted per user by saveState.
   */
  private int selectedSmileyTab;
  /**
   * Last page shown in each scroller, updated by the page control callback and restored with
   * scrollToScreen when the grid is built.
   */
  private int smilySelectedPage;
  private int gifSelectedPage;
  private Activity activity;
  private IChattingReply chattingReply;
  private Fragment fragment;
  private AspectChattingFragment aspectFragment;
  private ChatInputPresenter conversation;
  private String trackPage;

  private RadioButton defaultRadio;
  private RadioButton gifRadio;
  private RadioButton smilyRadio;
  private ViewScroller smilyScroller;
  private ViewScroller gifScroller;

  private PageControlView pageControl;
  private View radioGroup;
  private LayoutInflater layoutInflater;
  private SmileyManager smileyManager;

  private ChattingRecordBar recordBar;

  /**
   * Delivers the delayed show-panel messages, runs the delete repeater, and carries camera setup
   * back from the background thread to the main thread.
   */
  public Handler handler = new ReplyBarHandler(this);

  /**
   * Crop settings are forwarded to the image viewer and decide whether cacheImage stores a rounded
   * bitmap.
   */
  private boolean cropEnabled;
  private float cropRatio;
  private View rootView;

  /**
   * Latest text seen by InputTextWatcher; refreshInputText re-renders it with smiley images.
   */
  private String inputText;

  /**
   * Target file for a camera capture. It is created on a background thread, read when request code
   * 1 returns, and cleared afterwards.
   */
  private File pendingPhotoFile;

  private int screenWidth;

  /**
   * Screen height less 32 density-scaled pixels; for example, 1920 px at density 3 gives 1920 − 96
   * = 1824, the height limit for compressed album images.
   */
  private int imageMaxHeight;

  /**
   * Only stores collaborators and screen metrics; no view is touched here, so initViews (directly
   * or through setCropOptions) must follow. aspectFragment stays null unless the fragment is an
   * AspectChattingFragment, and then every customization hook is skipped.
   */
  public ChattingReplyBar(Activity activity, Fragment fragment, View rootView, IChattingReply chattingReply,
                          String conversationId, ChatInputPresenter conversation) {
    this.conversationId = conversationId;
    this.chattingReply = chattingReply;
    this.fragment = fragment;
    if (this.fragment instanceof AspectChattingFragment) {
      this.aspectFragment = (AspectChattingFragment) this.fragment;
    }
    smileyManager = SmileyManager.getInstance();
    this.activity = activity;
    this.rootView = rootView;
    this.conversation = conversation;
    trackPage = "Chat";
    screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    imageMaxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels - 32 * activity.getResources().getDisplayMetrics().density);
  }

  /**
   * Builds the whole bar through initViews before storing the crop settings, so calling it takes
   * the place of a separate initViews call.
   */
  public void setCropOptions(boolean cropEnabled, int cropRatio) {
    initViews();
    this.cropEnabled = cropEnabled;
    this.cropRatio = cropRatio;
  }

  /**
   * Finds each widget, installs the click logic for the expand, record, face, text and send
   * controls, reloads saved paging and the draft, and then lays the bar out for the current static
   * mode.
   */
  public void initViews() {

    RecordButton recordButton = (RecordButton) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "chat_record"));
    ViewStub dialogView = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "record_dialog_stub"));

    recordBar = new ChattingRecordBar(activity, recordButton, dialogView, chattingReply);

    // The preference keys end with the login user id, so each account keeps its own tab and page
    // choices.
    gifSelectedPage = PreferenceUtils.getInt(activity, "replybar_selected_gif_page" + WXAPI.getInstance().getLoginUserId());
    selectedSmileyTab = PreferenceUtils.getInt(activity, "replybar_selected_smily" + WXAPI.getInstance().getLoginUserId());
    smilySelectedPage = PreferenceUtils.getInt(activity, "replybar_selected_smily_page" + WXAPI.getInstance().getLoginUserId());
    layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    inputMethodManager = (InputMethodManager) activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    maxInputLines = activity.getResources().getInteger(ResourceUtils.getResourceId(activity, "integer", "aliwx_max_chat_inputtext_lines"));

    expandCheckBox = (CheckBox) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "reply_bar_expand"));
    // The expand box toggles the action grid. The grid is shown 150 ms later through
    // MESSAGE_SHOW_REPLY_GRID, after the keyboard has been asked to hide, and a pending smiley
    // show is cancelled so both panels cannot open.
    expandCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isTextMode = true;
        refreshInputText();
        // Stops here while the activity is closing, so no panel is scheduled on a screen that is
        // going away.
        if (activity.isFinishing()) {
          return;
        }
        if (expandCheckBox.isChecked()) {
          hideKeyboard();
          handler.removeMessages(MESSAGE_SHOW_SMILEY);
          showTextInput();
          hideEmojiPanel();
          uncheckFaceButton();
          hideAsrLayout();
          hidePhraseList();
          handler.sendEmptyMessageDelayed(MESSAGE_SHOW_REPLY_GRID, 150);
          chattingReply.onReplyBarClick();
        } else {
          hideAllPanels();
        }
      }
    });

    recordCheckBox = (CheckBox) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "reply_bar_record"));
    // An aspect resource id of 0 keeps the default record background.
    if (aspectFragment != null) {
      int aspectRecordResId = aspectFragment.getRecordResId(conversation.getConversation());
      if (aspectRecordResId != 0) {
        recordCheckBox.setBackgroundResource(aspectRecordResId);
      }
    }
    // The aspect fragment can take over the click by returning true; the bar then changes nothing
    // itself.
    recordCheckBox.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        boolean customFlag = false;
        if (aspectFragment != null) {
          customFlag = aspectFragment.onRecordItemClick(fragment, conversation.getConversation());
        }
        LogUtil.i(TAG, "mRecordView.onClick, customFlag = " + customFlag);
        if (!customFlag) {
          // Checked means voice mode: the text box and send button go, the record bar appears,
          // every panel closes, and isTextMode becomes false so typing no longer brings up the
          // send button.
          if (recordCheckBox.isChecked()) {
            inputEditText.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            recordCheckBox.setVisibility(View.VISIBLE);
            inputEditText.setMaxLines(1);
            recordBar.setVisibility(View.VISIBLE);
            uncheckExpandButton();
            hideReplyGrid();
            hideEmojiPanel();
            uncheckFaceButton();
            hideAsrLayout();
            hidePhraseList();
            hideKeyboard();
            hideKeyboard();
            isTextMode = false;

          } else {
            // Back to text mode: the send button shows only when the box already holds text;
            // otherwise the record toggle stays.
            inputEditText.setVisibility(View.VISIBLE);
            if (inputEditText.getText().length() > 0) {
              sendButton.setVisibility(View.VISIBLE);
              recordCheckBox.setVisibility(View.GONE);
            } else {
              recordCheckBox.setVisibility(View.VISIBLE);
              sendButton.setVisibility(View.GONE);
            }
            inputEditText.setMaxLines(maxInputLines);
            recordBar.setVisibility(View.GONE);
            showKeyboard();

            isTextMode = true;
            refreshInputText();
          }
          chattingReply.onReplyBarClick();
        }
      }
    });

    faceCheckBox = (CheckBox) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "face_button"));
    // A positive id replaces the face button's background, a negative id hides the button, and 0
    // keeps the default.
    if (aspectFragment != null) {
      int aspectFastReplyResId = aspectFragment.getFastReplyResId(conversation.getConversation());
      if (aspectFastReplyResId > 0) {
        faceCheckBox.setBackgroundResource(aspectFastReplyResId);
      } else if (aspectFastReplyResId < 0) {
        faceCheckBox.setVisibility(View.GONE);
      }
    }
    faceCheckBox.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        boolean customFlag = false;
        LogUtil.i(TAG, "mFaceView.onClick, mAspectFragment = " + aspectFragment);
        if (aspectFragment != null) {
          customFlag = aspectFragment.onFastReplyClick(fragment, conversation.getConversation());
        }
        LogUtil.i(TAG, "mFaceView.onClick, customFlag = " + customFlag);
        if (!customFlag) {
          isTextMode = true;
          refreshInputText();
          if (activity.isFinishing()) {
            return;
          }
          // Checked opens the smiley panel 150 ms later through MESSAGE_SHOW_SMILEY and cancels
          // any pending grid show.
          if (faceCheckBox.isChecked()) {
            hideKeyboard();
            showTextInput();
            uncheckExpandButton();
            hideReplyGrid();
            handler.removeMessages(MESSAGE_SHOW_REPLY_GRID);
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_SMILEY, 150);
            chattingReply.onReplyBarClick();
          } else {
            hideAllPanels();
          }
        }
      }
    });

    inputEditText = (ClipboardEditText) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "chat_inputtext"));
    // The paste handler gets the activity only when it is an ImageViewerActivity; otherwise pasted
    // image paths are recognised but nothing is shown.
    ImagePasteHandler imagePasteHandler = new ImagePasteHandler(activity instanceof ImageViewerActivity ? (ImageViewerActivity) activity : null);
    inputEditText.requestFocus();
    // Touching the text box closes the panels through onTouch below.
    inputEditText.setOnTouchListener(this);
    inputEditText.addTextChangedListener(new InputTextWatcher());
    inputEditText.setOnPasteListener(imagePasteHandler);
    inputEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideAllPanels();
        chattingReply.onReplyBarClick();
        // Setting an empty box again still fires InputTextWatcher, which refreshes the prepare
        // callback and the send/record buttons.
        if (TextUtils.isEmpty(inputText)) {
          getInputEditText().setText("");
        }
      }
    });

    sendButton = (Button) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "chat_send"));
    sendButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        sendInputText();
      }
    });
    // The draft is restored before the layout step, so showTextInput sees its length and shows the
    // send button for a non-empty draft.
    restoreDraft();
    // In voice mode the record box is set to checked so that onBackPressed and the record click
    // treat the bar as recording.
    if (isTextMode) {
      showTextInput();
    } else {
      inputEditText.setVisibility(View.GONE);
      inputEditText.setMaxLines(1);
      recordBar.setVisibility(View.VISIBLE);
      sendButton.setVisibility(View.GONE);
      recordCheckBox.setChecked(true);
    }
  }


  /**
   * Re-renders inputText with smileys drawn at the column-width size and moves the cursor to the
   * end. When inputText is empty, only the line limit is restored.
   */
  private void refreshInputText() {
    EditText editText = getInputEditText();
    inputEditText.setMaxLines(maxInputLines);
    if (smileyManager != null && !TextUtils.isEmpty(inputText)) {
      int size = (int) activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", "aliwx_smily_column_width"));
      CharSequence cs = smileyManager.applySmileys(activity, inputText, size);
      if (cs != null) {
        editText.setText(cs);
      } else {
        editText.setText(inputText);
      }
      editText.setSelection(inputText.length());
    }
  }

  /**
   * The draft is removed as it is read, so it is applied once; the key is the conversation id
   * followed by the login user id, the same key saveState writes.
   */
  private void restoreDraft() {
    String draft = drafts.remove(conversationId + WXAPI.getInstance().getLoginUserId());
    if (smileyManager != null && draft != null) {
      int size = (int) activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", "aliwx_smily_column_width"));
      CharSequence cs = smileyManager.applySmileys(activity, draft, size);
      if (cs != null) {
        getInputEditText().setText(cs);
      } else {
        getInputEditText().setText(draft);
      }
      getInputEditText().setSelection(draft.length());
    }
  }

  /**
   * Cancels pending panel shows first so a delayed panel cannot open over the keyboard; the
   * keyboard is only forced open in text mode.
   */
  private void showKeyboard() {
    handler.removeMessages(MESSAGE_SHOW_REPLY_GRID);
    handler.removeMessages(MESSAGE_SHOW_SMILEY);
    if (isTextMode) {
      inputEditText.requestFocus();
      inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
    }
  }


  /**
   * 隐藏输入法
   */
  public void hideKeyboard() {
    // With no focused view there is no window token to use, so nothing is hidden.
    View v = activity.getCurrentFocus();
    if (v != null) {
      inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  /**
   * Returns the bar to the text layout and unchecks the record box. The send button shows only
   * when the box holds text; otherwise the record toggle shows in its place.
   */
  private void showTextInput() {
    recordCheckBox.setChecked(false);
    inputEditText.setVisibility(View.VISIBLE);
    recordBar.setVisibility(View.GONE);
    inputEditText.setMaxLines(maxInputLines);
    if (inputEditText.getText().length() > 0) {
      sendButton.setVisibility(View.VISIBLE);
      recordCheckBox.setVisibility(View.GONE);
    } else {
      recordCheckBox.setVisibility(View.VISIBLE);
      sendButton.setVisibility(View.GONE);
    }
  }


  /**
   * What codes the ReplyBarHandler dispatches on; the two values only need to differ.
   */
  private static final int MESSAGE_SHOW_REPLY_GRID = 2;
  private static final int MESSAGE_SHOW_SMILEY = 5;

  private void uncheckFaceButton() {
    faceCheckBox.setChecked(false);
  }

  /**
   * Input made only of spaces, newlines, carriage returns and tabs counts as empty: " \n\t" strips
   * to "" and shows the empty-message toast, while " a " is sent unchanged with its spaces. The
   * box is cleared before the message is built.
   */
  private void sendInputText() {
    EditText editText = getInputEditText();
    String input = editText.getText().toString();
    if (TextUtils.isEmpty(input)
        || TextUtils.isEmpty(input.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", ""))) {
      ToastUtils.showToast(ResourceUtils.getResourceId(activity, "string", "aliwx_msg_empty"), activity);
    } else {
      editText.setText("");
      sendTextMessage(input);
    }
  }

  /**
   * Leaves the bar in the text layout with every panel closed; the keyboard and isTextMode are not
   * changed.
   */
  public void hideAllPanels() {
    uncheckExpandButton();
    showTextInput();
    hideReplyGrid();
    hideEmojiPanel();
    uncheckFaceButton();
    hideAsrLayout();
    hidePhraseList();
  }

  private void uncheckExpandButton() {
    expandCheckBox.setChecked(false);
  }

  /**
   * Returns true only when a visible phrase list was hidden; onBackPressed uses this to decide
   * whether Back was consumed. While the stub is still present it is inflated and the new view is
   * checked.
   */
  private boolean hidePhraseList() {
    boolean result = false;
    ViewStub phraseListStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "phraseListStub"));
    View phraseListView = null;
    if (phraseListStub != null) {
      phraseListView = phraseListStub.inflate();
    } else {
      phraseListView = rootView.findViewById(ResourceUtils.getResourceId(activity, "", "phraseList"));
    }
    if (phraseListView != null && phraseListView.getVisibility() == View.VISIBLE) {
      phraseListView.setVisibility(View.GONE);
      result = true;
    }
    return result;
  }

  /**
   * Works whether or not the panel has been built: the radio group and smile layout are looked up
   * by id when their fields are null, and the scroller blocks run only once those views exist.
   */
  private void hideEmojiPanel() {
    if (radioGroup == null) {
      radioGroup = rootView.findViewById(ResourceUtils.getResourceId(activity, "", "radioGroup"));
    }
    if (radioGroup != null) {
      radioGroup.setVisibility(View.GONE);
    }

    if (pageControl != null && smilyScroller != null && radioGroup != null) {
      pageControl.setVisibility(View.GONE);
      smilyScroller.setVisibility(View.GONE);
      radioGroup.setVisibility(View.GONE);
    }
    if (gifScroller != null && pageControl != null && radioGroup != null) {
      gifScroller.setVisibility(View.GONE);
      pageControl.setVisibility(View.GONE);
      radioGroup.setVisibility(View.GONE);
    }
    if (smileLayout == null) {
      smileLayout = (ViewGroup) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "smile_layout"));
    }
    if (smileLayout != null) {
      smileLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Called from the handler. The first call inflates the stub, builds the items and adapter and
   * wires clicks; later calls only make the grid visible.
   */
  private void showReplyGrid() {
    if (replyGridView == null) {
      ViewStub replyStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "reply_gridview_stub"));
      replyGridView = (GridView) replyStub.inflate();
      replyItems = new ArrayList<HashMap<String, Object>>();
      buildReplyItems();
      replyAdapter = new ReplyBarAdapter();
      replyGridView.setAdapter(replyAdapter);
      replyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The id comes from ReplyBarAdapter.getItemId: 3 is the camera and 4 the album as set in
          // buildReplyItems, and other values belong to aspect entries.
          int replyId = (int) id;
          switch (replyId) {
            // 拍照
            case 3: {
              Map<String, String> propertyMap = new HashMap<String, String>();
              propertyMap.put("Button", "SelectPicture");
              UserTrackUtils.trackEvent(24227, "OpenIM", 0, propertyMap, "Chat");

              // A negative size lets capture go ahead; a value of 0 or 1 shows the
              // not-enough-space toast and returns before onPrepareMsg is called.
              long availableSize = AppKeyLookup.getAvailableSize();
              if (availableSize < 0 || availableSize >= 2) {
                // The temp file is created on a TaskExecutor thread and capture starts back on the
                // main thread through handler.post; request code 1 brings the result to
                // onActivityResult.
                TaskExecutor.getInstance().execute(new Runnable() {

                  @Override
                  public void run() {
                    pendingPhotoFile = FileUtils
                        .createTempImageFile(StoragePaths.filePath);
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        if (pendingPhotoFile != null) {
                          ImageCaptureHelper.startCapture(
                              activity, fragment, pendingPhotoFile,
                              1);
                        } else {
                          Toast.makeText(activity, ResourceUtils.getResourceId(activity, "string", "aliwx_insert_sdcard"), Toast.LENGTH_SHORT).show();
                        }
                      }
                    });
                  }
                });
              } else {
                ToastUtils.showToast(ResourceUtils.getResourceId(activity, "string", "aliwx_no_enough_sdcard_size"), activity);
                return;
              }
              // Called as soon as the capture is scheduled, before the temp file exists.
              chattingReply.onPrepareMsg(1);
              break;
            }

            // 相册多选
            case 4: {
              Map<String, String> propertyMap = new HashMap<String, String>();
              propertyMap.put("Button", "Photo");
              UserTrackUtils.trackEvent(24227, "OpenIM", 0, propertyMap, "Chat");
              long availableSize = AppKeyLookup.getAvailableSize();
              // The same space rule as the camera: only 0 or 1 blocks, and a negative size is
              // allowed.
              if (availableSize >= 0 && availableSize < 2) {
                ToastUtils.showToast(ResourceUtils.getResourceId(activity, "string", "aliwx_no_enough_sdcard_size"), activity);
                return;
              }
              Intent i = new Intent(activity, MultiPickGalleryActivity.class);
              // Up to 4 images may be picked; request code 10 sends the result to
              // handlePickedImages.
              i.putExtra("maxCount", 4);
              i.putExtra("max_toast", "最多选择4张图片");
              activity.startActivityForResult(i, 10);
              break;
            }
          }

          // After the built-in cases, every click is also matched against the aspect entries, and
          // each entry with an equal id is reported with that id minus 5; for example, id 7 is
          // reported as 2.
          if (fragment instanceof AspectChattingFragment) {
            AspectChattingFragment aspectFragment = (AspectChattingFragment) fragment;
            if (replyBarItems != null && !replyBarItems.isEmpty()) {
              for (HashMap<String, Object> itemMap : replyBarItems) {
                // Each aspect map must hold an Integer under the empty-string key, or this cast
                // and unboxing throws.
                int itemId = (Integer) itemMap.get("");
                if (replyId == itemId) {
                  ReplyBarItem item = new ReplyBarItem();
                  item.setItemId(itemId - 5);
                  item.setItemImageRes((Integer) itemMap.get("ItemImage"));
                  item.setItemLabel((String) itemMap.get("ItemText"));
                  aspectFragment.onReplyBarItemClick(item, conversation.getConversation());
                }
              }
            }
          }
        }
      });
    }
    replyGridView.setVisibility(View.VISIBLE);
  }

  /**
   * Does nothing before the grid has been built; once it exists, a pending show is cancelled so
   * the grid does not reappear.
   */
  private void hideReplyGrid() {
    if (replyGridView != null) {
      handler.removeMessages(MESSAGE_SHOW_REPLY_GRID);
      replyGridView.setVisibility(View.GONE);
    }
  }

  /**
   * Reads replyItems directly, so the grid reflects whatever buildReplyItems added.
   */
  class ReplyBarAdapter extends BaseAdapter {

    public ReplyBarAdapter() {
    }

    @Override
    public int getCount() {
      return replyItems.size();
    }

    @Override
    public Object getItem(int position) {
      return replyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Reports the stored id rather than the position, which is what onItemClick switches on.
      return (Integer) replyItems.get(position).get("");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Row views are reused through a ReplyItemHolder tag so lookups by id happen only when a
      // view is first inflated.
      ReplyItemHolder holder = null;
      if (convertView == null) {
        holder = new ReplyItemHolder();
        convertView = View.inflate(activity, ResourceUtils.getResourceId(activity, "layout", "aliwx_reply_bar_select"), null);
        holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(activity, "", "bar_select_icon"));
        holder.label = (TextView) convertView.findViewById(ResourceUtils.getResourceId(activity, "", "bar_select_text"));
        convertView.setTag(holder);
      } else {
        holder = (ReplyItemHolder) convertView.getTag();
      }
      HashMap<String, Object> itemMap = replyItems.get(position);
      holder.icon.setImageResource((Integer) itemMap.get("ItemImage"));
      holder.label.setText((String) itemMap.get("ItemText"));
      return convertView;
    }
  }

  class ReplyItemHolder {
    ImageView icon;
    TextView label;
  }

  /**
   * The first call inflates the smile layout and radio group and wires the page control and radio
   * listeners; every call then picks the visible tab by account type and shows the layout.
   */
  private void showSmileyPanel() {
    hideReplyGrid();
    uncheckExpandButton();
    if (smileLayout == null) {
      ViewStub smileLayoutStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "smile_layout_stub"));
      smileLayout = (ViewGroup) smileLayoutStub.inflate();

      pageControl = (PageControlView) smileLayout.findViewById(ResourceUtils.getResourceId(activity, "", "scrollerControl"));
      pageControl.setScrollToScreenCallback(new PageControlView.ScrollToScreenCallback() {
        @Override
        public void onScrollToScreen(int pageNum) {
          // Stores the page for the tab currently selected, so saveState persists the page of the
          // right scroller.
          if (selectedSmileyTab == 1) {
            gifSelectedPage = pageNum;
          } else {
            smilySelectedPage = pageNum;
          }
        }

      });

      ViewStub radioGroupStub = (ViewStub) rootView.findViewById(ResourceUtils.getResourceId(activity, "", "radioGroupStub"));
      radioGroup = radioGroupStub.inflate();

      smilyRadio = (RadioButton) radioGroup.findViewById(ResourceUtils.getResourceId(activity, "", "smily_radio"));
      // The two radios live in separate stub views, so each listener unchecks the other to keep
      // them exclusive.
      smilyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            setSmileyPanelVisibility(View.VISIBLE);
            setGifPanelVisibility(View.GONE);
            gifRadio.setChecked(false);
            selectedSmileyTab = 0;
          }
        }
      });

      gifRadio = (RadioButton) radioGroup.findViewById(ResourceUtils.getResourceId(activity, "", "gif_radio"));
      gifRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            setGifPanelVisibility(View.VISIBLE);
            setSmileyPanelVisibility(View.GONE);
            smilyRadio.setChecked(false);
            selectedSmileyTab = 1;
          }
        }
      });
    }

    // When isWXAccount is false there are no tabs or page control, and only the smiley grid is
    // shown.
    if (!WXAPI.getInstance().isWXAccount()) {
      radioGroup.setVisibility(View.GONE);
      pageControl.setVisibility(View.GONE);
      smilyRadio.setVisibility(View.GONE);
      gifRadio.setVisibility(View.GONE);

      setSmileyPanelVisibility(View.VISIBLE);
      setGifPanelVisibility(View.GONE);
    } else {
      radioGroup.setVisibility(View.VISIBLE);
      pageControl.setVisibility(View.VISIBLE);
      // A radio that is already checked keeps its panel. Otherwise the saved tab is checked, which
      // fires that radio's listener and shows its panel.
      if (smilyRadio.isChecked() || gifRadio.isChecked()) {
        if (gifRadio.isChecked()) {
          setSmileyPanelVisibility(View.GONE);
          setGifPanelVisibility(View.VISIBLE);
        } else if (smilyRadio.isChecked()) {
          setSmileyPanelVisibility(View.VISIBLE);
          setGifPanelVisibility(View.GONE);
        }
      } else {
        if (selectedSmileyTab == 0) {
          smilyRadio.setChecked(true);
        } else {
          gifRadio.setChecked(true);
        }
      }
    }

    if (defaultRadio != null) {
      defaultRadio.setChecked(true);
    }

    smileLayout.setVisibility(View.VISIBLE);
  }

  /**
   * The GIF grid is built only the first time it is made visible, 8 per page in 2 rows of 4. With
   * 10 GIFs, page one holds items 0–7 in two rows and page two holds items 8–9 in one row.
   */
  private void setGifPanelVisibility(int visibility) {
    if (gifScroller == null && smileyManager != null && visibility == View.VISIBLE) {
      gifScroller = (ViewScroller) smileLayout.findViewById(ResourceUtils.getResourceId(activity, "", "gif_smily_scroller"));
      int[] gifResIds = smileyManager.gifResIds;
      if (gifResIds != null) {
        final int N = gifResIds.length;
        LinearLayout.LayoutParams gifItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams rowlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout rowLayout = null;
        LinearLayout pageLayout = null;
        for (int i = 0; i < N; i++) {
          if (i % 8 == 0) {
            pageLayout = new LinearLayout(activity);
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            pageLayout.setWeightSum(2);
          }

          // A page joins the scroller once its last item is reached, and a row joins its page the
          // same way; items are added to the row later, after the containers are attached.
          if (i + 1 == N || (i + 1) % 8 == 0) {
            gifScroller.addView(pageLayout, layoutParams);
          }

          if (i % 4 == 0) {
            rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(4);
          }

          if ((i + 1) % 4 == 0 || i + 1 == N) {
            pageLayout.addView(rowLayout, rowlayoutParams);
          }

          LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(ResourceUtils.getResourceId(activity, "layout", "aliwx_gif_smily_item"), null);
          // The view id is the GIF's index, which the touch handler uses to look up the GIF text.
          itemLayout.setId(i);

          ImageView imageView = (ImageView) itemLayout.findViewById(ResourceUtils.getResourceId(activity, "", "gif"));
          imageView.setImageResource(gifResIds[i]);
          itemLayout.setOnTouchListener(new View.OnTouchListener() {
            private boolean pressed;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  pressed = true;
                  return false;

                case MotionEvent.ACTION_CANCEL:
                  return false;

                // A GIF is sent on UP only when a DOWN was seen first.
                case MotionEvent.ACTION_UP:
                  if (pressed) {
                    sendGifMessage(smileyManager.getGifText(v.getId()));
                  }
                  return true;
              }
              return false;
            }
          });
          rowLayout.addView(itemLayout, gifItemLayoutParams);
        }
        // Opens on the page saved for this user.
        int p = gifSelectedPage;
        gifScroller.scrollToScreen(p);
      }
    }
    if (visibility == View.VISIBLE) {
      // Binds the page control to whichever scroller is being shown, so page dots follow that
      // grid.
      pageControl.bindScrollViewGroup(gifScroller);
    }
    if (gifScroller != null) {
      gifScroller.setVisibility(visibility);
    }
  }

  /**
   * Unlike the GIF grid, this one is built on the first call whatever the visibility. Each page
   * holds 20 smileys plus a delete button in 3 rows of 7 cells, and pageNum shifts the row
   * arithmetic by one cell for each delete button already placed.
   */
  private void setSmileyPanelVisibility(int visibility) {
    if (smilyScroller == null) {
      smilyScroller = (ViewScroller) smileLayout.findViewById(ResourceUtils.getResourceId(activity, "", "smily_scroller"));

      String[] smilyLabels = smileyManager.getSmileyLabels();
      final String[] smilyTexts = smileyManager.getSmileyTexts();
      if (smilyLabels != null && smilyTexts != null) {

        final int N = smilyTexts.length;
        LinearLayout.LayoutParams smileyItemlayoutParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams deleteButtonlayoutParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams rowlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            0, 1.0f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout rowLayout = null;
        LinearLayout pageLayout = null;
        int pageNum = 0;
        for (int i = 0; i < N; i++) {
          if (i % 20 == 0) {
            pageLayout = new LinearLayout(activity);
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            pageLayout.setWeightSum(3);
          }

          // pageNum counts finished pages and rises at the page's last smiley. At i = 19 it
          // becomes 1, so the row test below closes a row of six smileys, and the delete button
          // fills the seventh cell.
          if (i + 1 == N || (i + 1) % 20 == 0) {
            smilyScroller.addView(pageLayout, layoutParams);
            pageNum++;
          }

          // On page two, i = 20 with pageNum 1 gives 21 % 7 = 0, so a fresh row starts exactly at
          // the page boundary.
          if ((i + pageNum) % 7 == 0) {
            rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setWeightSum(7);
          }

          if ((i + 1 + pageNum) % 7 == 0 || i + 1 == N) {
            pageLayout.addView(rowLayout, rowlayoutParams);
          }

          LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(ResourceUtils.getResourceId(activity, "layout", "aliwx_smily_item"), null);
          itemLayout.setId(i);

          ImageView imageView = (ImageView) itemLayout.findViewById(ResourceUtils.getResourceId(activity, "", "image"));
          imageView.setImageResource(smileyManager.smileyResIds[i]);

          itemLayout.setOnTouchListener(new View.OnTouchListener() {
            private boolean pressed;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  pressed = true;
                  return false;

                case MotionEvent.ACTION_CANCEL:
                  return false;

                case MotionEvent.ACTION_UP:
                  if (pressed) {
                    // The view id is the smiley's index into the text array.
                    insertSmiley(smilyTexts[v.getId()], getInputEditText());
                    return true;
                  }
                  return false;
              }
              return false;
            }
          });

          rowLayout.addView(itemLayout, smileyItemlayoutParams);

          // The delete button is appended to the last row of each page, including a final partial
          // page.
          if (i + 1 == N || (i + 1) % 20 == 0) {
            View deleteView = layoutInflater.inflate(
                    ResourceUtils.getResourceId(activity, "layout", "aliwx_smily_delete_button"), null);
            Button deleteButton = (Button) deleteView.findViewById(ResourceUtils.getResourceId(activity, "", "deleteButton"));
            deleteButton.setOnTouchListener(new View.OnTouchListener() {

              @Override
              public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                  // DOWN deletes one character at once; a long press starts deleteRepeater, and UP
                  // or CANCEL stops it.
                  if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendDeleteKey();
                  } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.removeCallbacks(deleteRepeater);
                  }
                }
                return false;
              }
            });
            deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                handler.post(deleteRepeater);
                return false;
              }
            });
            rowLayout.addView(deleteView, deleteButtonlayoutParams);
          }
        }
        int p = smilySelectedPage;
        smilyScroller.scrollToScreen(p);
      }
    }

    if (visibility == View.VISIBLE) {
      pageControl.bindScrollViewGroup(smilyScroller);
    }
    smilyScroller.setVisibility(visibility);
  }

  /**
   * Deletes one character and reposts itself every 50 ms until the delete button's UP or CANCEL
   * removes it.
   */
  private Runnable deleteRepeater = new Runnable() {
    public void run() {
      sendDeleteKey();
      handler.postDelayed(deleteRepeater, 50);
    }
  };

  /**
   * A DEL key-down dispatched to the box deletes as a backspace would, at the cursor or over the
   * selection.
   */
  private void sendDeleteKey() {
    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    getInputEditText().dispatchKeyEvent(event);

  }

  private EditText getInputEditText() {
    return inputEditText;
  }

  /**
   * Replaces the selection with the smiley text and redraws the whole box with images. The limit
   * counts the current length plus the smiley without subtracting the selection: 1020 chars plus a
   * 3-char smiley gives 1023 and is inserted, while a 5-char smiley is dropped silently. The
   * cursor ends just after the inserted text.
   */
  private void insertSmiley(String smiley, EditText editText) {
    if (editText != null && smileyManager != null && !TextUtils.isEmpty(smiley)) {
      String content = editText.getText().toString();
      if (content.length() + smiley.length() <= 1024) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        int length = smiley.length();
        String newtext = content.substring(0, start) + smiley
            + content.substring(end);
        int size = (int) activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dimen", "aliwx_smily_column_width"));
        CharSequence cs = smileyManager.applySmileys(activity, newtext, size);
        if (cs != null) {
          editText.setText(cs);
        } else {
          editText.setText(newtext);
        }
        editText.setSelection(start + length);
      }
    }
  }

  /**
   * Codes 2 and 1 only forward the chosen image to the image viewer, whose preview result later
   * returns here as 4 or 3 and is sent.
   */
  public void onActivityResult(int requestCode, Intent data) {
    // 2：相册选图，1：拍照，4/3：图片预览返回，10：相册多选
    if (requestCode == 2 && data != null) {
      Uri selectedImgUri = data.getData();
      if (activity instanceof ImageViewerActivity) {
        ImageViewerActivity imageViewerActivity = (ImageViewerActivity) activity;
        imageViewerActivity.showImageViewerFragment(4, "action_show_album", selectedImgUri, cropEnabled, cropRatio);
      }
    } else if (requestCode == 1) {
      if (pendingPhotoFile != null) {
        if (activity instanceof ImageViewerActivity) {
          ImageViewerActivity imageViewerActivity = (ImageViewerActivity) activity;
          imageViewerActivity.showImageViewerFragment(3, "action_show_photo", pendingPhotoFile.getAbsolutePath(), cropEnabled, cropRatio);
        }
      }
      // Cleared whether or not a photo was taken, so a later result cannot reuse an old file.
      pendingPhotoFile = null;
    } else if (requestCode == 4) {
      hideAllPanels();
      handleImageResult(data);
    } else if (requestCode == 3) {
      handleImageResult(data);
      hideAllPanels();
    } else if (requestCode == 10) {
      hideAllPanels();
      handlePickedImages(data);
    }
  }

  /**
   * For each picked path: record the file size (0 if the file is missing), compress it into a new
   * file under the storage path within the screen width and imageMaxHeight using the detected
   * rotation, crop it, write the crop as a JPEG at quality 60 to a "_comp" file, cache it and send
   * both paths. A null bitmap at either step skips that image.
   */
  private void handlePickedImages(Intent data) {
    ArrayList<String> imgPathList = data.getStringArrayListExtra("result_list");
    if (imgPathList != null) {
      for (String path : imgPathList) {
        File file = new File(path);
        int size = 0;
        if (file.exists() && file.isFile()) {
          size = (int) file.length();
        }

        String oriFileName = StoragePaths.filePath
            + File.separator + UUID.randomUUID().toString();

        int rotation = BitmapUtils.getImageRotation(path, activity, null);
        Bitmap bitmap = BitmapUtils2.compressImage(path, screenWidth, imageMaxHeight, rotation, oriFileName);
        if (bitmap != null) {
          String compFileName = StoragePaths.filePath
              + File.separator + UUID.randomUUID().toString() + "_comp";
          int[] rect = BitmapUtils2.computeCropRegion(bitmap.getWidth(), bitmap.getHeight());
          Bitmap compBitmap = BitmapUtils2.cropBitmap(bitmap, rect[0], rect[1], rect[2], rect[3], false);
          if (compBitmap != null) {
            FileOutputStream fos = null;
            try {
              fos = new FileOutputStream(compFileName);
              if (fos != null) {
                compBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
              }
            } catch (FileNotFoundException e1) {
              LogUtil.d(TAG, e1);
            } finally {
              if (fos != null) {
                try {
                  fos.close();
                } catch (IOException e2) {
                }
              }
            }
            cacheImage(compFileName, compBitmap);
            Rect oriRect = new Rect();
            oriRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect compRect = new Rect();
            compRect.set(0, 0, compBitmap.getWidth(), compBitmap.getHeight());
            sendImageMessage(oriFileName, compFileName, "", (int) size, oriRect, compRect);
          }
        }
      }
    }
  }

  /**
   * The cache key is the file path. With cropping on and a positive ratio, a rounded copy is
   * cached and the time taken is logged.
   */
  private void cacheImage(String key, Bitmap bitmap) {
    ImageCache instance = ImageCache.getInstance(activity, StoragePaths.filePath);
    if (cropEnabled && cropRatio > 0) {
      long start = System.currentTimeMillis();
      instance.put(key, BitmapUtils.createRoundedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), cropRatio));
      LogUtil.d(TAG, "单图浏览Fragment,裁减出圆角的Time Cost：" + (System.currentTimeMillis() - start) + "");
    } else {
      instance.put(key, bitmap);
    }
  }

  /**
   * Expects "image_ori" and "image_comp" paths, their rects, "image_type" and "image_size" in the
   * intent. A missing file shows a read-error toast and stops, and null data does nothing.
   */
  private void handleImageResult(Intent data) {
    if (data != null) {
      String oriImgPath = data.getStringExtra("image_ori");
      File oriImg = new File(oriImgPath);
      if (!oriImg.exists()) {
        ToastUtils.showToast(ResourceUtils.getResourceId(activity, "string", "aliwx_file_read_err"), AppEnv.getContext());
        return;
      }
      String compImgPath = data.getStringExtra("image_comp");
      File compImg = new File(compImgPath);
      if (!compImg.exists()) {
        ToastUtils.showToast(ResourceUtils.getResourceId(activity, "string", "aliwx_file_read_err"), AppEnv.getContext());
        return;
      }
      if (!TextUtils.isEmpty(oriImgPath) && !TextUtils.isEmpty(compImgPath)) {
        Rect oriRect = data.getParcelableExtra("image_ori_rect");
        Rect compRect = data.getParcelableExtra("image_comp_rec");

        String rotatedImageType = data.getStringExtra("image_type");
        sendImageMessage(oriImgPath, compImgPath, rotatedImageType, (int) data.getIntExtra("image_size", 0), oriRect, compRect);
      }
    }
  }

  /**
   * Each press closes one layer, in order: emoji panel, record mode, action grid, page control,
   * phrase list. Returns true when a layer was closed, so the caller can keep the screen open.
   */
  public boolean onBackPressed() {
    boolean abort = false;
    if ((smilyScroller != null && smilyScroller.getVisibility() == View.VISIBLE) || (gifScroller != null && gifScroller.getVisibility() == View.VISIBLE)) {
      uncheckFaceButton();
      showTextInput();
      hideEmojiPanel();
      abort = true;
    } else if (recordCheckBox.isChecked()) {
      isTextMode = true;
      showTextInput();
      abort = true;
    } else if (replyGridView != null && replyGridView.getVisibility() == View.VISIBLE) {
      uncheckExpandButton();
      hideReplyGrid();
      hideKeyboard();
      abort = true;
    } else if (pageControl != null && pageControl.getVisibility() == View.VISIBLE) {
      hideKeyboard();
      abort = true;
    } else if (hidePhraseList()) {
      hideKeyboard();
      abort = true;
    }
    return abort;
  }

  /**
   * Releases the smiley manager, saves tab and page choices per user and saves the box's text as
   * the draft, even when it is empty, so restoreDraft then sets "". The keyboard is hidden last.
   */
  public void saveState() {
    if (smileyManager != null) {
      smileyManager.release();
    }
    PreferenceUtils.putInt(activity, "replybar_selected_gif_page" + WXAPI.getInstance().getLoginUserId(), gifSelectedPage);
    PreferenceUtils.putInt(activity, "replybar_selected_smily" + WXAPI.getInstance().getLoginUserId(), selectedSmileyTab);
    PreferenceUtils.putInt(activity, "replybar_selected_smily_page" + WXAPI.getInstance().getLoginUserId(), smilySelectedPage);
    drafts.put(conversationId + WXAPI.getInstance().getLoginUserId(), getInputEditText().getText().toString());
    hideKeyboard();
  }

  /**
   * 发生富文本消息
   */
  private void sendGifMessage(String text) {
    if (!TextUtils.isEmpty(text)) {
      YWMessage message = MessageFactory.createGifMessage(text);
      chattingReply.sendMessage(message);
    }
  }

  /**
   * 发送文本消息
   */
  private void sendTextMessage(String text) {
    // The prepare state is stopped with 0 before the text message goes out.
    YWMessage message = MessageFactory.createTextMessage(text);
    chattingReply.stopPrepareMsg(0);
    chattingReply.sendMessage(message);
  }

  /**
   * The message width and height come from oriRect, so callers must pass a non-null rect.
   */
  public void sendImageMessage(String oriImgPath, String compImgPath, String picType, int size, Rect oriRect, Rect compRect) {
    YWMessage message = MessageFactory.createImageMessage(oriImgPath, compImgPath, oriRect.width(), oriRect.height(), (int) size, picType);
    chattingReply.sendMessage(message);
  }

  /**
   * On every change it records inputText, calls onPrepareMsg(0) and swaps the send and record
   * buttons; the send button shows only for non-empty text in text mode.
   */
  private class InputTextWatcher implements TextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      LogUtil.d(TAG, "TextWatcher beforeTextChanged dev.user");
    }

    @Override
    public void afterTextChanged(Editable s) {
      LogUtil.d(TAG, "TextWatcher afterTextChanged dev.user");
      LogUtil.d(TAG, "TextWatcher " + s.toString() + "");
      inputText = s.toString();
      chattingReply.onPrepareMsg(0);
      if (s.length() > 0 && isTextMode) {
        recordCheckBox.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
      } else {
        recordCheckBox.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Order is: aspect entries with "order" 0, then camera and album, then the other aspect entries.
   * Aspect orders [0, 1, 0] for A, B, C give A, C, camera, album, B. Each aspect map must hold an
   * Integer "order".
   */
  private void buildReplyItems() {
    HashMap<String, Object> item1 = new HashMap<String, Object>();
    item1.put("ItemImage", ResourceUtils.getResourceId(activity, "drawable", "aliwx_reply_bar_camera"));
    item1.put("ItemText", activity.getString(ResourceUtils.getResourceId(activity, "string", "aliwx_reply_bar_camera")));
    item1.put("", 3);

    HashMap<String, Object> item2 = new HashMap<String, Object>();
    item2.put("ItemImage", ResourceUtils.getResourceId(activity, "drawable", "aliwx_reply_bar_album"));
    item2.put("ItemText", activity.getString(ResourceUtils.getResourceId(activity, "string", "aliwx_reply_bar_album")));
    item2.put("", 4);

    if (fragment instanceof AspectChattingFragment) {
      AspectChattingFragment aspectFragment = (AspectChattingFragment) fragment;
      replyBarItems = aspectFragment.getReplyBarItems(conversation.getConversation());
    }
    if (replyBarItems != null && !replyBarItems.isEmpty()) {
      for (HashMap<String, Object> itemMap : replyBarItems) {
        if ((Integer) itemMap.get("order") == 0) {
          replyItems.add(itemMap);
        }
      }
    }
    replyItems.add(item1);
    replyItems.add(item2);
    if (replyBarItems != null && !replyBarItems.isEmpty()) {
      for (HashMap<String, Object> itemMap : replyBarItems) {
        if ((Integer) itemMap.get("order") != 0) {
          replyItems.add(itemMap);
        }
      }
    }
  }

  /**
   * Every touch on the text box, including each move event, cancels pending panel shows and closes
   * all panels; returning false lets the EditText still handle the touch.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    handler.removeMessages(MESSAGE_SHOW_REPLY_GRID);
    handler.removeMessages(MESSAGE_SHOW_SMILEY);

    hideAllPanels();
    hideEmojiPanel();

    chattingReply.onReplyBarClick();
    return false;
  }

  /**
   * Treats pasted text that matches the pattern as an image file path, matched case-insensitively
   * with find. When an image viewer was given, it opens the file as an album preview with request
   * code 4.
   */
  private static class ImagePasteHandler extends ClipboardFileHandler {
    private static final String IMAGE_PATH_PATTERN = "(^/(\\S)+[.]{1}(gif|jpg|png|bmp)$)|(^" + StoragePaths.filePath + File.separator + "";
    private ImageViewerActivity imageViewer;

    private ImagePasteHandler(ImageViewerActivity imageViewer) {
      this.imageViewer = imageViewer;
    }

    @Override
    protected boolean isFilePath(String content) {
      return Pattern.compile(IMAGE_PATH_PATTERN, Pattern.CASE_INSENSITIVE).matcher(content).find();
    }

    @Override
    protected void onFilePasted(Context context, File file) {
      Uri imgFileUri = Uri.fromFile(file);
      if (imageViewer != null) {
        imageViewer.showImageViewerFragment(4, "action_show_album", imgFileUri, false, 0);
      }
    }

  }

  /**
   * Static and holding the bar only through a WeakReference, so queued messages do not keep the
   * bar alive; a message that arrives after the bar is collected is dropped.
   */
  private static class ReplyBarHandler extends Handler {
    private final WeakReference<ChattingReplyBar> activityRef;

    public ReplyBarHandler(ChattingReplyBar chattingReplyBar) {
      activityRef = new WeakReference<ChattingReplyBar>(chattingReplyBar);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MESSAGE_SHOW_REPLY_GRID: {
          ChattingReplyBar replyBar = activityRef.get();
          if (replyBar != null) {
            replyBar.showReplyGrid();
          }
          break;
        }
        case MESSAGE_SHOW_SMILEY: {
          ChattingReplyBar replyBar = activityRef.get();
          if (replyBar != null) {
            replyBar.showSmileyPanel();
          }
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * The layout is looked up on each call and ignored when it is not in the view tree.
   */
  private void hideAsrLayout() {
    View asrLayout = rootView.findViewById(ResourceUtils.getResourceId(activity, "", "asrLayout"));
    if (asrLayout != null) {
      asrLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Delegates to the record bar, which exists only after initViews has run.
   */
  public void recycle() {
    recordBar.recycle();
  }
}
