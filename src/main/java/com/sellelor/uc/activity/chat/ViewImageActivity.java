/*
 * Shows the images of a chat conversation in a swipeable full-screen pager. The image list comes
 * one of two ways. The caller can pass a ready-made MediaContent list and start index in the
 * intent. Otherwise a background task takes a cached list of Messages and flattens plain images,
 * MIME text, hybrid JSON text and API image contents into one list, recording where the opened
 * message's image lands. showMedia then builds the pager adapter, so mediaList and currentIndex
 * must be set before it runs. A long press or the option button opens a save menu, and a finished
 * download of the opened message's own image can copy its local path to the clipboard.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.touchgallery.GalleryWidget.BasePagerAdapter;
import com.sellelor.external.touchgallery.GalleryWidget.GalleryViewPager;
import com.sellelor.external.touchgallery.GalleryWidget.UrlPagerAdapter;
import com.sellelor.external.touchgallery.TouchView.OnDownLoadOverListener;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.APIMessageSender;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.MimeMsgUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewImageActivity extends BaseActivity implements View.OnClickListener
{
    final static String tag = ViewImageActivity.class.getSimpleName();

    /**
     * Set to this in onCreate; the adapter callbacks and the error dialog check it for null before
     * touching the UI.
     */
    Context context;
    GalleryViewPager viewPager;
    /** 消息内容 */
    List<MediaContent> mediaList;
    /** 消息对象 */
    Message message;

    /** 当前的选中的照片下标 */
    int currentIndex;
    /**
     * Position of the tapped image inside a multi-image message. It is matched against the MIME
     * component index or the hybrid image ordinal to choose the start page.
     */
    int customIndex;
    /**
     * When true, finishing the download of the opened message's own image copies the local path to
     * the clipboard and shows a toast.
     */
    boolean clipMsgFlag = false;
    /** 混杂消息对象 */
    private boolean isFromHybirdMsg;

    /**
     * Built over the same mediaList, so adapter positions index mediaList directly, as saveToDCIM
     * relies on.
     */
    UrlPagerAdapter<MediaContent> adapter;
    /**
     * Shared toggle for the option button and long press: a showing menu is dismissed, otherwise a
     * new one is built.
     */
    MsgPopupMenu optionsMenu;
    private RelativeLayout titleLayout;
    private TextView titleTv;
    private ImageView backBtn;
    /**
     * Only when true is the title bar with its "n/total" counter made visible; updateTitle still
     * writes the counter either way.
     */
    private boolean isShowTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findViewById looks up views in it.
        setContentView(R.layout.chat_image_view);

        context = this;

        findView();
    }

    /**************************************************
     * @Description: findView
     ***************************************************/
    private void findView()
    {
        viewPager = (GalleryViewPager) findViewById(R.id.albums_gallery_view);
        // Keeps three pages on each side alive, so neighbouring images need not reload while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        titleLayout = (RelativeLayout) findViewById(R.id.image_title);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);

        // May be null; it is used for equals() matching in initData and for the clipboard check
        // after a download.
        message = (Message) getIntent().getSerializableExtra("extra_message");
        customIndex = getIntent().getIntExtra("extra_custom_index", 0);
        clipMsgFlag = getIntent().getBooleanExtra("extra_clip_Msg_Flag", false);
        isFromHybirdMsg = getIntent().getBooleanExtra("extra_is_from_hybirdtext", false);
        isShowTitle = getIntent().getBooleanExtra("extra_is_show_title", false);
        // By default the list is built asynchronously from the application cache. If the caller
        // opts out but supplies no list, nothing is shown and mediaList stays null, so the option
        // button later shows the not-found error.
        if (getIntent().getBooleanExtra("extra_need_data", true))
        {
            DataLoadTask task = new DataLoadTask();
            // initData runs on the shared pool, and onPostExecute brings the result back to the
            // main thread to display it.
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
        else
        {
            if (getIntent().hasExtra("extra_media_content_list"))
            {
                mediaList = (List<MediaContent>) getIntent().getSerializableExtra("extra_media_content_list");
                currentIndex = getIntent().getIntExtra("extra_current_index", 0);

                // currentIndex is read before this call because showMedia uses it to select the
                // first page.
                showMedia();
            }
        }
        if (isShowTitle)
        {
            titleLayout.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }
    }

    /**************************************************
     * @Description: updateTitle
     * @param position
     ***************************************************/
    private void updateTitle(int position)
    {
        // Example: position 0 in a list of 5 gives "1/5". It is only reached from the pager's
        // item-change callback, after mediaList is set.
        String title = (position + 1) + "/" + mediaList.size();
        titleTv.setText(title);
    }

    /**************************************************
     * @Description: onClick
     * @param v
     ***************************************************/
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_option_btn)
        {
            if (optionsMenu != null && optionsMenu.isShowing())
            {
                optionsMenu.dismiss();
            }
            else if (adapter == null || mediaList == null)
            {
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            }
            else
            {
                showOptionsMenu();
            }
        }
        else if (id == R.id.common_back_btn)
        {
            this.onBackPressed();
        }
    }

    /**************************************************
     * @Description: showMedia
     ***************************************************/
    private void showMedia()
    {
        // The async load can finish after the views are gone, so nothing is built then.
        if (context == null || mediaList == null || viewPager == null)
        {
            LogUtil.w(tag, "showErrorMsg->activity has been destroyed");
            return;
        }

        adapter = new UrlPagerAdapter<MediaContent>(this, mediaList)
        {
            @Override
            public String getMediaPathOrUrl(MediaContent mediaContent)
            {
                // Writes the normalised URL back into the list item, so later reads see the
                // replaced form; a null URL is handed to the adapter as an empty string.
                mediaContent.media_down_url = UCSDK.replaceFsUrl(mediaContent.media_down_url);
                return mediaContent.media_down_url != null ? mediaContent.media_down_url : "";
            }

            @Override
            public int getMediaType(MediaContent content)
            {
                // 1: image, 3: video
                return content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue() ? 1 : 3;
            }

            @Override
            public boolean isGifMedia(MediaContent mediaContent)
            {
                // Only images are checked for GIF; videos always report false.
                return getMediaType(mediaContent) == 1 ? ImageUtil.isGifImage(mediaContent) : false;
            }
        };

        adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
        {
            @Override
            public void onItemChange(int currentPosition)
            {
                LogUtil.d(tag, "itemChange: " + currentPosition);
                updateTitle(currentPosition);

            }
        });
        adapter.setDownLoadOverListener(new OnDownLoadOverListener()
        {
            @Override
            public void notifyDownLoadOver(String url, String picPath)
            {
                // The download callback can fire after the activity has finished, hence the
                // context check.
                if (context == null)
                {
                    LogUtil.i(tag, "notifyDownloadOver->activity already finished, url = %s, localPath = %s", url,
                            picPath);
                    return;
                }
                if (message == null)
                {
                    return;
                }
                // Compares the opened message's own normalised URL with the finished URL, so only
                // its image, not a neighbour's, is copied.
                if (message.getChatContent() instanceof MediaContent)
                {
                    MediaContent temp = (MediaContent) message.getChatContent();
                    temp.media_down_url = UCSDK.replaceFsUrl(temp.media_down_url);
                    if (StringUtil.isEmpty(temp.media_down_url) || StringUtil.isEmpty(url))
                    {
                        return;
                    }
                    if (clipMsgFlag && temp.media_down_url.equals(url))
                    {
                        DeviceUtil.copyTextToClipboard(picPath);
                        PromptUtil.showToastMessage(context.getString(R.string.chat_image_copy_to_clip__msg), context,
                                false);
                    }
                }
                else if (message.getChatContent() instanceof APIImageContent)
                {
                    APIImageContent temp = (APIImageContent) message.getChatContent();
                    if (StringUtil.isEmpty(temp.mediaId) || StringUtil.isEmpty(url))
                    {
                        return;
                    }
                    String temDownUrl = temp.mediaId;
                    // For FS-type content, mediaId is a file id and is resolved to a URL first. If
                    // resolution fails, the raw mediaId is compared instead.
                    if (temp.detailType == APIFileDetailType.FSType.getValue())
                    {
                        ReturnMessage ret = FileTransportManager.instance().fsGetUrlByFid(temp.mediaId);
                        if (ret.isSuccessFul())
                        {
                            temDownUrl = (String) ret.body;
                        }
                    }
                    if (clipMsgFlag && temDownUrl.equals(url))
                    {
                        DeviceUtil.copyTextToClipboard(picPath);
                        PromptUtil.showToastMessage(context.getString(R.string.chat_image_copy_to_clip__msg), context,
                                false);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A single tap on an image closes the viewer.
                onBackPressed();
            }
        });
        adapter.setOnItemLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (optionsMenu != null && optionsMenu.isShowing())
                {
                    optionsMenu.dismiss();
                }
                else if (adapter == null || mediaList == null)
                {
                    showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
                }
                else
                {
                    showOptionsMenu();
                }
                // Returns true, so the long press is consumed and the release does not also click.
                return true;
            }
        });

        viewPager.setAdapter(adapter);
        // If no cached message matched, currentIndex keeps its earlier value (0 unless set). An
        // out-of-range value is only logged, and the pager keeps its default page.
        if (currentIndex >= 0 && currentIndex < mediaList.size())
        {
            viewPager.setCurrentItem(currentIndex);
        }
        else
        {
            LogUtil.w(tag, "showMedia->invalid currentItem: %d", currentIndex);
        }
    }

    /**************************************************
     * @Description: initData
     ***************************************************/
    private void initData()
    {
        // The caller leaves the message list in the application cache under this key; it is
        // removed below only when it was non-empty.
        List<Message> allMediaList = (List<Message>) MyApplication.getInstance().pullFromCache(
                "extra_view_medialist");
        // After initData the list is never null, though it can be empty, which showLoadResult
        // reports as not found.
        mediaList = new ArrayList<MediaContent>();

        boolean isCurrent = false;

        if (allMediaList != null && allMediaList.size() > 0)
        {
            for (Message msg : allMediaList)
            {
                if (msg.getChatContent() instanceof MediaContent)
                {
                    MediaContent content = (MediaContent) msg.getChatContent();
                    isCurrent = msg.equals(message);
                    // Non-image media are skipped, so page indices count images only.
                    if (content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue())
                    {
                        if (isCurrent)
                        {
                            // Reads the size before the add, which is the index the item is about
                            // to get. Example: two images already added, so the current one
                            // becomes page 2.
                            currentIndex = mediaList.size();
                            LogUtil.i(tag, "initData->currentItem = %d", currentIndex);
                        }

                        mediaList.add(content);
                    }
                }
                else if (msg.getChatContent() instanceof TextContent)
                {
                    TextContent textContent = (TextContent) msg.getChatContent();
                    isCurrent = msg.equals(message);
                    if (textContent.type == TextContentType.MimeText.getValue())
                    {
                        // MIME components are matched against customIndex only when this message
                        // is the opened one.
                        parseMimeContent(textContent.text, isCurrent);

                    }
                    else if (textContent.type == TextContentType.HybridText.getValue())
                    {
                        // Hybrid messages decide for themselves whether they hold the current
                        // image, using isFromHybirdMsg and customIndex.
                        parseHybridTextContent(msg);
                    }

                }

                // A separate if rather than else-if. The API image is wrapped in a new
                // MediaContent whose URL is built from mediaId and detailType.
                if (msg.getChatContent() instanceof APIImageContent)
                {
                    APIImageContent content = (APIImageContent) msg.getChatContent();
                    MediaContent image = new MediaContent();
                    image.media_down_url = APIMessageSender.getUrlByFid(content.mediaId, (short) content.detailType);
                    image.media_down_url = UCSDK.replaceFsUrl(image.media_down_url);
                    image.media_type = ChatMediaType.MediaTypeImage;
                    isCurrent = msg.equals(message);
                    if (isCurrent)
                    {
                        currentIndex = mediaList.size();
                        LogUtil.i(tag, "initData->currentItem = %d", currentIndex);
                    }

                    mediaList.add(image);
                }
            }
            MyApplication.getInstance().removeFromCache("extra_view_medialist");
        }
    }

    /**************************************************
     * @Description: parseHybridTextContent
     * @param msg
     ***************************************************/
    private void parseHybridTextContent(Message msg)
    {
        // Counts image entries only, unlike parseMimeContent, which counts every component.
        // Example: entries [text, image, text, image] with customIndex 1 select the image at JSON
        // position 3.
        int index = 0;
        TextContent mixTextContent = (TextContent) msg.getChatContent();
        if (null != mixTextContent)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(mixTextContent.getText());
                boolean isCurrent = false;
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj.getInt("type") == 1)
                    {
                        String urlBase64 = obj.getJSONObject("value").getString("url");
                        // The image URL is stored Base64-encoded under value.url and is decoded
                        // with default flags.
                        String url = new String(Base64.decode(urlBase64, 0));
                        MediaContent image = new MediaContent();
                        image.media_down_url = url;
                        image.media_down_url = UCSDK.replaceFsUrl(image.media_down_url);
                        image.media_type = ChatMediaType.MediaTypeImage;
                        // All three must hold: opened from a hybrid message, the image ordinal
                        // equals customIndex, and this is the opened message.
                        isCurrent = isFromHybirdMsg && index == customIndex && msg.equals(message);
                        if (isCurrent)
                        {
                            currentIndex = mediaList.size();
                            LogUtil.i(tag, "initData->currentItem = %d", currentIndex);
                        }
                        mediaList.add(image);
                        index++;
                    }
                }
            }
            catch (Exception e)
            {
                // Malformed JSON stops the loop, but images already added stay in the list.
                e.printStackTrace();
                LogUtil.e(tag, "msg content is err:" + mixTextContent.getText());
            }
        }
        else
        {
            LogUtil.e(tag, "content is null");
        }

    }

    /**************************************************
     * @Description: parseMimeContent
     * @param mimeText
     * @param isCurrent
     ***************************************************/
    private void parseMimeContent(String mimeText, boolean isCurrent)
    {
        try
        {
            List<Object> mimeCompentList = MimeMsgUtil.parseMimeContent(mimeText);
            int len = mimeCompentList.size();
            for (int i = 0; i < len; i++)
            {
                Object object = mimeCompentList.get(i);
                if (object instanceof MediaContent)
                {
                    MediaContent content = (MediaContent) object;
                    if (content.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue())
                    {
                        content.media_down_url = UCSDK.replaceFsUrl(content.media_down_url);
                        LogUtil.d(tag, "parseMimeContent->i = %d, downUrl = %s", i, content.media_down_url);
                        // Here i is the position among all MIME components, not just images.
                        // Example: components [text, image] with customIndex 1 select that image.
                        if (isCurrent && i == customIndex)
                        {
                            currentIndex = mediaList.size();
                            LogUtil.i(tag, "parseMimeContent->currentItem = %d", currentIndex);
                        }
                        mediaList.add(content);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A parse failure keeps whatever images were added before it.
            LogUtil.e(tag, "parseMimeContent->exception: %s", e.getLocalizedMessage());
        }
    }

    /**************************************************
     * @Description: getMediaPath
     * @param content
     * @return
     ***************************************************/
    private String getMediaPath(MediaContent content)
    {
        // Resolves a local file for saving. An absolute path is used as is; otherwise the cached
        // file named by the MD5 of the URL plus ".jpg" in the user image directory is used, or
        // null if that file does not exist.
        String mediaPath = null;
        content.media_down_url = UCSDK.replaceFsUrl(content.media_down_url);
        if (content.media_down_url == null)
        {
            mediaPath = null;
        }
        else if (content.media_down_url.startsWith("/"))
        {
            mediaPath = content.media_down_url;
        }
        else
        {
            String imagePath = Configuration.getUserImageDirectoryPath()
                    + UniqueKeyUtil.generateMD5(content.media_down_url) + ".jpg";
            mediaPath = FileUtil.fileExists(imagePath) ? imagePath : null;
        }
        return mediaPath;
    }

    /**************************************************
     * 
     * @Title: showErrorMsg
     * @Description: 显示错误信息
     * @param errorMsg
     * @return void 返回类型
     * @throws
     ***************************************************/
    private void showErrorMsg(String errorMsg)
    {
        if (context == null)
        {
            LogUtil.w(tag, "showErrorMsg->activity has been destroyed");
            return;
        }

        LogUtil.i(tag, "showErrorMsg->errorMsg: %s", errorMsg);
        // Dismissing the result dialog finishes the activity, so every error shown here ends the
        // viewer.
        PromptUtil.showProgressResult(context, errorMsg, -1, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                LogUtil.d(tag, "showErrorMsg->dialog dismiss");

                finish();
            }
        });
    }

    /***************************************************
     * 
     * @Title: showOptionsMenu
     * @Description: 显示操作菜单
     * @return void 返回类型
     * @throws
     ***************************************************/
    private void showOptionsMenu()
    {
        // A fresh menu is built on every show, and it is cleared to null once an item is clicked.
        optionsMenu = new MsgPopupMenu(this);

        View.OnClickListener onMenuClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtil.d(tag, "showOptionsMenu->onClick");
                int id = v.getId();
                switch (id)
                {
                    case R.id.common_menu_btn1:
                        saveToDCIM();
                        break;

                    case R.id.common_menu_btn2:
                        // 转发到会话
                        Intent intent = new Intent(context, SelectContacterActivity.class);
                        startActivityForResult(intent, 1);

                        break;

                    default:
                        break;
                }

                // Runs after any menu choice, so the menu closes and the next toggle builds a new
                // one.
                optionsMenu.dismiss();
                optionsMenu = null;
            }
        };

        optionsMenu.setTitle("");
        // Only the save entry is registered on this menu.
        optionsMenu.setMenu1(getString(R.string.chat_mediaview_menu_save_title), onMenuClick);
        optionsMenu.show();
    }

    /***************************************************
     * 
     * @Title: saveToDCIM
     * @Description: 保存到数码相机比取相册
     * @return void 返回类型
     * @throws
     ***************************************************/
    private void saveToDCIM()
    {
        // adapter's current position indexes mediaList because both are built over the same list.
        String mediaPath = getMediaPath(mediaList.get(adapter.getCurrentPosition()));

        ReturnMessage returnMessage = ImageUtil.saveToDCIM(context, mediaPath);
        switch (returnMessage.errorCode)
        {
            case 0:
                // 保存成功
                String savePath = (String) returnMessage.body;
                // Strips the file name so the toast names the folder. Example: "/x/DCIM/a.jpg"
                // becomes "/x/DCIM".
                savePath = savePath.substring(0, savePath.lastIndexOf(File.separatorChar));
                PromptUtil.showToastMessage(getString(R.string.chat_image_savetophone_msg, savePath), context, true);
                break;

            case -1:
                // 保存失败
                PromptUtil.showToastMessage(getString(R.string.chat_media_save_failure_msg), context, true);
                break;

            case 201:
                // SDCard已满，无法写入文件
                PromptUtil.showToastMessage(getString(R.string.common_sdcard_full_msg), context, true);
                break;

            case 202:
                // SDCard未安装或者不支持
                PromptUtil.showToastMessage(getString(R.string.common_sdcard_notfound_msg), context, true);
                break;

            case 203:
                // ReadImgageSource文件不存在
                PromptUtil.showToastMessage(getString(R.string.chat_mediasave_notfound_msg), context, true);
                break;

            // Any other error code is ignored without a message.
            default:
                break;
        }
    }

    /**************************************************
     * @Description: onBackPressed
     ***************************************************/
    @Override
    public void onBackPressed()
    {
        try
        {
            // Exceptions thrown by the framework back handling are swallowed so closing the viewer
            // cannot crash.
            super.onBackPressed();
        }
        catch (Exception e)
        {
        }
    }

    /**************************************************
     * @Description: 是否只有左侧滑动才返回
     * @return
     ***************************************************/
    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    /**
     * Builds the list off the main thread and shows it on the main thread; the Void result is
     * always null and is ignored.
     */
    class DataLoadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            return loadMediaData(params);
        }

        protected Void loadMediaData(Void... params)
        {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            showLoadResult(result);
        }

        /**************************************************
         * @Description: 显示加载结果
         * @param result
         ***************************************************/
        protected void showLoadResult(Void result)
        {
            // An empty list shows the not-found dialog, whose dismissal finishes the activity.
            if (mediaList == null || mediaList.size() <= 0)
            {
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            }
            else
            {
                showMedia();
            }
        }
    }
}
