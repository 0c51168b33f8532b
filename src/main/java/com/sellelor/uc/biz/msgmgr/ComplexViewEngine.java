/*
 * Renders an OA-style app message into a reused list-item view. buildView fills in the date line,
 * the time, the coloured title bar and the detail link from the message's APIOAContent, then
 * parses its elements JSON and adds one child view for each element. Each element goes through
 * bulidViewByData. It drops elements whose status differs from the message status and sends text,
 * image and action types to builders that produce spanned TextViews, asynchronously loaded images,
 * or button rows wired to OaActionHelper. An optional "oa_external_data" element supplies a lookup
 * object that named text and image elements read their values from.
 */
package com.sellelor.uc.biz.msgmgr;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.ImageClickListener;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EditTextWindow;
import com.sellelor.uc.biz.msgmgr.OaActionHelper.IOaActionListener;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.PriType;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapScaleConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplexViewEngine {
    public static final String TAG = "ComplexViewEngine";
    /**
     * Maps the element "size" values 1, 2 and 3 to the small, middle and large dimension
     * resources. Callers index it with size - 1 only after checking 0 < size < 4, so size 2 reads
     * OaMiddleTextSize.
     */
    private static int[] textSizeDimenArray = new int[] { R.dimen.OaSmallTextSize, R.dimen.OaMiddleTextSize,
            R.dimen.OaLargeTextSize };
    /**
     * JSON keys shared by title elements, content elements and buttons. They are public non-final
     * statics, so reassigning one changes the key that every parser here reads.
     */
    public static String CONSTANT_STATUS = "status";
    public static String CONSTANT_COLOR = "color";
    public static String CONSTANT_TITLE = "title";

    /**
     * Fills parentView, which must already contain the appmsg layout ids, for msg and returns the
     * same view. preMessage decides whether the date line shows. The listeners are captured by
     * click handlers, so they must outlive the row. Rows are reused, so the branches below reset
     * visibility, heights, text colour, click listeners and content children explicitly instead of
     * relying on layout defaults.
     */
    public static View buildView(View parentView, final Context context, LayoutInflater inflater, final Message msg,
            final Message preMessage, final ImageClickListener imageListener,
            final IOaActionListener listener, final MsgEventListener eventListener, final boolean is_mulit_select_mode) {
        // Computed once, then captured by the detail click handler and passed to every URL span,
        // so all links in this message open under the same app.
        final int appId = getAppIdByMsg(msg);
        // The cast assumes the message content is an APIOAContent; any other content type throws
        // ClassCastException here.
        final APIOAContent content = (APIOAContent) msg.content;
        // Long-click returns true even when no eventListener is given, so the event is consumed
        // and never reaches a parent handler.
        parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (eventListener != null) {
                    eventListener.onMsgLongClick(msg);
                }
                return true;
            }
        });

        CommonDateLineText time_line_view = (CommonDateLineText) parentView.findViewById(R.id.common_time_line_view);
        TextView time_txt = (TextView) parentView.findViewById(R.id.common_msg_time_txt);
        TextView tv_title = (TextView) parentView.findViewById(R.id.appmsg_title_tv);
        TextView sub_title_view = (TextView) parentView.findViewById(R.id.sub_title_tv);
        View detailview = parentView.findViewById(R.id.appmsg_detail_area);

        // The date line is optional in the layout. In multi-select mode it is hidden outright;
        // otherwise setItemTimeVisible may still hide it when the previous message falls on the
        // same day.
        if (time_line_view != null) {
            if (is_mulit_select_mode) {
                time_line_view.setVisibility(View.GONE);
            } else {
                time_line_view.setVisibility(View.VISIBLE);
                time_line_view.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
                setItemTimeVisible(time_line_view, msg, preMessage);
            }
        }

        time_txt.setText(DateUtil.getTimeString(msg.timestamp, true, context));
        // Passing the current typeface keeps its family and only adds the italic style.
        time_txt.setTypeface(time_txt.getTypeface(), Typeface.ITALIC);

        // In "simple" title style, the main title shrinks to a 3dp coloured strip and the text
        // moves to the 34dp subtitle. Otherwise the title is 34dp tall and the subtitle is hidden.
        // Both branches set heights explicitly so a reused row does not keep the other style's
        // sizes.
        boolean simple = false;
        String titleStyle = content.titleStyle;
        // equalsIgnoreCase means "Simple" or "SIMPLE" also select this branch; a null titleStyle
        // falls through to the full title.
        if (titleStyle != null && titleStyle.equalsIgnoreCase("simple")) {
            LayoutParams lp = (LayoutParams) tv_title.getLayoutParams();
            lp.height = DimenUtil.dp2px(3);
            tv_title.setLayoutParams(lp);

            lp = (LayoutParams) sub_title_view.getLayoutParams();
            lp.height = DimenUtil.dp2px(34);
            sub_title_view.setLayoutParams(lp);

            sub_title_view.setVisibility(View.VISIBLE);
            simple = true;
        } else {
            LayoutParams lp = (LayoutParams) tv_title.getLayoutParams();
            lp.height = DimenUtil.dp2px(34);
            tv_title.setLayoutParams(lp);

            sub_title_view.setVisibility(View.GONE);
            simple = false;
        }

        // textView receives the title text and padding, while tv_title always receives the
        // background colour. In simple mode the colour strip and the text therefore sit in
        // different views.
        TextView textView = tv_title;
        if (simple) {
            textView = sub_title_view;
        }

        // The title's original text colours are cached as a tag on first use and restored on every
        // bind. This undoes the colour that the "white" branch or buildTitle set for an earlier
        // message shown in the same reused row. The key is a resource id, as View.setTag(int,
        // Object) requires.
        Object defTitleColor = tv_title.getTag(R.id.appmsg_title_tv);
        if (defTitleColor == null) {
            defTitleColor = tv_title.getTextColors();
            tv_title.setTag(R.id.appmsg_title_tv, defTitleColor);
        }
        tv_title.setTextColor((ColorStateList) defTitleColor);
        // With a null or empty title, neither text nor background is set here, so the view keeps
        // whatever an earlier bind left unless checkTitleElments overwrites it below.
        if (content.title != null && content.title.length() > 0) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts 10dp to pixels with rounding; at density 2.0 this gives (int)(20.0 + 0.5) =
            // 20 px of left padding.
            textView.setPadding((int) (10.0f * density + 0.5), 0, 0, 0);
            textView.setText(content.title);
            if (content.color != null) {
                // Colour names match case-insensitively. An unknown name such as "purple" falls
                // back to the blue background, just as a null colour does.
                String color = content.color.toLowerCase();
                if (color.equals("red")) {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_red);
                } else if (color.equals("yellow")) {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_yellow);
                } else if (color.equals("green")) {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_green);
                } else if (color.equals("gray")) {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_gray);
                } else if (color.equals("lightblue")) {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_lightblue);
                } else if (color.equals("white")) {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_white);
                    tv_title.setTextColor(context.getResources().getColor(R.color.title_white_font_color));
                } else {
                    tv_title.setBackgroundResource(R.drawable.oa_title_bg_blue);
                }
            } else {
                tv_title.setBackgroundResource(R.drawable.oa_title_bg_blue);
            }
        }
        // Runs after the static title, so a titleElements entry that matches the current status
        // replaces both the text and the colour on tv_title.
        checkTitleElments(content.titleElements, content.status, tv_title);

        OnClickListener detailListener = null;
        // Without detailURL, the detail area is hidden and the row's click listener is cleared, so
        // a reused row cannot open an earlier message's detail page.
        if (content.detailURL != null) {
            detailListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The time of each click is stored as a tag on the clicked view before the
                    // check, so clicks within 1000 ms of the previous one are dropped. With clicks
                    // at 0, 600 and 1200 ms, only the first opens, because each later click is 600
                    // ms after the stored one. The row and the detail area carry separate tags, so
                    // each throttles on its own.
                    Object tag = v.getTag(R.id.common_view_click_timestamp);
                    long oldTime = 0;
                    if (tag instanceof Long) {
                        oldTime = (Long) tag;
                    }
                    long currentTime = System.currentTimeMillis();
                    v.setTag(R.id.common_view_click_timestamp, currentTime); // 注意key必须用R.id，不然可能Crash
                    if (currentTime - oldTime < 1000) {
                        LogUtil.i(TAG, "onClick->detail click too often");
                        return;
                    }

                    // The app name is looked up at click time; an unknown appId gives an empty
                    // name instead of failing.
                    AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(appId);
                    String appName = "";
                    if (appInfo != null) {
                        appName = appInfo.name;
                    }

                    IntentUtil.showAppMsgDetailUI(context, content.title, (byte) APITextDetailType.URLType.getValue(),
                            content.detailURL, content.detailAuth, appId, appName);
                }
            };
            detailview.setVisibility(View.VISIBLE);
            detailview.setOnClickListener(detailListener);
            parentView.setOnClickListener(detailListener);
        } else {
            detailview.setVisibility(View.GONE);
            parentView.setOnClickListener(null);
        }
        // Children are cleared before rebuilding because the container is reused across binds.
        LinearLayout content_lay = (LinearLayout) parentView.findViewById(R.id.appmsg_content);
        content_lay.removeAllViews();
        try {
            // content.elements must be a JSON array string. A parse error is caught below and
            // leaves the container empty, with the title and time already set.
            JSONArray jsonArray = new JSONArray(content.elements);
            // First pass: the first element of type "oa_external_data" supplies the lookup table
            // for named elements. Later such elements are ignored, and the table stays null when
            // none exists.
            JSONObject translaterObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    String type = object.optString("type");
                    if ("oa_external_data".equals(type)) {
                        translaterObject = object.optJSONObject("oa_external_data");
                        break;
                    }
                }
            }
            // tempView remembers the last view added, so the final bottom margin can be applied
            // once the loop ends.
            View tempView = null;
            Integer default_margin = 10;
            Integer top_margin = default_margin;
            Integer buttom_margin = default_margin;
            // Second pass builds views in array order. Elements that yield null (status mismatch,
            // unknown type, malformed content) add nothing and leave the margins unchanged. The
            // oa_external_data element matches no builder type, so it produces no view.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                View view = null;
                view = bulidViewByData(parentView, inflater, jsonObj, content.status, context, imageListener, msg, i,
                        listener, detailListener, appId, translaterObject, default_margin);
                if (view != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = DimenUtil.dp2px(10);
                    lp.rightMargin = DimenUtil.dp2px(10);
                    // The top margin is the larger of the pending bottom value and the current top
                    // value. With both at the default 10, each view gets 10dp above it and 0
                    // below, so the gap between views is 10dp, not 20.
                    if (top_margin > buttom_margin) {
                        lp.topMargin = DimenUtil.dp2px(top_margin);
                    } else {
                        lp.topMargin = DimenUtil.dp2px(buttom_margin);
                    }
                    lp.bottomMargin = 0;

                    buttom_margin = default_margin;
                    content_lay.addView(view, lp);
                    tempView = view;
                    top_margin = buttom_margin;
                }
            }
            // Only the last added view gets a bottom margin, leaving 10dp below the final element.
            // getLayoutParams returns the params that were passed to addView.
            if (tempView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tempView.getLayoutParams();
                lp.bottomMargin = DimenUtil.dp2px(buttom_margin);
                tempView.setLayoutParams(lp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentView;
    }

    /**
     * Returns null for a null element, an element whose status does not match, or a type other
     * than text, image or action. buildView treats null as "skip".
     */
    @SuppressWarnings("deprecation")
    private static View bulidViewByData(View parentView, LayoutInflater inflater, JSONObject object, int status,
            Context context, ImageClickListener imageListener, Message msg, int index, IOaActionListener listener,
            OnClickListener detailListener, int appId, JSONObject tranlaterObject, Integer buttom_margin) {
        if (object == null) {
            return null;
        }

        // An element without "status" is always shown. With one, it shows only when it equals the
        // message status; for example, message status 2 hides an element marked 1.
        Integer eleState = JSONUtil.getInteger(object, CONSTANT_STATUS);
        View view = null;
        if (eleState != null && eleState != status) {
            return view;
        }
        String type = object.optString("type");
        if ("text".equals(type)) {
            // 文本
            view = bulidTextViewByData(object, context, detailListener, appId, tranlaterObject);
        } else if ("image".equals(type)) {
            // 图片
            view = bulidImageViewByData(object, context, imageListener, tranlaterObject);
        } else if ("action".equals(type)) {
            // 操作
            buttom_margin = 16;
            // Inflated with no parent, so its layout params come from the addView call in
            // buildView.
            view = inflater.inflate(R.layout.oa_action_lay, null);
            if (view != null) {
                buildActionLayout(view, object, status, context, msg, index, listener);
            }
        }
        return view;
    }

    /**
     * Sets up one action row. The loading/result icon reflects the state OaActionHelper has
     * recorded for this message key and element index. The first two buttons come from "buttons",
     * and a "more" control appears when there are three or more.
     */
    private static void buildActionLayout(View parentView, JSONObject object, int status, Context context,
            final Message msg, final int index, final IOaActionListener listener) {
        final View btnLay = parentView.findViewById(R.id.appmsg_btn);
        btnLay.setVisibility(View.VISIBLE);

        ImageView load_btn = (ImageView) parentView.findViewById(R.id.btn_loading);
        ImageView more_btn = (ImageView) parentView.findViewById(R.id.btn_more);
        load_btn.setVisibility(View.VISIBLE);

        TextView btn1 = (TextView) parentView.findViewById(R.id.appmsg_btn1);
        final TextView btn2 = (TextView) parentView.findViewById(R.id.appmsg_btn2);
        // Both buttons start invisible, and buildButton shows one only when its JSON entry exists.
        // A single-entry list therefore leaves the second button hidden.
        btn1.setVisibility(View.INVISIBLE);
        btn2.setVisibility(View.INVISIBLE);

        // State is keyed by the message's local key and the element index, so a row rebuilt later
        // still shows the progress of an action started earlier.
        switch (OaActionHelper.getInstance().getActionState(msg.getLocalKey(), index)) {
        case NONE:
            load_btn.setVisibility(View.GONE);
            break;

        case DOING:
            LogUtil.e(TAG, "index " + index + " action= doing");
            load_btn.setImageResource(R.drawable.action_loading);
            // OaActionHelper is given the loading icon so it can update it when the pending action
            // finishes.
            OaActionHelper.getInstance().setActionLoading(msg.getLocalKey(), index, load_btn);
            btn1.setEnabled(false);
            btn2.setEnabled(false);
            break;

        case SUCCESS:
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            LogUtil.e(TAG, "index " + index + " action= success");
            break;

        case FAIL:
            btnLay.setEnabled(true);
            load_btn.setImageResource(R.drawable.app_oa_fail);
            LogUtil.e(TAG, "index " + index + " action= fail");
            break;

        default:
            break;
        }

        final JSONArray buttons = object.optJSONArray("buttons");
        // A null array or fewer than 3 entries hides the more control; INVISIBLE keeps its space
        // in the layout. With 3 or more entries, the whole array is passed to onMoreAction on the
        // listener.
        if (buttons == null || buttons.length() < 3) {
            more_btn.setVisibility(View.INVISIBLE);
        } else {
            more_btn.setVisibility(View.VISIBLE);
            more_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMoreAction(buttons, msg.getLocalKey(), index, listener);
                }
            });
        }

        // Only indices 0 and 1 are rendered inline. optJSONObject returns null for non-object
        // entries, and buildButton leaves those buttons hidden.
        if (buttons != null && buttons.length() > 0) {
            JSONObject btn1Data = buttons.optJSONObject(0);
            buildButton(btn1Data, btn1, context, msg, index, listener);
            if (buttons.length() > 1) {
                JSONObject btn2Data = buttons.optJSONObject(1);
                buildButton(btn2Data, btn2, context, msg, index, listener);
            }
        }
    }

    /**
     * "content" may be a plain string, one styled object, or an array of styled runs; any other
     * type yields an empty TextView. A missing "content" key makes get throw JSONException, which
     * is caught and returns null, so no view is added.
     */
    private static View bulidTextViewByData(JSONObject object, Context context, OnClickListener detailListener,
            int appId, JSONObject tranlaterObject) {
        View view = null;
        try {
            Object data = object.get("content");
            if (data == null) {
                return view;
            }
            TextView textView = new TextView(context);
            if (data instanceof String) {
                bulidTextViewByRawData(textView, (String) data, context);
            } else if (data instanceof JSONObject) {
                bulidTextViewByJsonData(textView, (JSONObject) data, context, detailListener, appId,
                        tranlaterObject);
            } else if (data instanceof JSONArray) {
                bulidTextViewByJsonArrayData(textView, (JSONArray) data, context, detailListener, appId,
                        tranlaterObject);
            }
            view = textView;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return view;
    }

    private static void bulidTextViewByRawData(TextView textView, String data, Context context) {
        textView.setText(data);
    }

    /**
     * One styled run of the concatenated text: the [from, to) character range within the combined
     * string, plus style values copied from its JSON object.
     */
    public static class Section {
        public int from;
        public int to;
        public String color;
        public String url;
        public int size;
        public int urlauth;
        public int bold;
        public int italic;
    }

    /**
     * Styles the whole text as one run. A non-empty "name" replaces "text" with the value looked
     * up in the external data table. An empty result returns early, leaving the TextView empty but
     * still added.
     */
    private static void bulidTextViewByJsonData(TextView textView, JSONObject data, Context context,
            OnClickListener detailListener, int appId, JSONObject tranlaterObject) {
        String content = data.optString("text");
        String name = data.optString("name");
        boolean isNeedTranslate = false;
        if (name != null && name.length() > 0) {
            content = getValueByName(name, tranlaterObject);
            isNeedTranslate = true;
        }

        // getValueByName returns null when there is no external data table, so this guard covers
        // both a missing table and an empty value.
        if (content == null || content.length() == 0) {
            return;
        }
        int length = content.length();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Every span covers 0 to length with INCLUSIVE_INCLUSIVE flags, so size, bold and italic
        // apply together to the whole string.
        style.clearSpans();
        String color = data.optString(CONSTANT_COLOR);
        String url = data.optString("url");
        int size = data.optInt("size");
        // Size is an index from 1 to 3 into textSizeDimenArray. An absent value (0) or an
        // out-of-range value keeps the TextView's default size.
        if (size > 0 && size < 4) {
            style.setSpan(new AbsoluteSizeSpan(getTextSize(context, textSizeDimenArray[size - 1])), 0, length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        int bold = data.optInt("bold");
        if (bold > 0) {
            style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        int italic = data.optInt("italic");
        if (italic > 0) {
            style.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        int urlauth = data.optInt("urlauth");
        // A link applies only to literal text, never to translated names. Linked text is forced
        // blue and its "color" is ignored. Without a link, any '#' is removed from a non-empty
        // color and the rest is parsed by getColor.
        if (url != null && url.length() > 0 && !isNeedTranslate) {
            // 不含URL翻译
            String addAuthUrl = addAuth((byte) urlauth, url);
            style.setSpan(new MyURLSpan(addAuthUrl, context, "", appId), 0, length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.BLUE), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            if (color.length() > 0) {
                style.setSpan(new ForegroundColorSpan(getColor(color.replace("#", ""))), 0, length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        textView.setText(style);
        // Finds the character under the finger and fires the first MyURLSpan there on ACTION_UP.
        // Returning true on ACTION_DOWN over a link keeps the gesture, so the UP event arrives
        // here. Touches elsewhere return false and reach the row's click handlers.
        textView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                // newSpannable wraps the displayed text so that getSpans can query it for link
                // spans.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    // Touch coordinates are shifted into text-layout space by removing padding and
                    // adding scroll, then mapped to a line and a character offset.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    MyURLSpan[] link = stext.getSpans(off, off, MyURLSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        ret = true;
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Concatenates the runs into one string and records each run's offsets. For example, runs
     * "Hello " and "World" give sections [0,6) and [6,11) in "Hello World".
     */
    private static void bulidTextViewByJsonArrayData(TextView textView, JSONArray data, Context context,
            OnClickListener detailListener, int appId, JSONObject tranlaterObject) {
        String fullContent = "";
        int len = data.length();
        // list is indexed like the input array, so skipped entries leave null slots that the
        // styling loop passes over.
        Section list[] = new Section[len];
        int totalLength = 0;
        for (int i = 0; i < len; i++) {
            JSONObject objData = data.optJSONObject(i);
            if (objData == null) {
                continue;
            }
            String content = objData.optString("text");
            String name = objData.optString("name");
            int length = 0;
            boolean isNeedTranslate = false;
            // Named runs take their text from the external data table. A missing table counts as
            // empty, so the run is skipped below.
            if (name != null && name.length() > 0) {
                content = getValueByName(name, tranlaterObject);
                isNeedTranslate = true;
                if (content == null)
                    content = "";

                length = content.length();
            } else {
                length = content.length();
            }
            if (content == null || content.length() == 0) {
                continue;
            }
            fullContent += content;
            list[i] = new Section();
            list[i].color = objData.optString(CONSTANT_COLOR);
            // Named runs never get a url, so they are styled by colour only.
            if (!isNeedTranslate)
                list[i].url = objData.optString("url");
            list[i].size = objData.optInt("size");
            list[i].bold = objData.optInt("bold");
            list[i].italic = objData.optInt("italic");
            list[i].urlauth = objData.optInt("urlauth");
            list[i].from = totalLength;
            totalLength += length;
            list[i].to = totalLength;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(fullContent);
        style.clearSpans();

        // Second pass applies spans run by run, so each run's size, weight and colour stay within
        // its own range.
        for (int i = 0; i < len; i++) {
            if (list[i] == null) {
                continue;
            }

            if (list[i].size > 0 && list[i].size < 4) {
                style.setSpan(new AbsoluteSizeSpan(getTextSize(context, textSizeDimenArray[list[i].size - 1])),
                        list[i].from, list[i].to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (list[i].bold > 0) {
                style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), list[i].from, list[i].to,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (list[i].italic > 0) {
                style.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), list[i].from, list[i].to,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // url is rewritten in place with auth parameters before the span is made.
            if (list[i].url != null && list[i].url.length() > 0) {
                list[i].url = addAuth((byte) list[i].urlauth, list[i].url);
                style.setSpan(new MyURLSpan(list[i].url, context, "", appId), list[i].from, list[i].to,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.BLUE), list[i].from, list[i].to,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                if (list[i].color.length() > 0) {
                    style.setSpan(new ForegroundColorSpan(getColor(list[i].color.replace("#", ""))), list[i].from,
                            list[i].to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        textView.setText(style);
        // Same hit-testing as the single-object builder; with several runs, only the span under
        // the touched character fires.
        textView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    MyURLSpan[] link = stext.getSpans(off, off, MyURLSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        ret = true;
                    }
                }
                return ret;
            }
        });

    }

    /**
     * Builds an ImageView wrapped in a RelativeLayout and loads it through the shared FinalBitmap.
     * "imageType" decides how "imageId" is read: empty or "url" uses it directly, and "fileid"
     * resolves it to a URL through FileTransportManager. A named image takes its id from the
     * external data and is always treated as a file id.
     */
    private static View bulidImageViewByData(JSONObject object, Context context, final ImageClickListener listener,
            JSONObject tranlaterObject) {
        ImageView iv_img = new ImageView(context);

        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(iv_img, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        String imgId = null;
        // Loading and failure placeholders are set on the shared FinalBitmap instance, so they
        // also apply to its other users.
        FinalBitmap finalBitmap = AppFactory.getFinalBitmap();
        finalBitmap.configLoadingImage(R.drawable.albums_default_icon);
        finalBitmap.configLoadfailImage(R.drawable.albums_default_icon);
        finalBitmap.init();

        String type = object.optString("imageType");
        String id = object.optString("imageId");
        String align = object.optString("align");
        String fmode = object.optString("mode");
        String name = object.optString("name");

        if (name != null && name.length() > 0) {
            id = getValueByName(name, tranlaterObject);
            if (id == null)
                id = "";
            type = "fileid";
        }

        if (type == null || type.length() == 0 || type.equals("url")) {
            imgId = id;
        } else if (type.equals("fileid")) {
            // The file id is resolved synchronously here. On failure, imgId stays null; any
            // unknown imageType also leaves it null.
            ReturnMessage msg = FileTransportManager.instance().fsGetUrlByFid(id);
            if (msg.isSuccessFul()) {
                imgId = (String) msg.body;
            }
        }

        BitmapScaleConfig config = new BitmapScaleConfig();
        // Max width is the screen width minus 66dp, and max height is 16/9 of that width. If the
        // screen is 1080 px and dp2px(66) gives 198 px, this yields 882 px wide and (882*16)/9 =
        // 1568 px high. The context must be an Activity because of the cast.
        config.maxWidth = DeviceUtil.getScreenWidth((Activity) context) - DimenUtil.dp2px(66);
        config.maxHeight = (int) ((config.maxWidth * 1.0 * 16.0) / 9.0);
        config.alignType = BitmapScaleConfig.AlignType.build(align);
        config.scaleType = BitmapScaleConfig.ScaleType.build(fmode);
        // The default icon is decoded on every call and used for both the loading and the failure
        // bitmap.
        Bitmap bmMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.albums_default_icon);
        AppFactory.getFinalBitmap().display(iv_img, imgId, bmMap, bmMap, config);
        if (listener != null) {
            // The click listener captures the resolved URL (or null), not the raw imageId.
            final String finalImgId = imgId;
            iv_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(finalImgId);
                }
            });
        }
        return layout;
    }

    /**
     * Parses "RRGGBB" or "AARRGGBB" hex after the caller strips '#'. For example, "FF0000" gives
     * opaque red and "80FF0000" gives half-transparent red. Any other length or non-hex digits
     * return 0, which is fully transparent.
     */
    private static int getColor(String source) {
        int len = source.length();
        int color = 0;
        try {
            if (len == 6) {
                int r = Integer.valueOf(source.substring(0, 2), 16);
                int g = Integer.valueOf(source.substring(2, 4), 16);
                int b = Integer.valueOf(source.substring(4, 6), 16);
                color = Color.rgb(r, g, b);
            } else if (len == 8) {
                int a = Integer.valueOf(source.substring(0, 2), 16);
                int r = Integer.valueOf(source.substring(2, 4), 16);
                int g = Integer.valueOf(source.substring(4, 6), 16);
                int b = Integer.valueOf(source.substring(6, 8), 16);
                color = Color.argb(a, r, g, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Converts a dimension resource to whole pixels, which is the unit AbsoluteSizeSpan is built
     * with here.
     */
    private static int getTextSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * auth 1 builds the page URL without authentication; any other value, including 0 when
     * "urlauth" is absent, requests it. Needs a logged-in user, because its account and session id
     * are read directly.
     */
    public static String addAuth(byte auth, String url) {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        boolean auth_need = auth != 1;
        return Constants.getAppPageUrl(url, user.userAccount, user.loginSessionID, auth_need);
    }

    /**
     * Builds the URL the same way as the byte overload called with auth 1, so authentication is
     * never requested.
     */
    public static String addAuth(String url) {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        boolean auth_need = false;
        return Constants.getAppPageUrl(url, user.userAccount, user.loginSessionID, auth_need);
    }

    /**
     * When the direct_type bit is set in pri, the sender is a contact and their user avatar is
     * shown. Otherwise from.userID is treated as an app id, and the app logo is used if the app is
     * known.
     */
    public static void setAppMsgAvatar(Message msg, ImageView imageView) {
        if ((msg.pri & PriType.direct_type.getValue()) == PriType.direct_type.getValue()) {
            AvatarUtil.setContacterAvatar(imageView, msg.from.userID);
        } else {
            AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(msg.from.userID);
            if (null != appInfo) {
                AvatarUtil.setAppAvatar(imageView, appInfo.logoUrl);
            }
        }
    }

    /**
     * Uses the same direct_type test as setAppMsgAvatar: for direct messages the app is the
     * recipient, otherwise the sender. For example, pri with the bit set and to.userID 42 returns
     * 42.
     */
    public static int getAppIdByMsg(Message msg) {
        int appId = 0;
        if ((msg.pri & PriType.direct_type.getValue()) == PriType.direct_type.getValue()) {
            appId = msg.to.userID;
        } else {
            appId = msg.from.userID;
        }
        return appId;
    }

    /**
     * 设置item时间是否显示（与上一条消息同一天则隐藏，否则显示）
     */
    public static void setItemTimeVisible(final CommonDateLineText itemTimeTxv, final Message currentMsg,
            final Message previousMsg) {
        // A null previous message, as for the first item in the list, always shows the date.
        if (previousMsg == null || !DateUtil.isSameDayOfMillis(previousMsg.timestamp, currentMsg.timestamp)) {
            itemTimeTxv.setVisibility(View.VISIBLE);
        } else {
            itemTimeTxv.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first titleElements entry whose status equals the message status is applied, and
     * entries without a status never match. A non-object entry throws JSONException, which ends
     * the scan.
     */
    private static void checkTitleElments(String titleElements, int status, TextView view) {
        if (titleElements == null || titleElements.length() == 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray(titleElements);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Integer eleState = JSONUtil.getInteger(object, CONSTANT_STATUS);
                if (eleState != null && eleState == status) {
                    String color = object.optString(CONSTANT_COLOR);
                    String title = object.optString(CONSTANT_TITLE);
                    buildTitle(view, color, title);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clickable run that opens the detail screen for its URL under the message's app. The URL
     * already carries its auth parameters, and 0 is passed as the auth byte.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String title;
        private String mUrl;
        private Context context;
        private int appId;

        MyURLSpan(String url, Context context, String title, int appId) {
            this.mUrl = url;
            this.context = context;
            this.title = title;
            this.appId = appId;
        }

        @Override
        public void onClick(View widget) {
            AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(appId);
            String appName = "";
            if (appInfo != null) {
                appName = appInfo.name;
            }
            IntentUtil.showAppMsgDetailUI(context, title, (byte) APITextDetailType.URLType.getValue(), mUrl,
                    (byte) 0, appId, appName);
            Log.w("MyURLSpan", "ClickableSpan url" + mUrl);
        }
    }

    /**
     * Resets to blue first, so unmatched names, including an empty one, end up blue. Unlike
     * buildView, matching here is case-sensitive, and "white" sets black text.
     */
    private static void buildTitle(TextView textView, String color, String title) {
        textView.setBackgroundResource(R.drawable.oa_title_bg_blue);
        if (color.equals("red")) {
            textView.setBackgroundResource(R.drawable.oa_title_bg_red);
        } else if (color.equals("yellow")) {
            textView.setBackgroundResource(R.drawable.oa_title_bg_yellow);
        } else if (color.equals("green")) {
            textView.setBackgroundResource(R.drawable.oa_title_bg_green);
        } else if (color.equals("gray")) {
            textView.setBackgroundResource(R.drawable.oa_title_bg_gray);
        } else if (color.equals("lightblue")) {
            textView.setBackgroundResource(R.drawable.oa_title_bg_lightblue);
        } else if (color.equals("white")) {
            textView.setBackgroundResource(R.drawable.oa_title_bg_white);
            textView.setTextColor(Color.parseColor("#000000"));
        }
        if (textView != null) {
            textView.setText(title);
        }
    }

    /**
     * Looks the name up in the "text" map, then in the "image" map of the external data. A
     * non-empty image value overrides the text value, and a name found in neither map returns "".
     */
    private static String getValueByName(String name, JSONObject data) {
        if (data == null)
            return null;
        String content = "";

        JSONObject text = data.optJSONObject("text");
        if (text != null) {
            String str = text.optString(name);
            if (str != null && str.length() > 0) {
                content = str;
            }
        }

        JSONObject image = data.optJSONObject("image");
        if (image != null) {
            String imge = image.optString(name);
            if (imge != null && imge.length() > 0) {
                content = imge;
            }
        }

        return content;
    }

    /**
     * Shows a button for a JSON entry and wires its click. If needSuggestion or needSignature is
     * 1, an EditTextWindow collects a comment and/or a signature before OaActionHelper.doAction
     * runs. Otherwise the action runs at once with a null comment. A null entry leaves the button
     * untouched.
     */
    public static void buildButton(JSONObject data, final TextView view, final Context context, final Message msg,
            final int index, final IOaActionListener listener) {
        if (data != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(data.optString(CONSTANT_TITLE));
            final String url = data.optString("url");
            final byte urlAuth = (byte) data.optInt("urlauth");
            final Integer needSuggestion = JSONUtil.getInteger(data, "needSuggestion");
            final Integer noEmptySuggestion = JSONUtil.getInteger(data, "noEmptySuggestion");
            final String subScribe = data.optString("suggestionName");
            final String imgSubScribe = data.optString("signatureName");
            final Integer needSignature = JSONUtil.getInteger(data, "needSignature");
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The auth URL is built at click time, so it uses the session of the user who
                    // is logged in when the button is pressed.
                    final String addAuthUrl = addAuth(urlAuth, url);
                    if ((needSuggestion != null && needSuggestion == 1) || (needSignature != null && needSignature == 1)) {
                        boolean writeSuggestion = (needSuggestion != null && needSuggestion == 1) ? true : false;
                        boolean nonEmpty = (noEmptySuggestion != null && noEmptySuggestion == 1) ? true : false;
                        boolean writeSignature = (needSignature != null && needSignature == 1) ? true : false;
                        // context is cast to Activity to read the status bar height used to
                        // position the popup.
                        EditTextWindow editTextWindow = new EditTextWindow(context, view,
                                DeviceUtil.getStatusBarHeight((Activity) context), writeSuggestion, nonEmpty,
                                writeSignature, new EditTextWindow.EditTextListener() {
                                    @Override
                                    public void onResult(String inptTxt) {
                                        // suggestionName and signatureName from the button JSON
                                        // are passed along with the typed comment and the
                                        // signature file id.
                                        OaActionHelper.getInstance().doAction(context, msg.getLocalKey(), index,
                                                addAuthUrl, listener, subScribe, inptTxt);
                                    }

                                    @Override
                                    public void onResult(String inptTxt, String sigFid) {
                                        OaActionHelper.getInstance().doAction(context, msg.getLocalKey(), index,
                                                addAuthUrl, listener, subScribe, inptTxt, imgSubScribe, sigFid);
                                        Log.e(TAG, "OaActionHelper.getInstance().doAction fid=" + sigFid);
                                    }

                                    // Cancelling the popup, or a popup failure, does nothing here;
                                    // no action is started and the button stays as it was.
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onFail() {

                                    }
                                });
                        editTextWindow.showPopupWindow(true);
                    } else {
                        OaActionHelper.getInstance().doAction(context, msg.getLocalKey(), index, addAuthUrl, listener,
                                subScribe, null);
                    }
                }
            });
        }
    }

}
