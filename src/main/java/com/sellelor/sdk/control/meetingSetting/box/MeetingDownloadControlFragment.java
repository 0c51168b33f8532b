/*
 * Shows a QR code holding the download address for the control app. The address is taken from the
 * login data, or from the base class when that is empty. ZXing encodes it into a square bit matrix
 * as tall as the image view, and the matrix is then turned into a bitmap pixel by pixel. The back
 * key and the toolbar back action both post CloseMenuEvent(13), and the presenter is started on
 * every resume.
 */
package com.sellelor.sdk.control.meetingSetting.box;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.greenrobot.event.EventBus;

/**
 * 控制端下载二维码
 */
public class MeetingDownloadControlFragment extends BaseSettingFragment
  implements MeetingSettingContract.View {


  private MeetingSettingContract.Presenter mMettingSettingPresenter;

  public static MeetingDownloadControlFragment newInstance() {
    Bundle args = new Bundle();
    MeetingDownloadControlFragment fragment = new MeetingDownloadControlFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected View initView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.gsdk_control_fragment_meeting_download_control,
      contentFrame);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (null != mMettingSettingPresenter) {
      mMettingSettingPresenter.start();
    }
  }

  @Override
  protected void setContentView(View view) {
    if (view == null) {
      return;
    }
    final ImageView generateQRCodeImage = (ImageView) view.findViewById(R.id.qtCodedImage);
    // Posted to run on a later main-thread message rather than during view setup. getHeight
    // supplies both sides, so the code is square and matches the view's height.
    generateQRCodeImage.post(new Runnable() {
      @Override
      public void run() {
        String url = LoginInfoData.getInstance().getControlDownloadUrl();

        if (TextUtils.isEmpty(url)) {
          url = getAppDownloadUrl();
        }

        // If neither source gives an address, the image keeps whatever the layout set.
        if (!TextUtils.isEmpty(url)) {
          Bitmap qrCodedBitmap = generateQRCode(url, generateQRCodeImage.getHeight(),
            generateQRCodeImage.getHeight());
          generateQRCodeImage.setImageBitmap(qrCodedBitmap);
        }
      }
    });
  }

  private static final float BASE_HEIGHT = 1411;

  /**
   * Returns null when ZXing cannot encode the content; the caller then sets a null bitmap, which
   * clears the image.
   */
  private Bitmap generateQRCode(String content, int width, int height) {

    try {
      QRCodeWriter writer = new QRCodeWriter();
      BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height);
      return bitMatrix2Bitmap(bitMatrix);

    } catch (WriterException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Set modules become black and the rest white. The array is row-major, with i as the column and
   * j as the row. For a width of 3, the module at column 2, row 1 lands at index 2 + 1 * 3 = 5.
   * RGB_565 is enough because only black and white are drawn.
   */
  private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    int[] rawData = new int[w * h];
    for (int i = 0; i < w; i++) {
      for (int j = 0; j < h; j++) {
        int color = Color.WHITE;
        if (matrix.get(i, j)) {
          color = Color.BLACK;
        }
        rawData[i + (j * w)] = color;
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    // The stride w matches the row-major layout filled above, so each row of the array becomes one
    // row of pixels.
    bitmap.setPixels(rawData, 0, w, 0, 0, w, h);

    return bitmap;
  }

  @Override
  protected void initData() {

  }

  @Override
  protected String getTitle() {
    return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_download_control);
  }

  @Override
  protected void goBack2() {
    EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(13));
  }

  @Override
  protected void onBackKeyClick() {
    EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(13));
  }

  @Override
  protected IPresenter getPresenter() {
    return mMettingSettingPresenter;
  }

  @Override
  protected void setupViews() {

  }

  @Override
  protected void setupListeners() {

  }

  @Override
  protected TOOL_BAR_TYPE getToolBarType() {
    return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
  }

  @Override
  public void setPresenter(MeetingSettingContract.Presenter presenter) {
    // onResume skips starting the presenter until this has stored one.
    mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
  }

  @Override
  public void disconnected(long boxId) {
    notifyDisconnected(boxId);
  }

  @Override
  public void cameraDeviceChange(boolean hasCamera) {
    showCameraTips(hasCamera);
  }

  @Override
  public void audioDeviceChange(boolean hasCamera) {
    showAudioDevTips(hasCamera);
  }

  @Override
  public void controlKickout() {
    super.showOutByAnotherDialog();
  }

  @Override
  protected int getContentLayoutId() {
    return 0;
  }

  @Override
  protected void refreshView() {

  }

  @Override
  public void finishPlayRecord() {

  }

  @Override
  public void reConnected() {

  }

  @Override
  public void recentUploadBoxState(long boxUploadState) {

  }

  @Override
  public void updateBoxConfigInfo(CBoxConfigInfo info) {

  }
}
