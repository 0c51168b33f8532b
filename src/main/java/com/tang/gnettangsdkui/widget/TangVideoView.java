/*
 * Shows one conference participant's video in a RelativeLayout: a WebRTC render surface and, in
 * full mode only, an opaque cover and a spinning loading image above it, plus an optional
 * whiteboard-based annotation layer drawn over the video. On construction the view registers with
 * the WhiteboardManager singleton. It answers session callbacks by matching the session id it
 * holds, or a session's associate magic number against confUserId. It then creates, shows, resizes
 * or removes the annotation layer and reports to the VideoAnnotationStateListener. All touches are
 * intercepted here and sent, depending on call state and mode, to a floating call view, a tap
 * detector or the annotation layer. composeSnapShot writes the video frame to a file, overlays the
 * layer's drawing cache and saves the result on a background task.
 */
package com.tang.gnettangsdkui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.WhiteboardBaseView;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKCompat;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.FloatCallView;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.tangsdkwapper.WhiteboardManager;
import com.tang.gnettangsdkui.utils.LogUtil;
import com.tang.gnettangsdkui.utils.PromptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.webrtc.videoengine.ViERenderer;

/**
 * State shared by the callbacks: sessionId and whiteboardSession identify the bound annotation
 * session (-1 and null when there is none). small selects the thumbnail layout. annotationView
 * exists only while a session's layer has been built.
 */
public class TangVideoView extends RelativeLayout implements WhiteboardManager.WhiteboardSessionListener {
	public static final String TAG = "TangVideoView";
	protected Context context;
	protected String bindUserId;
	protected ImageView progressBar;
	protected ImageView coverView;
	protected SurfaceView surfaceView;
	protected AnnotationImageView annotationView;
	protected boolean small;
	protected Animation loadingAnimation;
	/**
	 * -1 means no annotation session is bound; whiteboardSessionStopped and a failed session
	 * request put it back to -1.
	 */
	protected int sessionId = -1;
	/**
	 * Matched against a whiteboard session's associate magic number to find the annotation session
	 * for this video; it is also passed as that number when this view creates a session.
	 */
	protected long confUserId = 0;
	protected TextView annotationSwitchView = null;
	protected TextView hintView = null;
	protected FloatCallView floatView = null;
    /**
     * Count cached by the last getVideoAnnotationUserNum call, returned unchanged when no session
     * is bound.
     */
    protected long annotationUserNum = 0;
	protected VideoAnnotationStateListener annotationStateListener = null;
	protected VideoViewClickListener videoViewClickListener = null;
	protected WhiteboardManager.WhiteboardSession whiteboardSession;
	/**
	 * Heights are computed as width / 0.5625, so a 90 dp wide thumbnail is 160 dp tall, a 16:9
	 * portrait frame.
	 */
	private static float ratio = 0.5625f;
	/**
	 * Holds the most recent snapshot save task; each snapshot replaces it.
	 */
	private SaveFileTask mSaveFileTask;

	/**
	 * Told about a click on the video; small reports whether the view was in thumbnail or full
	 * mode.
	 */
	public interface VideoViewClickListener {
		public void onVideoViewClick(View view, boolean small);
	}

	public void setVideoViewClickListener(VideoViewClickListener lis) {
		videoViewClickListener = lis;
	}

	/**
	 * Receives annotation events for this video: creation and closing, switches between write mode
	 * (layer enabled for drawing) and read mode, snapshot results and owner changes.
	 */
	public static interface VideoAnnotationStateListener {		
		void annotationCreated(String bindUserId, long confUserId);
		void annotationClosed(String bindUserId, long confUserId);
		void annotationEnterWriteMode(TangVideoView videoView, String bindUserId, long confUserId, View annotationView);
		void annotationEnterReadMode(TangVideoView videoView, String bindUserId, long confUserId, View annotationView);
        void annotationSnapshot(Bitmap bitmap, boolean successful);
        void annotationSwitchVideo(long confUserId);
        void annotationUpdateOwner(String cid, String bindUserId);
	}

	private void zoomAnnotationToFitView(WhiteboardManager.WhiteboardSession session, boolean isSmall) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int viewWidth, viewHeight;
        if(isSmall){
            viewWidth = (int) PromptUtil.convertDipToPx(context, 90);
            viewHeight = (int) PromptUtil.convertDipToPx(context, 90 / ratio);
        } else {
            viewWidth = dm.widthPixels;
            viewHeight = (int)(dm.widthPixels / ratio);
        }

        CGNetTangVariant wbWidth = new CGNetTangVariant();
        CGNetTangVariant wbHeight = new CGNetTangVariant();

        session.getPageSize(wbWidth, wbHeight);
        long wbWidthVal = wbWidth.getUintVal();
        long wbHeightVal = wbHeight.getUintVal();

