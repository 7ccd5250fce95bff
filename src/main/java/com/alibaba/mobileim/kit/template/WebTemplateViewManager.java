/*
 * Builds and fills chat rows that render template messages in a hybrid WebView. createView
 * inflates the row, caches its children in a holder set as the view's tag, and wires the click
 * listeners. bindView reads that holder back, finds the message at the given position, and
 * loadWebContent installs a fresh web client and page callback. It then loads either a URL
 * (template 20001) or inline HTML (template 20002) taken from the JSON "text" field. A loading
 * indicator is shown before loading and stored under a keyed tag on the WebView, so the client's
 * onPageFinished can hide it. Navigations that the client intercepts are handed to the chatting
 * fragment instead of being followed inside the row.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.AppEnv;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.util.LogUtil;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.extra.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTemplateViewManager extends BaseTemplateViewManager {

    private final int contentLimit = 80;
    private final int showFlag = 0x00000001;
    private final int hideFlag = 0x00000000;
    /**
     * Keeps the constructor's context, which is passed to each TemplateWebViewClient built in
     * loadWebContent.
     */
    private Context context;
    /**
     * Receives H5 page-open requests, login checks and intercepted URLs coming from the row's
     * WebView.
     */
    private AspectChattingFragment chattingFragment;
    private OnLongClickListener longClickListener;
    private OnClickListener headClickListener;
    private OnClickListener sendStateClickListener;

    public WebTemplateViewManager(AspectChattingFragment chattingFragment, Context context, List<YWMessage> messages,
                                  OnLongClickListener longClickListener, OnClickListener headClickListener, OnClickListener sendStateClickListener) {
        super(context, messages);
        this.context = context;
        this.chattingFragment = chattingFragment;
        this.longClickListener = longClickListener;
        this.headClickListener = headClickListener;
        this.sendStateClickListener = sendStateClickListener;
    }

    @Override
    public View createView() {
        WebTemplateViewHolder holder = new WebTemplateViewHolder();
        View view = View.inflate(super.context, AppEnv.getResourceId("layout", "aliwx_template_webview_item"), null);
        holder.contentLayout = view.findViewById(AppEnv.getResourceId("id", "content_layout"));
        holder.webView = (XBHybridWebView) view.findViewById(AppEnv.getResourceId("id", "webview"));
        
        holder.showTime = (TextView) view.findViewById(AppEnv.getResourceId("id", "show_time"));
        holder.line = (ImageView) view.findViewById(AppEnv.getResourceId("id", "line"));
        
        holder.leftHead = (WXNetworkImageView) view.findViewById(AppEnv.getResourceId("id", "left_head"));
        holder.rightHead = (WXNetworkImageView) view.findViewById(AppEnv.getResourceId("id", "right_head"));
        holder.sendState = view.findViewById(AppEnv.getResourceId("id", "send_state"));
        holder.sendStateProgress = view.findViewById(AppEnv.getResourceId("id", "send_state_progress"));

        holder.leftFrom = (TextView) view.findViewById(AppEnv.getResourceId("id", "left_from"));
        holder.rightFrom = (TextView) view.findViewById(AppEnv.getResourceId("id", "right_from"));
        holder.leftName = (TextView) view.findViewById(AppEnv.getResourceId("id", "left_name"));
        
        // Shown at the start of every load and hidden by TemplateWebViewClient.onPageFinished.
        holder.loadingView = view.findViewById(AppEnv.getResourceId("id", "plugin_msg_loading"));
        


        // With a null listener nothing is wired, and the avatars and send-state view stay
        // unclickable.
        if (headClickListener != null) {
            holder.leftHead.setOnClickListener(headClickListener);
            holder.rightHead.setOnClickListener(headClickListener);
        }
        if (sendStateClickListener != null) {
            holder.sendState.setOnClickListener(sendStateClickListener);
        }

        // bindView casts this plain tag back to the holder; the WebView's own plain tag holds the
        // position instead.
        view.setTag(holder);
        return view;
    }

    /**
     * Always returns true, even when the position is out of range or the message is not a
     * TemplateMessage; then only the time and divider are hidden.
     */
    public boolean bindView(View view, int position, AvatarLoader avatarLoader) {
        WebTemplateViewHolder holder = (WebTemplateViewHolder) view.getTag();
        // The time and divider are hidden first so a recycled row never keeps the previous
        // message's; showTimeAndLine may show them again.
        holder.showTime.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        if (messages != null && position < messages.size() && holder != null) {
            YWMessage ywMsg = messages.get(position);
            if (ywMsg != null && ywMsg instanceof TemplateMessage) {
                holder.contentLayout.setOnLongClickListener(longClickListener);
                // The position tags let the long-click listener find the message, and are
                // rewritten on every bind because rows are reused.
                holder.contentLayout.setTag(position);
                holder.webView.setOnLongClickListener(longClickListener);
                holder.webView.setTag(position);
                TemplateMessage message = (TemplateMessage) ywMsg;
                String fromId = loadWebContent(holder, String.valueOf(message.getTmp()), message.getTmpid());
                // Without an avatar loader only the web content is bound; the sender details, time
                // and divider are skipped.
                if (avatarLoader != null) {
                    String conId = WXAPI.getInstance().getLoginUserId();
                    bindSenderInfo(avatarLoader, holder, (TemplateMessage) ywMsg, conId, fromId);
                    showTimeAndLine(position, holder.showTime, holder.line);
                }
            }

        }
        return true;
    }

    /**
     * Returns the JSON "from" value, or null when it is absent, empty or the payload cannot be
     * parsed. The loading view is made visible before the template id is checked.
     */
    private String loadWebContent(WebTemplateViewHolder holder, String content, int tmp) {
        String showName = null;
        holder.loadingView.setVisibility(View.VISIBLE);
        // A new client and callback are set on every bind, replacing whatever the recycled WebView
        // had from an earlier message.
        TemplateWebViewClient webViewClient = new TemplateWebViewClient(context);
        holder.webView.setWebViewClient(webViewClient);
        holder.webView.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {
            @Override
            public void openH5Page(Context context, String title, boolean isSupportCustomIntent) {
                // Requests to open H5 pages and login checks from the page are forwarded to the
                // chatting fragment, which owns navigation.
                chattingFragment.openH5Page(title, isSupportCustomIntent);
            }

            @Override
            public boolean needLogin(Context context, WebView webView) {
                return chattingFragment.needLogin(webView);
            }
        });
        // the loading view is hidden again when the page has finished
        holder.webView.setTag(AppEnv.getResourceId("id", "pubplat_list_position"), holder.loadingView);
        // For 20001 the "text" field is a URL, loaded directly, and the WebView is made visible.
        if (tmp == 20001) {//只有链接的webview
            if (content != null) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json != null) {
                        if (json.has("text")) {
                            String url = json.getString("text");
                            holder.webView.loadUrl(url);
                            holder.webView.setVisibility(View.VISIBLE);
                        }
                        if (json.has("from")) {
                            String from = json.getString("from");
                            if (!TextUtils.isEmpty(from)) {
                                showName = from;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.error("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        } else if (tmp == 20002) {
            if (content != null) {
                try {
                    JSONObject json = new JSONObject(content);
                    if (json != null) {
                        if (json.has("text")) {
                            String text = json.getString("text");
                            holder.webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                        }

                        if (json.has("from")) {
                            String from = json.getString("from");
                            if (!TextUtils.isEmpty(from)) {
                                showName = from;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the error is logged and null is returned, so no sender
                    // name reaches bindSenderInfo.
                    LogUtil.error("TextHtmlViewManager", e.getMessage(), e);
                }
            }
        }
        return showName;

    }



    /**
     * Adds the WebView and its loading indicator to the shared base holder fields.
     */
    static class WebTemplateViewHolder extends BaseTemplateViewHolder {
        XBHybridWebView webView;
        View loadingView;
    }


    /**
     * web view client
     */
    private class TemplateWebViewClient extends HybridWebViewClient {
        public TemplateWebViewClient(Context context) {
            super(context);
        }

        /**
         * Every navigation offered here, such as a tapped link, is passed to the fragment with
         * true and cancelled by returning true, so the WebView keeps the content it was given.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            chattingFragment.clickTemplateContent(url, true);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The keyed tag is set in loadWebContent before any load starts, so this lookup finds
            // the row's loading view.
            super.onPageFinished(webView, url);
            ((View) webView.getTag(AppEnv.getResourceId("id", "pubplat_list_position"))).setVisibility(View.GONE);
        }

        /**
         * Load errors are ignored, and without a super call any error handling in
         * HybridWebViewClient is skipped.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }

    }

}
