package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import cn.dranevex.mobileoa.util.FileUtils;

/**
 * Shows an attachment (Office document, PDF, text) inside the app with the X5 file reader. show
 * asks the OnGetFilePathListener for the file; a file the reader cannot open goes to the
 * OnOpenFileFailedListener, which hands it to another app.
 */
public class SuperFileView2 extends FrameLayout {

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 mSuperFileView);
    }

    public interface OnOpenFileFailedListener {
        void launchThirdApp(File file);
    }

    private TbsReaderView mReaderView;
    private OnGetFilePathListener mGetFilePathListener;
    private OnOpenFileFailedListener mOpenFileFailedListener;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        mGetFilePathListener = listener;
    }

    public void setOnOpenFileFailedListener(OnOpenFileFailedListener listener) {
        mOpenFileFailedListener = listener;
    }

    public void show() {
        if (mGetFilePathListener != null) {
            mGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        String name = file.getName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        boolean opened = false;
        try {
            if (mReaderView == null) {
                mReaderView = new TbsReaderView(getContext(), new TbsReaderView.ReaderCallback() {
                    @Override
                    public void onCallBackAction(Integer action, Object args, Object result) {
                    }
                });
                addView(mReaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (mReaderView.preOpen(extension, false)) {
                Bundle bundle = new Bundle();
                bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getPath());
                bundle.putString(TbsReaderView.KEY_TEMP_PATH, getContext().getCacheDir().getPath());
                mReaderView.openFile(bundle);
                opened = true;
            }
        } catch (Throwable e) {
            // the X5 reader is not installed
            Log.w("SuperFileView2", "X5 reader not available: " + e);
        }
        if (!opened && mOpenFileFailedListener != null) {
            mOpenFileFailedListener.launchThirdApp(file);
        }
    }

    public void onStopDisplay() {
        if (mReaderView != null) {
            try {
                mReaderView.onStop();
            } catch (Throwable e) {
                Log.w("SuperFileView2", "X5 reader stop: " + e);
            }
        }
    }

    public void openFileByThirdApp(File file) {
        FileUtils.openFileByThirdApp(getContext(), file);
    }
}