        if( wbWidthVal > 0 && wbHeightVal > 0 ){
            int zoomWidth = (int)(viewWidth * 100 / wbWidthVal);
            int zoomHeight = (int)(viewHeight * 100 / wbHeightVal);

            LogUtil.info(TAG, "set session zoom viewWidth = " + viewWidth + " viewHeight = " + viewHeight + " wbWidth = " + wbWidthVal + " wbHeight = " + wbHeightVal);

            if( zoomWidth>0 && zoomHeight>0 ){
                session.zoom(zoomWidth >= zoomHeight ? zoomHeight : zoomWidth);
            }
        }
	}

	/**
	 * Only stores its arguments and builds the child views, but initViews also registers this view
	 * with WhiteboardManager, so session callbacks can arrive as soon as construction ends.
	 */
	public TangVideoView(Context context, String bindUserId, long confUserId,
			VideoAnnotationStateListener videoAnnotationStateListener,
			boolean small, TextView hintView) {
		super(context);

		this.context = context;
		this.bindUserId = bindUserId;
        LogUtil.info("WhiteboardBaseView", "TangVideoView line 166 small = " + small);
		this.small = small;
		this.confUserId = confUserId;
		this.hintView = hintView;
		this.annotationStateListener = videoAnnotationStateListener;

		LogUtil.info(TAG, String.format("create TangVideoView - %s, confUserId - %d", this.bindUserId, this.confUserId));

		// Must run after small is assigned, because the child layout is chosen from it.
		initViews();
	}
	
	/**
	 * Adopts a session that this view did not request. The session must not be flagged as our
	 * annotation, must have a real id and be created, must be of type 259 (the value this view
	 * passes to create), and its magic number must equal confUserId. It then builds and shows the
	 * layer, flags the session as an annotation and sets tool type 10, the value used wherever a
	 * layer is shown.
	 */
	@Override
	public void onCreated(WhiteboardManager.WhiteboardSession session) {
        LogUtil.info(TAG, String.format("onCreated, sessionId-%d, type-%d, magicNumber-%d", 
        		session.getSessionID(), session.getType() , session.getAssociateMagicNumber()));
		if (!session.getCreateAnnotation() 				// a video annotation session someone else created
			&& session.getSessionID() != -1 
			&& session.getType() == 259L
			&& session.getAssociateMagicNumber() == (confUserId)
			&& session.isCreated())
		{
			sessionId = session.getSessionID();
			whiteboardSession = session;
        	createAnnotationImageView();
            LogUtil.info(TAG, "other create annotation, setToolType(WB_TOOL_TYPE_TAIL) && showView");
            LogUtil.info("WhiteboardBaseView", "other create annotation, setToolType(WB_TOOL_TYPE_TAIL) && showView");

            whiteboardSession.showView(annotationView);
            LogUtil.info("WhiteboardBaseView", "after");

            // From here getCreateAnnotation is true, so onCurrentPageChanged no longer re-lays out
            // this layer and onLoadComplete no longer rebuilds it.
            whiteboardSession.setCreateAnnotation(true);
         	whiteboardSession.setToolType(10L);
            annotationView.setTailColor(session.getColor());
			if (annotationSwitchView != null) {
				annotationSwitchView.setText(context.getString(R.string.tangsdk_open_annotation));
			}  

			// The listener hears of creation and write mode only when the session is enabled.
			if (annotationStateListener != null && whiteboardSession.getEnable()) {
				annotationStateListener.annotationCreated(bindUserId, confUserId);
				annotationStateListener.annotationEnterWriteMode(this, bindUserId, confUserId, annotationView);
			}
		}
	}

	/**
	 * Handles a session flagged as our own annotation once it starts, matched by id against the
	 * sessionId stored when it was requested. It builds the layer if absent, shows it, and reports
	 * creation and write mode.
	 */
	@Override
	public void onStarted(int sessionId, WhiteboardManager.WhiteboardSession session) {
		if (session.getCreateAnnotation()
			&& sessionId == this.sessionId){
            LogUtil.info(TAG, "onStarted,we created. setToolType(WB_TOOL_TYPE_TAIL) && showView");
            LogUtil.info("WhiteboardBaseView", "onStarted,we created. setToolType(WB_TOOL_TYPE_TAIL) && showView");

			createAnnotationImageView();
			session.showView(annotationView);

           	annotationView.setTailColor(session.getColor());
            session.setToolType(10L);
			if (annotationSwitchView != null) {
				annotationSwitchView.setText(context.getString(R.string.tangsdk_close_annotation));
			}
			if (this.annotationStateListener != null && whiteboardSession.getEnable()) {
				annotationStateListener.annotationCreated(bindUserId, confUserId);
				annotationStateListener.annotationEnterWriteMode(this, bindUserId, confUserId, annotationView);
			}
		}
	}

	/**
	 * Stopping the bound session tears the layer down through whiteboardSessionStopped before the
	 * listener is told, so the listener already sees this view with no session.
	 */
	@Override
	public void onStopped(int sessionId, WhiteboardManager.WhiteboardSession session) {
        LogUtil.info(TAG, "onStopped, sessionId: " + sessionId);
		if (sessionId == this.sessionId){
            LogUtil.info(TAG, "onStopped, clear annotation");

            whiteboardSessionStopped();

			if (annotationStateListener != null) {
				annotationStateListener.annotationClosed(bindUserId, this.confUserId);
			}
			if (annotationSwitchView != null) {
				annotationSwitchView.setText(context.getString(R.string.tangsdk_open_annotation));
			}
		}
	}

	/**
	 * Same teardown as onStopped, run when the bound session is removed from the manager.
	 */
	@Override
	public void onRemoved(int sessionId) {
		LogUtil.info(TAG, "TangVideoView.onRemoved, sessionId: " + sessionId);
		if (sessionId == this.sessionId){
			LogUtil.info(TAG, "TangVideoView.onStopped, clear annotation");

			whiteboardSessionStopped();

			if (annotationStateListener != null) {
				annotationStateListener.annotationClosed(bindUserId, this.confUserId);
			}
			if (annotationSwitchView != null) {
				annotationSwitchView.setText(context.getString(R.string.tangsdk_open_annotation));
			}
		}
	}

	/**
	 * Looks the session up again in the manager by id. The layer's layout is refreshed, without
	 * resizing, only when the session's getCreateAnnotation flag is false.
	 */
	@Override
	public void onCurrentPageChanged(int sessionId, int page) {
        if(sessionId == this.sessionId)
        {
            WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSession(this.sessionId);
            if(!session.getCreateAnnotation())
            {
                LogUtil.info("WhiteboardBaseView", "=======================================> onCurrentPageChanged");
                changeViewZoom(small, false);
            }
        }
	}

	/**
	 * Result of a session creation request. On success the session is marked created. If it is
	 * enabled and a layer exists, drawing is enabled, and a session flagged as our annotation
	 * switches video annotation on for our own conference user id. On failure a toast reports it
	 * for our own request, the listener is moved to read mode, and the session is dropped from
	 * this view and from the manager.
	 */
	@Override
	public void onCreateNotify(int sessionId, boolean bSuccess) {
		if(sessionId == this.sessionId && whiteboardSession != null)
        {
			if(bSuccess) {
				LogUtil.info(TAG, "create whiteboard success");
				whiteboardSession.setCreateSuccess(true);
				if (annotationView != null && whiteboardSession.getEnable()) {
					annotationView.setEnabled(true);
					if(whiteboardSession.getCreateAnnotation()){
						whiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), true);
					}
				}
			} else {
				LogUtil.info(TAG, "create whiteboard fail");
				if(whiteboardSession.getCreateAnnotation()) {
					Toast.makeText(context, context.getString(R.string.tangsdk_open_annotation_fail), Toast.LENGTH_SHORT).show();
				}
				if (annotationStateListener != null && whiteboardSession.getEnable()
						&& annotationView != null)
					annotationStateListener.annotationEnterReadMode(this, bindUserId, confUserId, annotationView);
				whiteboardSession.setCreateSuccess(false);
				// With whiteboardSession null, the next onVideoAnnotationClick requests a new
				// session instead of toggling the layer.
				whiteboardSession = null;
				annotationSwitchView = null;
				WhiteboardManager.getInstance().removeSession(sessionId, false);			
			}
		}
	}

	/**
	 * Forwards owner changes only for the bound session; the listener gets the new owner's cid
	 * together with this view's bindUserId.
	 */
	@Override
	public void onUpdateAnnotationOwner(int sessionId, String cid) {
		if (sessionId == this.sessionId && whiteboardSession != null) {
			if (annotationStateListener != null) {
				annotationStateListener.annotationUpdateOwner(cid, bindUserId);
			}
		}
	}

	/**
	 * Overload that takes the id from the session itself; a null session is ignored.
	 */
	public void onStarted(WhiteboardManager.WhiteboardSession session) {
		if(session != null){
			onStarted(session.getSessionID(), session);
		}
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}
	
	public void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}
	
	public ImageView getCoverView() {
		return coverView;
	}
	
	public ImageView getAnnotationView() {
		return annotationView;
	}
	
	public ImageView getProgressBar() {
		return progressBar;
	}
	
	public String getBindUserID() {
		return bindUserId;
	}

	/**
	 * Sizes the annotation layer for the mode: 90 dp by 160 dp when small, otherwise the display
	 * width by width / 0.5625 (1080 px wide gives 1920 px). It acts only with a bound session and
	 * an existing layer, and only while the call is calling, reconnecting or disconnected. With
	 * isResize the layer's own buffer is resized and the session redrawn.
	 */
	public void changeViewZoom( boolean isSmall, boolean isResize ){
		LogUtil.info("WhiteboardBaseView", "changeViewZoom isSmall=" + isSmall + " needResize=" + isResize + " mWhiteboardSession="+whiteboardSession);
        if( whiteboardSession != null )
        {
            if((TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling
					|| TangSDKInstance.getInstance().getCallState() == CallState.CallState_ReConnecting
					|| TangSDKInstance.getInstance().getCallState() == CallState.CallState_Disconnected)
				&& annotationView != null)
            {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

                int viewWidth, viewHeight;
                if(isSmall){
                    viewWidth = (int) PromptUtil.convertDipToPx(context, 90);
                    viewHeight = (int) PromptUtil.convertDipToPx(context, 90 / ratio);
                } else {
                    viewWidth = dm.widthPixels;
                    viewHeight = (int) (dm.widthPixels / ratio);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                annotationView.setLayoutParams(lp);
                // Bounds are set directly as well as through layout params, so the new size takes
                // effect before the next layout pass.
                annotationView.setLeft(0);
                annotationView.setTop(0);
                annotationView.setRight(viewWidth);
                annotationView.setBottom(viewHeight);
                // switchToBig and switchToSmall pass true because the mode changes; other callers
                // pass false and only re-apply the layout.
                if(isResize) {
                    annotationView.reSize(viewWidth,viewHeight);
                    whiteboardSession.update();
                }
            }
        }
	}

    /**
     * Enters full mode. With a bound session it resizes and shows the existing layer. Without one
     * it looks for a session keyed to confUserId and offers it to onCreated, whose checks may
     * still decline it, then refreshes the layout without resizing.
     */
    public void switchToBig() {
		LogUtil.info("WhiteboardBaseView", "switchToBig");
        small = false;
		if(whiteboardSession != null)
        {
			if(annotationView != null)
			{
				changeViewZoom(small, true);
                annotationView.setVisibility(View.VISIBLE);
                TangSDKInstance.getInstance().onHiddenAnimation();
			}
        }
		else
        {
            WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
			if(session != null)
            {
                TangSDKInstance.getInstance().onHiddenAnimation();
				onCreated(session);
            }
        	// This has an effect only if onCreated above bound a session and built a layer.
        	changeViewZoom(small, false);
        }
		LogUtil.info("WhiteboardBaseView", "=======================================> switchToBig");
    }

	/**
	 * Enters thumbnail mode: resizes the layer, shows the video surface and hides the loading
	 * image, cover and switch. These views may be null when the view was built small.
	 */
	public void switchToSmall() {
		LogUtil.info("WhiteboardBaseView", "switchToSmall");
        small = true;
        changeViewZoom(small,true);
		surfaceView.setVisibility(View.VISIBLE);
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.clearAnimation();
		}
		if (coverView != null) {
			coverView.setVisibility(View.INVISIBLE);
		}
		if (annotationSwitchView != null) {
			annotationSwitchView.setVisibility(View.GONE);
		}
		LogUtil.info("WhiteboardBaseView", "=======================================> switchToSmall");
	}

	/**
	 * Keeps the session bound: only its view is stopped and the session disabled. The layer is
	 * hidden, recycled and forgotten, so the next createAnnotationImageView builds a new one.
	 */
	public void destroyAnnotation(){
        LogUtil.info("WhiteboardBaseView", "destroyAnnotation");
		if (whiteboardSession != null) {
			LogUtil.info(TAG, String.format("AnnotationSwitch, close whiteboard, sessionId-%d", sessionId));
			whiteboardSession.stopView();
			whiteboardSession.setEnable(false);
        }
        if (annotationView != null) {
			annotationView.setVisibility(View.INVISIBLE);
			annotationView.recycle();
			annotationView = null;
        }
    }


   /**
    * Sets tool 9 and then straight back to 10, so the tool ends as it is set when a layer is
    * shown.
    */
   public void eraseAnnotation() {
		if(whiteboardSession != null) {
			whiteboardSession.setToolType(9L);
			whiteboardSession.setToolType(10L);
		}
   }
	
	/**
	 * Small views get only a centred render surface. Full views stack a hidden surface, an opaque
	 * cover and a hidden 80 dp loading image in that child order, so the cover and loading image
	 * draw above the video.
	 */
	protected void initViews() {
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.tangsdk_rotate_loading);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);

		if(small)
        {
			surfaceView = ViERenderer.CreateRenderer(context, true);
			LayoutParams lprams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lprams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(surfaceView, lprams);
        } else {
			/* surfaceView */
			surfaceView = ViERenderer.CreateRenderer(context, true);
			LayoutParams lprams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			surfaceView.setLayoutParams(lprams);
			addView(surfaceView);
			surfaceView.setVisibility(View.GONE);

			/* coverView */
			coverView = new ImageView(context);
			coverView.setBackgroundColor(context.getResources().getColor(R.color.tangsdk_menu_dialog_text_color));
			LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			coverView.setLayoutParams(lparam);
			addView(coverView);

			/* progressBar */
			progressBar = new ImageView(context);
			progressBar.setBackgroundResource(R.drawable.tangsdk_video_loading);
			LayoutParams lp = new LayoutParams((int)PromptUtil.convertDipToPx(context, 80),
					(int)PromptUtil.convertDipToPx(context, 80));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(lp);
			addView(progressBar);
			progressBar.setVisibility(View.GONE);
		}
		
		// Every instance listens to all whiteboard sessions, which is why each callback filters by
		// sessionId or confUserId.
		WhiteboardManager.getInstance().addListener(this);
	}

	/**
	 * Binds to an existing session keyed to confUserId, if there is one. A session flagged as our
	 * own annotation goes through onStarted and any other through onCreated, whose checks may
	 * decline it. sessionId and whiteboardSession are set first so that onStarted's id match
	 * succeeds.
	 */
	public void initAnnotation() {
		WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
		if(session != null) {
			LogUtil.info(TAG, "load ready annotation");

			whiteboardSession = session;
			sessionId = session.getSessionID();

			if (session.getCreateAnnotation()) {
				onStarted(session);
			} else {								
				onCreated(session);
			}
			LogUtil.info("WhiteboardBaseView", "=======================================> initAnnotation");
			changeViewZoom(small, false);
		}		
	}

	/**
	 * Replaces the render surface with a new one at child index 0, behind all other children, and
	 * shows the cover until onLoadComplete hides it. Requires a view built in full mode, the only
	 * kind with a cover.
	 */
	public SurfaceView renewSurfaceView() {
		coverView.setVisibility(View.VISIBLE);

		SurfaceView sv = getSurfaceView();
		if (sv != null) {
			if (sv.getParent() != null) {	
				sv.setVisibility(View.INVISIBLE);
				removeView(sv);
			}
		}

		sv = ViERenderer.CreateRenderer(context, true);	
		LayoutParams lprams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lprams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(sv, 0, lprams);
		
		setSurfaceView(sv);
		return sv;
	}

	/**
	 * Hides the surface while video loads; the loading image spins only in full mode, where it
	 * exists.
	 */
	public void onLoadStart() {	
		surfaceView.setVisibility(View.GONE);
        if(!small) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.startAnimation(loadingAnimation);
		}
	}

	/**
	 * Shows the video, hides the loading image and cover, then rebinds to a session keyed to
	 * confUserId. Only sessions not flagged as our own annotation get their layer rebuilt and
	 * shown here. The layer, new or existing, is then made visible and, for such sessions, laid
	 * out again.
	 */
	public void onLoadComplete() {
		LogUtil.info(TAG, "TangVideoView::onLoadComplete()");
		surfaceView.setVisibility(View.VISIBLE);
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.clearAnimation();
		}
		if (coverView != null) {
			coverView.setVisibility(View.INVISIBLE);
		}      
		WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
		if(session != null){
			LogUtil.info(TAG, "TangVideoView::onLoadComplete() reload annotation view");

			whiteboardSession = session;
			sessionId = session.getSessionID();

			if (!session.getCreateAnnotation()) {
               LogUtil.info("WhiteboardBaseView", "=======================================> onLoadComplete1");
				// If no layer exists yet this call has no effect; the call at the end of the
				// method sizes the new layer.
				changeViewZoom(small, false);
				createAnnotationImageView();
				session.showView(annotationView);
                annotationView.setTailColor(session.getColor());
				session.setToolType(10L);
			}
		}

		if(annotationView != null){
			annotationView.setVisibility(View.VISIBLE);
		}
		
		if (whiteboardSession != null && !whiteboardSession.getCreateAnnotation()) {
            LogUtil.info("WhiteboardBaseView", "=======================================> onLoadComplete2");
			changeViewZoom(small, false);
		}
	}

	/**
	 * Makes the surface visible, hides the loading image and cover in full mode, and hides the
	 * annotation layer.
	 */
	public void onItemDetachSurface() {
		LogUtil.info(TAG, "TangVideoView::onItemDetachSurface()");

		surfaceView.setVisibility(View.VISIBLE);
		if(!small){
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.clearAnimation();
			}
			if (coverView != null) {
				coverView.setVisibility(View.INVISIBLE);
			}
		}
		if(annotationView != null) {
			annotationView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Requires a view built in full mode, the only kind with a progress bar.
	 */
	public void setProgressBarVisible(int visible) {
		progressBar.setVisibility(visible);
	}

	/**
	 * Releases the progress bar, surface and context references; after this the view cannot load
	 * video or build annotation layers.
	 */
	public void recycle(){
		LogUtil.info(TAG, "recycle");
		progressBar = null;
		surfaceView = null;
		context = null;
	}
	
	/**
	 * Set by a down inside the switch and consumed by the matching up, so a click needs both to
	 * land on it.
	 */
	private boolean mAnnotationSwitchPressed = false;
	/**
	 * Hit-tests the pointer of the current action against the visible switch's bounds in this
	 * layout's coordinates. Inside, it claims the event, and a down followed by an up performs the
	 * switch's click. It returns false when the switch is absent, hidden or missed, leaving the
	 * touch to the caller.
	 */
	private boolean letAnnotationSwitchHandle(MotionEvent event) {
		if (annotationSwitchView == null || annotationSwitchView.getVisibility() != View.VISIBLE) {
			return false;
		}

		int index = event.getActionIndex();
		float x = event.getX(index);
		float y = event.getY(index);
		int left = annotationSwitchView.getLeft();
		int top = annotationSwitchView.getTop();
		int width = annotationSwitchView.getWidth();
		int height = annotationSwitchView.getHeight();
		// Right and bottom edges are exclusive: with left 100 and width 50, x 149 hits and x 150
		// misses.
		if (x < left || y < top || x >= left + width || y >= top + height) {
			return false;			
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mAnnotationSwitchPressed = true;
			break;
		case MotionEvent.ACTION_UP:
			if (mAnnotationSwitchPressed) {
				annotationSwitchView.performClick();
				mAnnotationSwitchPressed = false;							
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Shared by this view and its AnnotationImageView, which feeds it the events that reach the
	 * layer.
	 */
	TwoFingerTapDetector tapDetector = new TwoFingerTapDetector();
	
	/**
	 * Always true, so child views never receive touches directly and onTouchEvent decides where
	 * each one goes.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

    /**
     * Routes each event in priority order. A floating call view takes everything. Outside an
     * active call, touches are swallowed. In small mode a tap becomes a click only while the layer
     * is absent or disabled. In full mode with a drawing-enabled layer, events go to the switch or
     * the layer. Otherwise taps are detected and a one-finger click is reported.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.floatView != null) {
			this.floatView.onTouchEvent(event);
		} else if (TangSDKInstance.getInstance().getCallState() != CallState.CallState_Calling) {
			return true;
		} else if (small) {
            tapDetector.onTouch(event);
            if (tapDetector.hasTwoFingerTap() || tapDetector.hasOneFingerClick()) {
                tapDetector.reset();
			    if (annotationView == null || !annotationView.isEnabled()) {
	                if (this.videoViewClickListener != null) {
				        // Posted so the listener runs after this event is finished; small is
				        // checked again then because the mode may have changed.
				        post(new Runnable() {
				            public void run() {
				                if (small) {
				                    videoViewClickListener.onVideoViewClick(TangVideoView.this, small);
				                }
				            }
				        });
	                }
			    }
            }
		} else if(annotationView != null && annotationView.isEnabled()) {
			if (!letAnnotationSwitchHandle(event)) {
				// Moves the coordinates into the layer's frame: with no scroll and the layer at
				// left 40, a touch at x 100 reaches it at x 60.
				event.offsetLocation(getScrollX() - annotationView.getLeft(),
						getScrollY() - annotationView.getTop());
				annotationView.dispatchTouchEvent(event);
			}
		} else {
			// A touch on the switch is consumed before any tap detection.
			if (letAnnotationSwitchHandle(event)) {
				return true;
			}
			tapDetector.onTouch(event);
            if (tapDetector.hasTwoFingerTap()) {
                toggleAnnotationSwitch();
                tapDetector.reset();
            }
			else if (tapDetector.hasOneFingerClick()) {
				tapDetector.reset();
				if (this.videoViewClickListener != null) {
					post(new Runnable() {
						public void run() {
							if (!small) {
								videoViewClickListener.onVideoViewClick(TangVideoView.this, small);
							}
						}
					});
				}
			}
		}

		return true;
	}
		
	/**
	 * Returns the listener the layer kept in setOnTouchListener; a layer must exist.
	 */
	public View.OnTouchListener getAnnotationViewTouchListener() {
		return annotationView.mTouchListener;
	}
	
	/**
	 * Builds the layer once and returns early while it exists. Width is 90 dp when small or the
	 * screen width otherwise, height is width / 0.5625. It is added above the existing children
	 * with the switch kept on top. It starts disabled when the session is disabled or not yet
	 * created, and hidden while the cover shows.
	 */
	private void createAnnotationImageView() {
		if (annotationView == null) {
			annotationView = new AnnotationImageView(context, this);				
			annotationView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));	
			
			int viewWidth, viewHeight;
            if(small){
                viewWidth = (int) PromptUtil.convertDipToPx(context, 90);
            } else {
                viewWidth = TangSDKCompat.getScreenSize(context)[0];
            }
            viewHeight = (int)(viewWidth / ratio);
			LogUtil.info("WhiteboardBaseView", "createAnnotationImageView. setLayoutParams, viewWidth, viewHeight = " + viewWidth + ", " + viewHeight);
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
			annotationView.setLayoutParams(lparams);
			
			addView(annotationView);
			if (annotationSwitchView != null) {
				annotationSwitchView.bringToFront();
			}

			// onCreateNotify enables it once creation succeeds.
			if (whiteboardSession != null && (!whiteboardSession.getEnable() || !whiteboardSession.getCreateSuccess())) {
				annotationView.setEnabled(false);
			}
			if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
				annotationView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Moves to read mode if the layer is drawing: disables it, tells the listener and disables the
	 * session. Unlike the click toggle, it does not call enableVideoAnnotation.
	 */
	public void onVideoExitAnnotation(){
		if (annotationView == null) {
			return;
		}

		if (annotationView.isEnabled()) {
			LogUtil.info(TAG, "onVideoExitAnnotation");
			
			annotationView.setEnabled(false);
			annotationStateListener.annotationEnterReadMode(this, bindUserId, confUserId, annotationView);
			whiteboardSession.setEnable(false);
		}
	}

	/**
	 * The first click requests a whiteboard session from the SDK, flags it as our annotation,
	 * enables it, builds the layer and asks the session to create itself with confUserId as magic
	 * number; onCreateNotify and onStarted finish the work. Later clicks, once creation has
	 * succeeded, toggle the layer between drawing and reading. Each toggle also switches video
	 * annotation for our own conference user id.
	 */
	public void onVideoAnnotationClick() {
		if (whiteboardSession == null) {
			LogUtil.info(TAG, "onVideoAnnotationClick, create whiteboard");

			sessionId = TangSDKInstance.getInstance().createSession(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD);
			whiteboardSession = WhiteboardManager.getInstance().getSession(sessionId);
			
			if (whiteboardSession != null) {
				LogUtil.info(TAG, String.format(Locale.getDefault(),
						"create whiteboard session id: %d, bindUserId: %s, confUserId: %s",
						sessionId, bindUserId, confUserId));

				whiteboardSession.setCreateAnnotation(true);
				whiteboardSession.setEnable(true);	
				
				createAnnotationImageView();

				// Small views request a 0 by 0 page, full views the screen width by width /
				// 0.5625, e.g. 720 by 1280.
				int width = 0, height = 0;
				if (!small) {
					width = TangSDKCompat.getScreenSize(context)[0];
					height = (int)(width / ratio);
				}
				whiteboardSession.create(1,
                        width, height,  259L, confUserId);
			} else {
				// No session exists under the new id, so the view stays unbound.
				sessionId = -1;
			}
		} else {
			if (annotationView != null) {
				if (whiteboardSession.getCreateSuccess()) {
					if (annotationView.isEnabled()) {
						annotationView.setEnabled(false);
						whiteboardSession.setEnable(false);
						annotationStateListener.annotationEnterReadMode(this, bindUserId, confUserId, annotationView);
						whiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), false);
						LogUtil.info(TAG, "Close annotation success. " + annotationView.hashCode() + " " + bindUserId);
					} else {
						annotationView.setEnabled(true);
						whiteboardSession.setEnable(true);
						annotationView.setTailColor(this.whiteboardSession.getColor());
						annotationStateListener.annotationEnterWriteMode(this, bindUserId, confUserId, annotationView);
						whiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), true);
					}
				}
			}
		} 
	}

	private void showAnnotationSwitch() {
		if (annotationSwitchView == null) {
			annotationSwitchView = new TextView(context);
			annotationSwitchView.setBackgroundResource(R.drawable.videonotes_button_bg);
			annotationSwitchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.videonotes_icon, 0, 0, 0);
			annotationSwitchView.setPadding((int)PromptUtil.convertDipToPx(context, 12), 0, 0, 0);
			annotationSwitchView.setCompoundDrawablePadding((int)PromptUtil.convertDipToPx(context, 2));
			annotationSwitchView.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
			annotationSwitchView.setText(whiteboardSession != null && whiteboardSession.getEnable() ? 
					context.getString(R.string.tangsdk_close_annotation) : context.getString(R.string.tangsdk_open_annotation));
			annotationSwitchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			annotationSwitchView.setGravity(Gravity.CENTER_VERTICAL);
			annotationSwitchView.setMinHeight((int)PromptUtil.convertDipToPx(context, 32));

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.addRule(ALIGN_PARENT_RIGHT);
			lparams.addRule(ALIGN_PARENT_TOP);
			lparams.setMargins(0, (int)PromptUtil.convertDipToPx(context, 78), 0, 0);
			annotationSwitchView.setLayoutParams(lparams);

			addView(annotationSwitchView);

			annotationSwitchView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (whiteboardSession == null) {
						LogUtil.info(TAG, "AnnotationSwitch, create whiteboard");

						sessionId = TangSDKInstance.getInstance().createSession(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD);
						whiteboardSession = WhiteboardManager.getInstance().getSession(sessionId);
						if (whiteboardSession != null) {
							LogUtil.info(TAG, String.format("create whiteboard session id: %d, bindUserId: %s, confUserId: %s",
									sessionId, bindUserId, confUserId));
							whiteboardSession.setCreateAnnotation(true);
							whiteboardSession.setEnable(true);
							
							createAnnotationImageView();
							whiteboardSession.create(1,
                                    surfaceView.getWidth(), surfaceView.getHeight(),
                                    259L, confUserId);
							annotationSwitchView.setVisibility(View.GONE);
                            TangSDKInstance.getInstance().onHiddenAnimation();
							removeCallbacks(hideSwitchRunnable);
						} else {
							sessionId = -1;
						}
					} else {
						if (annotationView != null) {
							if (whiteboardSession.getCreateSuccess()) {
								if (annotationView.isEnabled()) {
									annotationView.setEnabled(false);
									annotationStateListener.annotationEnterReadMode(TangVideoView.this, bindUserId, confUserId, annotationView);
									annotationSwitchView.setText(context.getString(R.string.tangsdk_open_annotation));
									whiteboardSession.setEnable(false);
								} else {
									annotationView.setEnabled(true);
									annotationStateListener.annotationEnterWriteMode(TangVideoView.this, bindUserId, confUserId, annotationView);
									annotationSwitchView.setText(context.getString(R.string.tangsdk_close_annotation));
									whiteboardSession.setEnable(true);
								}	
							}
							annotationSwitchView.setVisibility(View.GONE);
							removeCallbacks(hideSwitchRunnable);
						}
					}
				}
			});
		} else {			
			if (whiteboardSession != null && annotationView.isEnabled()) {
				annotationSwitchView.setText(context.getString(R.string.tangsdk_close_annotation));
			} else {
				annotationSwitchView.setText(context.getString(R.string.tangsdk_open_annotation));
			}

			annotationSwitchView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Hides the switch and cancels any pending hide.
     */
    private void hideAnnotationSwitch() {
        if (annotationSwitchView != null) {
            annotationSwitchView.setVisibility(View.GONE);
        }
        removeCallbacks(hideSwitchRunnable);
    }
	
	Runnable hideSwitchRunnable = new Runnable(){
		public void run(){
			if(annotationSwitchView != null && annotationSwitchView.getVisibility() == View.VISIBLE){
				annotationSwitchView.setVisibility(View.GONE);
			}
		}
	};
	
	private void toggleAnnotationSwitch() {
	}
	
	/**
	 * Removes and forgets the layer and unbinds the session, returning the view to the
	 * no-annotation state that onVideoAnnotationClick and onCreated start from.
	 */
	private void whiteboardSessionStopped() {
		if (annotationView != null) {
			removeView(annotationView);
			annotationView = null;
		}
		whiteboardSession = null;
		sessionId = -1;		
	}
	
	/**
	 * Whiteboard drawing layer over the video. It keeps touch listeners instead of registering
	 * them with the framework, calls the kept one itself, and paints only while the owner reports
	 * annotation enabled.
	 */
	class AnnotationImageView extends  WhiteboardBaseView {
		TangVideoView ownerView = null;

		public AnnotationImageView(Context context, TangVideoView ownerView) {
			super(context);
			this.ownerView = ownerView;
		}

		/**
		 * The overridden setOnTouchListener stores here instead of passing to View, so only
		 * dispatchTouchEvent calls this listener.
		 */
		public View.OnTouchListener mTouchListener = null;
		@Override
		public void setOnTouchListener(View.OnTouchListener l) {		
			mTouchListener = l;
		}
		
		/**
		 * Feeds the shared detector and hides the switch on a click or drag. It then calls the
		 * kept listener and paints if drawing is enabled and the layer is shown. It always
		 * consumes the event.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			tapDetector.onTouch(event);
			if (tapDetector.hasTwoFingerTap()) {
				ownerView.toggleAnnotationSwitch();
				tapDetector.reset();
			} else if (tapDetector.hasOneFingerClick()
					|| tapDetector.hasFingerMove()) {
				ownerView.hideAnnotationSwitch();
			}

			if (mTouchListener != null) {
				mTouchListener.onTouch(this, event);
			}
			
			if (isEnabled() && isShown() && TangVideoView.this.isVideoAnnotationEnable()) {				
				handlePaint(event);				
			}
			return true;
		}
	}

	/**
	 * Classifies a gesture from raw events, with flags that accumulate until reset. A gesture that
	 * had a second pointer at any point becomes a two-finger tap on the next up; otherwise it
	 * becomes a one-finger click. Moving more than 20 px from the down point sets the move flag.
	 * Callers must call reset after acting on a result.
	 */
	class TwoFingerTapDetector {
		boolean twoFingerDown = false;
		boolean oneFingerDown = false;
    	long downTime = 0;
    	boolean twoFingerTapped = false;
    	boolean oneFingerClicked = false;
		boolean fingerMoved = false;
		PointF downPoint = null;
    	
    	public void onTouch(MotionEvent event) {
    		int action = event.getActionMasked();
    		if (action == MotionEvent.ACTION_DOWN) {
    			downTime = SystemClock.elapsedRealtime();
    			oneFingerDown = true;
				downPoint = new PointF(event.getX(), event.getY());
    			// The second finger normally arrives as ACTION_POINTER_DOWN instead; this covers a
    			// down already carrying two pointers.
    			if (event.getPointerCount() == 2) {
    				twoFingerDown = true;
        		}
    		} else if (action == MotionEvent.ACTION_MOVE) {
    			if (event.getPointerCount() == 2 && !twoFingerDown) {
    				twoFingerDown = true;
        		}
				if (downPoint != null) {
					// Compares the first pointer with the down point: a down at (100,100) moving
					// to (125,105) is 25 px in x, over 20, so the finger counts as moved.
					if (Math.abs(event.getX() - downPoint.x) > 20
							|| Math.abs(event.getY() - downPoint.y) > 20) {
						fingerMoved = true;
					}
				}
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
    			// With two pointers the reference point moves to the first pointer. With more than
    			// two, a second finger counts only if none was seen yet and the first down was
    			// under 100 ms ago.
    			if (event.getPointerCount() == 2) {
    				twoFingerDown = true;
					downPoint = new PointF(event.getX(0), event.getY(0));
        		} else if (!twoFingerDown && oneFingerDown
        				&& (SystemClock.elapsedRealtime() - downTime) < 100) {
        			twoFingerDown = true;
        		}
        	} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
        		// Any up, including the first of two fingers lifting, ends the gesture; the flags
        		// stay set until reset.
        		if (twoFingerDown) {
        			twoFingerTapped = true;
        		} else if (oneFingerDown) {
        			oneFingerClicked = true;
        		}
        	}
    	}
    	
    	public boolean hasTwoFingerTap() {
    		return twoFingerTapped;
    	}

    	public boolean hasOneFingerClick() {
    		return oneFingerClicked;
    	}

		public boolean hasFingerMove() {
			return fingerMoved;
		}
    	
    	/**
    	 * downTime and downPoint are left alone; the next down overwrites them.
    	 */
    	void reset() {
    		twoFingerDown = false;
    		oneFingerDown = false;
    		twoFingerTapped = false;
    		oneFingerClicked = false;
			fingerMoved = false;
		}
	}

	public void setFloatView(FloatCallView floatView) {
		this.floatView = floatView;
	}

	public boolean isSmall() {
		return small;
	}

	public void setSmall(boolean b) {
		small = b;
	}

	public void setVideoAnnotationEnable(boolean bEnable) {
	}

	/**
	 * Returns confUserId only when the session exists, was created successfully and is enabled,
	 * and the layer is drawing; otherwise 0.
	 */
	public long getVideoAnnotationConfUserId() {
		if (whiteboardSession != null
			&& whiteboardSession.getCreateSuccess()
			&& whiteboardSession.getEnable()
			&& annotationView != null && annotationView.isEnabled()) {
			return confUserId;
		}
		return 0;
	}
	
	public boolean getWhiteBoardSessionEnable() {
		if (whiteboardSession != null && whiteboardSession.getEnable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same condition as getVideoAnnotationConfUserId; AnnotationImageView paints only while it
	 * holds.
	 */
	public boolean isVideoAnnotationEnable() {
		if (whiteboardSession != null
			&& whiteboardSession.getCreateSuccess()
            && whiteboardSession.getEnable()
            && annotationView != null && annotationView.isEnabled()	) {
            return true;
        }
        return false;
	}
    public long getConfUserId() {
        return confUserId;
    }

    /**
     * Refreshes the cached count while a session is bound, so after unbinding the last known count
     * is returned.
     */
    public long getVideoAnnotationUserNum() {
        if (whiteboardSession != null) {
            annotationUserNum = whiteboardSession.getAnnotationUserNum();
        }
		return annotationUserNum;
	}
	
	/**
	 * Scales a bitmap to the given size with a filtered matrix: 640x360 to 1280x720 gives scales 2
	 * and 2. It returns null on null input or when allocation throws, such as running out of
	 * memory.
	 */
	private Bitmap zoomImage(Bitmap bgImage, double newWidth, double newHeight) {
		if(bgImage == null) {
			return null;
		}
		float width = bgImage.getWidth();
		float height = bgImage.getHeight();

		// 缩放矩阵
		Matrix matrix = new Matrix();
		float scaleX = (float)newWidth / width;
		float scaleY = (float)newHeight / height;
		// When both scales are exactly 1, the caller gets back the object it passed in.
		if (scaleX == 1.0f && scaleY ==  1.0f) 
			return bgImage;
		matrix.postScale(scaleX, scaleY);

		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bgImage, 0, 0, (int) width, (int) height, matrix, true);
		} catch (Throwable e) {
			LogUtil.info(TAG, "zoomImage error " + e.getMessage());
		}
		return bitmap;
	}
	
	/**
	 * Draws the annotation, scaled to the video bitmap's size, over the video frame at the origin
	 * on a new ARGB_8888 bitmap. Returns null if either input is null or an allocation fails.
	 */
	private Bitmap composeBitmap(Bitmap bitmapVideo, Bitmap bitmapAnnotation) {
		if(bitmapVideo == null || bitmapAnnotation == null){
			return null; 
		}
		
		int w = bitmapVideo.getWidth();
		int h = bitmapVideo.getHeight();
		Bitmap zoomBitmap = zoomImage(bitmapAnnotation, w, h);
		if(zoomBitmap == null){
			return null;
		}
		
		Bitmap newBitmap = null;
		try {
			newBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		} catch (Throwable e) {
			LogUtil.info(TAG, "composeBitmap error " + e.getMessage());
			return null;
		}
		
		Canvas cv = new Canvas( newBitmap );
		cv.drawBitmap( bitmapVideo, 0, 0, null );
		cv.drawBitmap( zoomBitmap, 0, 0, null );
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		
		// The scaled annotation is released once it has been drawn into the result.
		if(!zoomBitmap.isRecycled()){
			zoomBitmap.recycle();
		}
		
		return newBitmap;		
	}

	/**
	 * Asks the SDK to write the current frame to tempImgPath. After 200 ms it reads the frame
	 * back, scales it to the surface size, overlays the layer if one exists, saves the result to
	 * imgPath in the background and reports to the listener. Returns false only without a surface;
	 * true means the capture was scheduled, not that it worked.
	 */
	public boolean composeSnapShot(Context context,final String tempImgPath, final String imgPath){
		if(surfaceView == null)
			return false;
		
		LogUtil.info(TAG, "composeSnapShot ret = " + TangSDKInstance.getInstance().videoCaptureSnapshot(surfaceView, tempImgPath));
		
		// The delay gives the capture time to reach the file; if the file is still missing then,
		// the snapshot is reported as failed.
		this.postDelayed(new Runnable(){
			public void run() {
				Bitmap bitmapVideo = null;
				Bitmap bmpAnno = null;
				
				try {					
					File tempImgFile = new File(tempImgPath);
					if(!tempImgFile.exists()){
						if(annotationStateListener != null){
							annotationStateListener.annotationSnapshot(null, false);
						}
						return;
					}
					bitmapVideo = BitmapFactory.decodeFile(tempImgPath);
					int x = surfaceView.getWidth();
					int y = surfaceView.getHeight();
					bitmapVideo = zoomImage(bitmapVideo, x, y);
					if(bitmapVideo == null){
						if(annotationStateListener != null){
							annotationStateListener.annotationSnapshot(null, false);
						}
						return;
					}
					// With no layer, the plain video frame is saved and reported as a success.
					if(annotationView == null){
						mSaveFileTask = new SaveFileTask(context, bitmapVideo);
						mSaveFileTask.execute(new String[]{tempImgPath , imgPath});						
						if(annotationStateListener != null){
							annotationStateListener.annotationSnapshot(bitmapVideo, true);
						}
						return;
					}
					// The drawing cache must be enabled for getDrawingCache to return the layer's
					// rendered content.
					annotationView.setDrawingCacheEnabled(true);						
					bmpAnno = annotationView.getDrawingCache();
					Bitmap bitmapRet = composeBitmap(bitmapVideo, bmpAnno);
					if(bitmapRet != null){
						mSaveFileTask = new SaveFileTask(context, bitmapRet);
						mSaveFileTask.execute(new String[]{tempImgPath , imgPath});
						annotationView.setDrawingCacheEnabled(false);								
						if(annotationStateListener != null){
							annotationStateListener.annotationSnapshot(bitmapRet, true);
						}
						return;
					}								
					
					// Composition failed, so the frame without annotation is reported with success
					// false.
					annotationView.setDrawingCacheEnabled(false);								
					if(annotationStateListener != null){
						annotationStateListener.annotationSnapshot(bitmapVideo, false);
					}
				} catch (Exception e) {
					if(annotationStateListener != null){
						annotationStateListener.annotationSnapshot(bitmapVideo, false);
					}
				} finally {
					// the annotation drawing cache is recycled on every path
					if (bmpAnno != null) {
						bmpAnno.recycle();
					}
				}
			}
		}, 200);
		
		return true;
	}
	
	/**
	 * Writes one bitmap as PNG off the main thread. It holds the context only weakly and uses it
	 * only to ask the media scanner to index the saved file.
	 */
	private static class SaveFileTask extends AsyncTask<String, Integer, String> {
		private WeakReference<Context> mRefCtx = null;
		private Bitmap mBitmap = null;

		private SaveFileTask(Context ctx, Bitmap bitmap) {
			mRefCtx = new WeakReference<Context>(ctx);
			mBitmap = bitmap;
		}
		@Override
		protected void onPreExecute() {
		};

		@Override
		protected String doInBackground(String... params) {
			return saveInBackground(params);
		}

		protected void onProgress(Integer... values) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgress(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// Releases the bitmap on the main thread after the save.
			recycleBitmap(result);
		}

		/**
		 * The bitmap is written to the second path, the final image; the first path is the
		 * temporary capture file it was made from. The second path is also the task's result.
		 */
		protected String saveInBackground(String[] params) {
			return saveBitmap(mBitmap, params[1], params[1]);
		}

		protected void recycleBitmap(String result) {
			if (mBitmap != null) {
				mBitmap.recycle();				
			}
		}

		/**
		 * Deletes any existing file, writes PNG at quality 100 (PNG ignores quality) and closes
		 * the stream on every path. It then announces the file to the media scanner if the context
		 * is still alive, recycles the bitmap and returns result. Write errors are only logged, so
		 * result comes back even when nothing was written.
		 */
		private String saveBitmap(Bitmap bitmap, String outpath, String result) {
			File f = new File(outpath);
			if (f.exists() && !f.delete()) {
				LogUtil.info(TAG, "SaveFileTask saveBitmap delete file failed.");
			}
			
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				LogUtil.info(TAG, "SaveFileTask saveBitmap error " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						LogUtil.info(TAG, "SaveFileTask saveBitmap close error " + e.getMessage());
					}
				}
			}

			// 通知图库新添了照片
			if (mRefCtx != null && mRefCtx.get() != null) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				
				Uri contentUri = Uri.parse("file://" + outpath);
				intent.setData(contentUri);
				mRefCtx.get().sendBroadcast(intent);
			}
			
			if(bitmap != null){
				bitmap.recycle();
			}
			return result;
		}
	}
}
