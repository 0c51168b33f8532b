/*
 * Shows a chat document in a WebView, using the title and URL from the DocumentInfo passed in the
 * intent. If no local copy exists, the file is downloaded first and then shown from local storage.
 * The download callback never touches views: it posts start, progress, success and failure
 * messages to downloadHandler, whose overrides update the progress bar, load the saved file or
 * report the error. onDestroy sets the destroyed flag, cancels the download by its key and clears
 * queued handler messages, so late callbacks are dropped. The forward button passes the same
 * DocumentInfo to ForwardMsgHelper.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;

public class FileWebviewActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = "FilePreviewActivity";

    /**
     * Holds this activity as the Context for the forward helper, the dialog strings and the error
     * handler, all of which are called from listeners and the handler.
     */
    private Context instance;

    private TextView titleTV;

    private ImageView backBtn;

    private Button forwardBtn;

    private WebView contentWV;

    private ProgressBar pBar;

    private DocumentInfo docInfo;

    /**
     * Set in onDestroy and read by the download callback; it is volatile so the write is visible
     * to the callback whatever thread it runs on.
     */
    private volatile boolean destroyed;

    /**
     * Task id of the running download, passed to cancelFSDownload on destroy; it stays -1 when the
     * file was already on disk and no download started.
     */
    private long downloadKey = -1;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.common_file_view );
        instance = this;

        initView();

        initListener();

        // processExtra must run after initView, because it writes into titleTV and may load into
        // contentWV.
        processExtra();
    }

    private void initView()
    {
        titleTV = (TextView) findViewById( R.id.common_title_tv );
        backBtn = (ImageView) findViewById( R.id.common_back_btn );
        forwardBtn = (Button) findViewById( R.id.common_complete_btn );
        contentWV = (WebView) findViewById( R.id.show );
        pBar = (ProgressBar) findViewById( R.id.load_pbar );

        forwardBtn.setText( R.string.msg_forward_menu_title );
        forwardBtn.setVisibility( View.VISIBLE );
        backBtn.setVisibility( View.VISIBLE );
        contentWV.setBackgroundColor( getResources().getColor( R.color.common_appbg_color ) );
        contentWV.getSettings().setDefaultTextEncodingName( "utf-8" );
        // Returning true after loading the URL keeps every link navigation inside this WebView
        // instead of handing it to another app.
        contentWV.setWebViewClient( new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                view.loadUrl( url );
                return true;
            }
        } );
        contentWV.setWebChromeClient( new WebChromeClient()
        {
            public void onProgressChanged( WebView view, int newProgress )
            {
                super.onProgressChanged( view, newProgress );
                pBar.setProgress( newProgress );
                // The bar is hidden once the page reports full progress; before that, download
                // progress from updateLoadProgress uses the same bar.
                if ( newProgress == 100 )
                {
                    pBar.setVisibility( View.GONE );
                }
            }
        } );
    }

    private void initListener()
    {
        backBtn.setOnClickListener( this );
        forwardBtn.setOnClickListener( this );
    }

    private void processExtra()
    {
        docInfo = (DocumentInfo) getIntent().getSerializableExtra( "extra_document" );
        // Without a document nothing is loaded and the title stays empty; the forward button then
        // only logs a warning.
        if ( docInfo == null )
        {
            LogUtil.e( TAG, "processExtra->Invalid extra param of docInfo null" );
            return;
        }

        LogUtil.i( TAG, "processExtra -> docInfo = %s", docInfo );

        titleTV.setText( docInfo.title );
        startLoadUrl( docInfo.url );
    }

    @Override
    public void onClick( View view )
    {
        int viewId = view.getId();
        if ( viewId == R.id.common_back_btn )
        {
            onBackPressed();
        }
        else if ( viewId == R.id.common_complete_btn )
        {
            if ( docInfo != null )
            {
                ForwardMsgHelper.sendForwardDocument( instance, docInfo );
            }
            else
            {
                LogUtil.w( TAG, "onForwardClick->doc info is null" );
            }
        }
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    @Override
    protected void onDestroy()
    {
        destroyed = true;
        // Cancels the transfer by the key saved in startLoadUrl, then removes messages the
        // callback has already queued so none of them update views after destroy.
        FileTransportManager.instance().cancelFSDownload( downloadKey );
        downloadHandler.removeCallbacksAndMessages( null );
        super.onDestroy();
    }

    private void loadFile( String localFilePath )
    {
        if ( contentWV != null )
        {
            // FileUtil turns the local path into a URL the WebView can load.
            String localFileUrl = FileUtil.getLocalFileURL( localFilePath );
            contentWV.loadUrl( localFileUrl );
            LogUtil.i( TAG, "loadFile->localFileUrl = %s", localFileUrl );
        }
        else
        {
            LogUtil.w( TAG, "loadFile->invalid contentWV null" );
        }
    }

    /**
     * When isShow is false the bar is hidden and progress is ignored; when it is true the bar is
     * shown at the given percent.
     */
    private void updateLoadProgress( boolean isShow, int progress )
    {
        if ( pBar == null )
        {
            LogUtil.w( TAG, "updateLoadProgress->pBar is null" );
            return;
        }
        if ( isShow )
        {
            pBar.setVisibility( View.VISIBLE );
            pBar.setProgress( progress );
        }
        else
        {
            pBar.setVisibility( View.GONE );
        }
    }

    private void startLoadUrl( String downURL )
    {
        // The save path is derived from the download URL, so a file fetched earlier is found here
        // and shown without a new download.
        String localSavePath = FileUtil.getDownURLLocalPath( downURL );
        if ( FileUtil.fileExists( localSavePath ) )
        {
            loadFile( localSavePath );
            return;
        }

        FileTransportFS.FSDownloadCallBack downCallback = new FileTransportFS.FSDownloadCallBack()
        {
            @Override
            public void callBack( final long taskId, String downURL, String localSavePath, int result,
                    final int percent )
            {
                LogUtil.d(
                        TAG,
                        "loadUrlCallBack->taskId = %d\n downURL = %s\n localSavePath = %s, result = %d, percent = %d",
                        taskId, downURL, localSavePath, result, percent );

                // After onDestroy every callback is ignored, so no message is posted for a
                // finished activity.
                if ( destroyed )
                {
                    return;
                }

                // Result 0 means the transfer is still going: below 100 percent it reports
                // progress, and at 100 or more it posts message 2 carrying the saved path, which
                // onSucceed reads as a String.
                if ( result == 0 )
                {
                    if ( percent < 100 )
                    {
                        downloadHandler.sendProgressMsg( percent );
                    }
                    else
                    {
                        downloadHandler.sendMessage( downloadHandler.obtainMessage( 2, localSavePath ) );
                    }
                }
                else
                {
                    LogUtil.w( TAG, "loadUrlCallBack->result = %d, downUrl = %s", result, downURL );
                    // Any nonzero result is boxed to an Integer and posted as message 4, which
                    // onFailed reads back as the error code.
                    downloadHandler.sendMessage( downloadHandler.obtainMessage( 4, result ) );
                }
            }
        };

        // A random id from 0 to 9999 keys the task; for example, Math.random() returning 0.4567
        // gives 4567.
        long taskId = (long) ( Math.random() * 10000 );
        downloadKey = taskId;
        ReturnMessage returnMsg = FileTransportManager.instance().fsDownload( downURL, null, localSavePath, taskId,
                downCallback );
        // If the request is accepted, an empty message 0 is sent; if it is refused, the returned
        // error code is posted as message 4, the same message the callback uses for failures.
        if ( returnMsg.isSuccessFul() )
        {
            downloadHandler.sendEmptyMessage( 0 );
        }
        else
        {
            LogUtil.w( TAG, "startLoadUrl->url download error %d", returnMsg.errorCode );
            downloadHandler.sendMessage( downloadHandler.obtainMessage( 4, returnMsg.errorCode ) );
        }
    }

    public void showFileDelDialog()
    {
        String title = instance.getString( R.string.common_prompt_dialog_title );
        String msg = instance.getString( R.string.code_deleted_msg );
        // Confirming the dialog closes the activity, because the document can't be shown.
        PromptUtil.showAlertMessage( title, msg, instance, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                finish();
            }
        }, null, false );
    }

    /**
     * Turns the messages posted by startLoadUrl and its download callback into view updates
     * through updateLoadProgress and loadFile.
     */
    JobHandler downloadHandler = new JobHandler()
    {

        @Override
        protected void onStart( Object obj )
        {
            updateLoadProgress( true, 0 );
            super.onStart( obj );
        }

        @Override
        protected void onSucceed( Object obj )
        {
            // A payload that is not a String gives a null path.
            String localPath = obj instanceof String ? (String) obj : null;
            updateLoadProgress( false, 100 );
            loadFile( localPath );
            super.onSucceed( obj );
        }

        @Override
        protected void onFailed( Object obj )
        {
            // A payload that is not an Integer becomes error code 0 before it reaches
            // ErrorHandler.
            int errorCode = obj instanceof Integer ? (Integer) obj : 0;
            updateLoadProgress( false, 0 );
            // 22: the file has been deleted on the server
            if ( errorCode == 22 )
            {
                showFileDelDialog();
            }
            else
            {
                ErrorHandler.handleErrorCode( instance, errorCode, null );
            }
            super.onFailed( obj );
        }

        @Override
        protected void onProgress( Object obj )
        {
            // A progress payload that is not an Integer shows as 0.
            int progress = obj instanceof Integer ? (Integer) obj : 0;
            updateLoadProgress( true, progress );
            super.onProgress( obj );
        }
    };
}
