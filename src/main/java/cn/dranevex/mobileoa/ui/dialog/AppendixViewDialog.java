/*
 * Displays a file attachment inside a SuperFileView2 in a dialog. The path given to the
 * constructor reaches the view only when the view asks for it through its get-path callback. The
 * view's display is stopped when the dialog is dismissed. When the view reports that it cannot
 * open the file, launchThirdApp stops the display, hands the file to another app and closes the
 * dialog.
 */
package cn.dranevex.mobileoa.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.SuperFileView2;

import java.io.File;

public class AppendixViewDialog extends cn.dranevex.mobileoa.ui.dialog.base.BaseDialog implements SuperFileView2.OnOpenFileFailedListener {
    private String filePath;
    private SuperFileView2 superFileView2;

    public AppendixViewDialog(Context context) {
        super(context, Gravity.CENTER, 1.0f, 0.7f, true);
    }

    /**
     * The txt argument is not stored.
     */
    public AppendixViewDialog(Context context, String filePath, String txt) {
        this(context);
        this.filePath = filePath;
    }

    @Override
    protected void initViews() {
        superFileView2 = (SuperFileView2) layoutView.findViewById(R.id.superFileView2);
        // filePath is read when the view requests it, not when initViews runs.
        superFileView2.setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 mSuperFileView) {
                superFileView2.displayFile(new File(filePath));
            }
        });
        superFileView2.setOnOpenFileFailedListener(this);
        superFileView2.show();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_appendix_layout;
    }

    @Override
    protected void onTouchOutside() {
    }

    @Override
    protected void onBackKeyPressed() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the file view so that its display does not go on after the dialog closes.
        super.onDismiss(dialog);
        if (superFileView2 != null) {
            superFileView2.onStopDisplay();
        }
    }

    /**
     * Called by SuperFileView2 through the open-failed listener registered in initViews.
     */
    @Override
    public void launchThirdApp(File file) {
        if (superFileView2 != null) {
            superFileView2.onStopDisplay();
        }
        superFileView2.openFileByThirdApp(file);
        dismiss();
    }
}
