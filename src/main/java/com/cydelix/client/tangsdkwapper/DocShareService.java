/*
 * Keeps a list of document-share sessions, each wrapped in DocSession, finds the focused one, and
 * relays SDK document events to MainBusiness.broadcastMedia under named callbacks. Focus is
 * tracked in two places. focusDocSession is set from outside and picks a session by id.
 * currentSessionId records the last focus reported through onFocusChanged. Sessions enter through
 * addDocShareSession and leave through onDocClosed, which also clears a matching focusDocSession.
 */
package com.cydelix.client.tangsdkwapper;

import android.graphics.Matrix;
import android.widget.ImageView;

import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;

import java.util.LinkedList;
import java.util.List;

public class DocShareService {
	private static final String TAG = DocShareService.class.getSimpleName();
	private List<DocSession> m_lstDocSessions = new LinkedList<DocSession>();
	private boolean hasPushDocShare = false;
	private int currentSessionId = -1; // 当前获取到焦点的文档ID
	
	public DocShareService() {		
		// Static back-reference so DocSession can reach this service; constructing another service
		// replaces it.
		DocSession.m_docService = this;
	}

	/**
	 * An explicit focusDocSession above zero takes priority. Otherwise the first wrapper whose
	 * hasFocus() is true is returned, or null if none matches.
	 */
	protected IGNetTangDocShareSession findFocusedSession(){
		for(int i=0; i<m_lstDocSessions.size(); i++){
			DocSession dc = m_lstDocSessions.get(i);
			if (focusDocSession > 0) {
				if(dc.getSession().getSessionID() == focusDocSession)
					return dc.getSession();
			} else {
				if(dc.hasFocus())
					return	dc.getSession();
			}
		}	
		return null;
	}
	
	private int focusDocSession = -1;	
	public void setFocusDocSession(int sessionId) {
		focusDocSession = sessionId;
	}
	
	public int getFocusDocSession() {
		return focusDocSession;
	}
	
	public DocSession getDocSession(int sessionId) {
		// Ids of zero or below never match, so -1 (no focus) gives null.
		if (sessionId <= 0)
			return null;
		//find it
		for (int i = 0; i < m_lstDocSessions.size(); i++) {
			DocSession dc = m_lstDocSessions.get(i);
			if (sessionId == dc.getSessionID()) {
				return dc;
			}
		}
		
		return null;
	}
	   	
	public IGNetTangBaseSession getAnnotationSession(){
		IGNetTangDocShareSession dc = findFocusedSession();
		if(dc==null) return null;
		return dc.getAnnotationSession();
	}
	
	public void addDocShareSession(IGNetTangDocShareSession session) {
		if(session !=null){
			DocSession docSession = new DocSession(session);
			m_lstDocSessions.add(docSession);				 
		}
	}
	
	public void deleteDocShareSession(int sessionId) {
		if (sessionId <= 0)
			return;
		//find it
		for (int i = 0; i < m_lstDocSessions.size(); i++) {
			DocSession dc = m_lstDocSessions.get(i);
			if (sessionId == dc.getSessionID()) {
				// Only the first wrapper with this id is removed.
				m_lstDocSessions.remove(i);
				break;
			}
		}
		
		// With focus cleared, findFocusedSession falls back to asking each wrapper for hasFocus().
		if (sessionId == focusDocSession) {
			focusDocSession = -1;
		}
	}
		
	public void startView(int sessionId){
		MainBusiness.getInstance().broadcastMedia("onCbDocStartViewBefore", sessionId);
	}

	/**
	 * Broadcasts only when a different session gains focus after one was already focused. Starting
	 * from -1, focusing 5 just records 5. Focusing 7 next broadcasts 7 and records it. A loss of
	 * focus changes nothing.
	 */
	public void onFocusChanged(int sessionId, boolean bFocus){
		//通知主界面切换当前文档焦点
		if (currentSessionId > 0 && currentSessionId != sessionId && bFocus) {
			MainBusiness.getInstance().broadcastMedia("onCbDocFocusChanged", sessionId);
		}
		
		if (bFocus) {
			currentSessionId = sessionId;
		}
	}
	
	public void onDocPageReady(long page_ready_count, long total_page_count) {				
		DocPageInfo docPageInfo = new DocPageInfo(page_ready_count, total_page_count);
		MainBusiness.getInstance().broadcastMedia("onCbDocPageReady", docPageInfo);
	}

	public void onDocShareStarted(int sessionId) {	
		MainBusiness.getInstance().broadcastMedia("onCbDocShareStarted", sessionId);
	}
	
	public void onDocShareStopped(int sessionId) {
		MainBusiness.getInstance().broadcastMedia("onCbDocShareStopped", sessionId);
	}
	
	public void onDocClosed(int sessionId) {
		System.out.println("DocShareService.onDocClosed: session_id=" + sessionId);
		
		deleteDocShareSession(sessionId);
	}
	
	
	private ImageView imageView;
	public ImageView getImageView(){
		return imageView;
	}
	
	public void setImageView(ImageView iv){
		imageView =iv;
		if(imageView != null) {
			// Posted to the view's thread to run after about 1 ms. It switches to MATRIX scaling
			// with an identity matrix, so the image is drawn unscaled from the top-left.
			imageView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
					Matrix mMatrix = new Matrix();
					imageView.setImageMatrix(mMatrix);		
				}
			}, 1);

		}
	}

	public boolean hasDocSharing() {
		boolean hasSharing = (m_lstDocSessions.size() > 0) ? true : false;
		
		return hasSharing;
	}
	
	//返回聚焦的DocSession
	public DocSession getCurrentDocSession() {
		IGNetTangDocShareSession session = findFocusedSession();
		if (session == null)
			return null;
		
		// Maps the SDK session back to its wrapper by id.
		return getDocSession(session.getSessionID());
	}
	
}
