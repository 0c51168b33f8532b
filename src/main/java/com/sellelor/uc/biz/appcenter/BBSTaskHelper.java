/*
 * Keeps one process-wide copy of a forum-style task's sub-tasks and drives the screens that fill
 * them in. setDataSet turns the server's task JSON into an ordered list of BBSSubTask, then merges
 * each sub-task's reply, audit state and submitted content into it. The per-type screens read that
 * shared list. They call initBottomBar and setAuditResult to set up their views, and handleIntent
 * to move to the previous or next sub-task by opening the Activity that matches its type. The
 * remaining helpers turn upload and location responses into model objects and pack them back into
 * request JSON. They also relay refresh and upload-progress events to a registered listener and a
 * JS bridge.
 */
package com.sellelor.uc.biz.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.BBSAudioTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSChooseTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSFileTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSGeoTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSImgTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSLongTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSScoreTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSVideoTaskActivity;
import com.sellelor.uc.activity.common.BeeJSApi;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSTaskHelper {

    public static final String TAG = "BBSTaskHelper";
    public static final int INVALID_ID = -1;
    /**
     * Pseudo action id for handleIntent that just closes the current page, as distinct from the
     * R.id.btn_pre and R.id.btn_next button ids.
     */
    public static final int BACK_ID = 0;

    private boolean isPreview; // 是否是预览模式
    /**
     * Defaults to true, but setDataSet overwrites it from "is_redo", so a task JSON without that
     * field turns redo off. It gates the redo button and whether rejected sub-tasks stay editable.
     */
    private boolean canRedo = true; // 是否每个子任务都可以重做
    private boolean isExpired; // 是否是过期模式
    /**
     * Holds sub-tasks in the order of "sub_task_list". That order alone defines previous and next
     * for navigation. Every setDataSet call clears and refills this same instance.
     */
    private List<BBSSubTask> list = new ArrayList<BBSSubTask>();
    /**
     * Holds a single listener slot; registering again replaces the previous one.
     */
    private OnRefreshWebViewListener onRefreshListener;
    /**
     * Bridge used by updateProgress to push events to the web page; while it is null, progress
     * updates are dropped.
     */
    private BeeJSApi jsApi;

    private BBSTaskHelper() {
    }
    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class,
     * and class initialisation makes that creation thread-safe without locking.
     */
    private static class InstanceHolder {
        private static BBSTaskHelper instance = new BBSTaskHelper();
    }

    public static BBSTaskHelper getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isPreview() {
        return this.isPreview;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public boolean isCanRedo() {
        return this.canRedo;
    }

    public void setCanRedo(boolean val) {
        this.canRedo = val;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    /**
     * Returns the live list itself, so callers see later setDataSet refills, and any change they
     * make affects navigation.
     */
    public List<BBSSubTask> getDataSet() {
        return this.list;
    }

    /**
     * Clears before the null check, so passing null leaves an empty list rather than the previous
     * task's sub-tasks.
     */
    public void setDataSet(JSONObject json) {
        list.clear();
        if (null == json) {
            return;
        }

        try {
            // A missing "bbs_id" yields 0. The value is read as an int and widened, then stamped
            // on every sub-task as taskId.
            long bbsID = (long) json.optInt("bbs_id");
            setCanRedo(json.optInt("is_redo") != 0);
            // The singleton is reused across tasks, so the flag is reset here before it is
            // recomputed. Otherwise an expired task would leave later tasks marked expired.
            setExpired(false);
            // 检查任务有效期
            boolean isAllowExpired = (json.optInt("allow_expired") != 0);
            if (!isAllowExpired) {
                // end_time is compared with currentTimeMillis, so it is in milliseconds. A value
                // of 0 or a missing field means no deadline. For example, end_time 1000 lies in
                // the past, so the task is expired, while end_time 0 never expires.
                long endTime = json.optLong("end_time");
                if (System.currentTimeMillis() > endTime && endTime > 0) {
                    setExpired(true);
                }
            }
            JSONArray subTaskList = json.optJSONArray("sub_task_list");
            if (null != subTaskList) {
                for (int i = 0; i < subTaskList.length(); i++) {
                    // Each entry is cast directly to JSONObject, so the array is expected to hold
                    // only objects.
                    JSONObject subTaskJSON = (JSONObject) subTaskList.get(i);
                    BBSSubTask subTask = new BBSSubTask();
                    subTask.taskId = bbsID;
                    subTask.id = subTaskJSON.optInt("id");
                    subTask.title = subTaskJSON.optString("title");
                    subTask.description = subTaskJSON.optString("description");
                    subTask.isRequired = subTaskJSON.optInt("is_required") != 0;
                    subTask.isAudit = subTaskJSON.optInt("is_audit") != 0;
                    subTask.type = subTaskJSON.optString("type");
                    // Without a "restriction" object, every limit such as max_size, image_num or
                    // max_score keeps the BBSSubTask default.
                    JSONObject restrictionJSON = subTaskJSON.optJSONObject("restriction");
                    if (null != restrictionJSON) {
                        subTask.maxSize = restrictionJSON.optInt("max_size");
                        subTask.imgNum = restrictionJSON.optInt("image_num");
                        subTask.isDesc = restrictionJSON.optInt("require_description") != 0;
                        subTask.maxScore = restrictionJSON.optInt("max_score");
                        subTask.iconStyle = restrictionJSON.optInt("icon_style");
                        subTask.options = restrictionJSON.optJSONArray("options");
                        subTask.textType = restrictionJSON.optInt("text_type");
                        subTask.unit = restrictionJSON.optString("unit");
                        subTask.maxFileNum = restrictionJSON.optInt("max_file_num");
                    }

                    list.add(subTask);
                }
            }

            // No "reply_info" means nothing has been submitted yet. The method returns early,
            // leaving every sub-task with its default status and canModify.
            JSONObject reply_info = json.optJSONObject("reply_info");
            int status = -1;
            if (reply_info != null) {
                status = reply_info.optInt("status", -1);
            } else { // 如果子任务还未回复，则没有"reply_info"数据
                return;
            }
            // Replies are keyed by the sub-task id as a string, e.g. sub-task 17 is looked up
            // under "17".
            JSONObject subReplyList = reply_info.optJSONObject("sub_reply_list");
            if (subReplyList != null) {
                for (BBSSubTask task : list) {
                    if (subReplyList.has(String.valueOf(task.id))) {
                        JSONObject subTaskReplyInfo = subReplyList.optJSONObject(String.valueOf
                                (task.id));
                        if (subTaskReplyInfo != null) {
                            task.status = subTaskReplyInfo.optInt("status");
                            // Status 2 is the state setAuditResult shows as audit failed. A failed
                            // sub-task is locked only when the task forbids redo.
                            if (task.status == 2 && !isCanRedo()) {
                                task.canModify = false;
                            }
                            task.auditAt = subTaskReplyInfo.optLong("audit_at");
                            task.replyId = subTaskReplyInfo.optLong("reply_id");
                            task.subTaskReplyId = subTaskReplyInfo.optLong("id");
                            task.auditOpinion = subTaskReplyInfo.optString("audit_opinion");
                            task.auditUserId = subTaskReplyInfo.optInt("audit_user_id");
                            // The returned name is discarded here; setAuditResult asks
                            // ContacterMgr again with true when it shows the reviewer.
                            ContacterMgr.getInstance().getName(task.auditUserId, false);
                        } else {
                            // A reply entry that exists but is not an object ends the whole parse,
                            // so the sub-tasks after it get no reply or content data.
                            return;
                        }
                    } else {
                        // An optional sub-task with no reply of its own is locked once the task
                        // has any overall status other than 2. For example, status 0 locks it.
                        // With status 2 it stays editable unless redo is off (next line).
                        if (!task.isRequired && status > -1 && status != 2) task.canModify = false;
                        if (!task.isRequired && status == 2 && !isCanRedo()) task.canModify = false;
                    }

                    // Looks the reply up a second time because the branch above may have taken the
                    // no-reply path. In that case contentData stays null and the content loop is
                    // skipped.
                    JSONArray contentData = null;
                    if (subReplyList.has(String.valueOf(task.id))) {
                        JSONObject subReply = subReplyList.optJSONObject(String.valueOf(task.id));
                        if (subReply != null) {
                            contentData = subReply.optJSONArray("data");
                        }
                    }
                    // Image, file and choice types append one item per data entry. Text, audio,
                    // video, score and geo overwrite single fields, so with several entries the
                    // last one wins.
                    if (contentData != null) {
                        for (int j = 0; j < contentData.length(); j++) {
                            JSONObject data = contentData.optJSONObject(j);
                            if ("image".equals(task.type)) {
                                BBSImage dataInfo = new BBSImage();
                                dataInfo.uid = data.optString("id");
                                dataInfo.fileUrl = data.optString("src");
                                dataInfo.fileDesc = data.optString("description");
                                dataInfo.createTime = data.optLong("shoot_time");
                                // A missing per-image status becomes 9, the same default
                                // parseBBSAttachListResp uses.
                                dataInfo.status = data.optInt("status", 9);
                                JSONObject location = data.optJSONObject("location");
                                if (location != null) {
                                    dataInfo.latitude = location.optDouble("latitude");
                                    dataInfo.longitude = location.optDouble("longitude");
                                }
                                dataInfo.address = data.optString("address");
                                dataInfo.auditOpinion = data.optString("audit_opinion");
                                // Each comment becomes a PostilDot holding a top/left position
                                // plus its text, attached to the image.
                                JSONArray postilArray = data.optJSONArray("comments");
                                if (postilArray != null) {
                                    for (int k = 0; k < postilArray.length(); k++) {
                                        JSONObject postilJson = postilArray.optJSONObject(k);
                                        PostilDot postilDot = new PostilDot();
                                        postilDot.top = postilJson.optDouble("top");
                                        postilDot.left = postilJson.optDouble("left");
                                        postilDot.text = postilJson.optString("text");
                                        dataInfo.postilDots.add(postilDot);
                                    }
                                }
                                task.attaches.add(dataInfo);
                            } else if ("text".equals(task.type) || "longtext".equals(task.type)) {
                                // Text and long text share the same two fields, attachId and
                                // content.
                                task.attachId = data.optString("id");
                                task.content = data.optString("content");
                            } else if ("audio".equals(task.type)) {
                                task.attachId = data.optString("id");
                                task.audioUrl = data.optString("src");
                                task.audioDuration = data.optInt("duration");
                            } else if ("file".equals(task.type)) {
                                DocumentInfo doc = new DocumentInfo();
                                doc.uid = data.optString("id");
                                doc.title = data.optString("file_name");
                                doc.size = data.optLong("size", 0);
                                doc.detailContent = data.optString("src");
                                task.docList.add(doc);
                            } else if ("radio".equals(task.type) || "checkbox".equals
                                    (task.type)) {
                                // Each chosen option adds one BBSOption, so a checkbox reply with
                                // three entries yields three options.
                                BBSOption option = new BBSOption();
                                option.uid = data.optString("id");
                                option.value = data.optInt("value");
                                option.name = data.optString("name");
                                task.optionList.add(option);
                            } else if ("video".equals(task.type)) {
                                // A new BBSVideo is built for every entry, so only the last
                                // entry's video remains.
                                task.video = new BBSVideo();
                                task.video.uid = data.optString("id");
                                task.video.thumb = data.optString("thumb");
                                task.video.src = data.optString("src");
                                task.video.duration = data.optInt("duration");
                                task.video.description = data.optString("description");
                                task.video.createTime = data.optLong("shoot_time");
                                JSONObject location = data.optJSONObject("location");
                                if (location != null) {
                                    task.video.latitude = location.optDouble("latitude");
                                    task.video.longitude = location.optDouble("longitude");
                                }
                                task.video.address = data.optString("address");
                            } else if ("score".equals(task.type)) {
                                task.attachId = data.optString("id");
                                task.value = data.optInt("value");
                            } else if ("geo".equals(task.type)) {
                                task.geo = new BBSGeo();
                                task.geo.uid = data.optString("id");
                                task.geo.address = data.optString("address");
                                JSONObject location = data.optJSONObject("location");
                                if (location != null) {
                                    task.geo.latitude = location.optDouble("latitude");
                                    task.geo.longitude = location.optDouble("longitude");
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing the long argument with each int id. It returns the first match, or
     * null if no sub-task has that id.
     */
    public BBSSubTask getSubTaskByUid(long subTaskID) {
        for (BBSSubTask subTask : list) {
            if (subTaskID == subTask.id) {
                return subTask;
            }
        }
        return null;
    }

    /**
     * indexOf uses equals on the list. If the sub-task is not in the list (-1) or is the first one
     * (0), there is no previous one and null is returned.
     */
    private BBSSubTask getPreSubTask(BBSSubTask subTask) {
        int index = this.list.indexOf(subTask);
        if (index <= 0) {
            return null;
        }

        return this.list.get(index - 1);
    }

    /**
     * Returns null when the sub-task is not in the list or is the last one. An empty list gives
     * index -1, so it also returns null.
     */
    private BBSSubTask getNextSubTask(BBSSubTask subTask) {
        int index = this.list.indexOf(subTask);
        if (index < 0 || index == this.list.size() - 1) {
            return null;
        }

        return this.list.get(index + 1);
    }

    /**
     * Does nothing for a sub-task that is not in the current list. The redo button is touched only
     * in the not-passed case. In every other case it keeps whatever visibility and text the layout
     * gave it.
     */
    public void initBottomBar(Button preBtn, Button nextBtn, Button redoBtn, BBSSubTask subTask) {
        int index = this.list.indexOf(subTask);
        if (index < 0) {
            return;
        }

        // Image sub-tasks hide the redo button even when redo is allowed. Types not named below
        // get the button made visible with its existing text.
        if (subTask.isNotPassed() && isCanRedo()) {
            redoBtn.setVisibility(View.VISIBLE);
            if ("text".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_txt_task_redo_tip);
            } else if ("image".equals(subTask.type)) {
                redoBtn.setVisibility(View.GONE);
            } else if ("audio".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_audio_task_redo_tip);
            } else if ("geo".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_geo_task_redo_tip);
            } else if ("video".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_video_task_redo_tip);
            } else if ("longtext".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_txt_task_redo_tip);
            } else if ("radio".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_txt_task_redo_tip);
            } else if ("checkbox".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_txt_task_redo_tip);
            } else if ("score".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_score_task_redo_tip);
            } else if ("file".equals(subTask.type)) {
                redoBtn.setText(R.string.bbs_file_task_redo_tip);
            }
        }
        // A single sub-task is both first and last, so there is no previous button and "next"
        // becomes "complete".
        if (list.size() == 1) {
            preBtn.setVisibility(View.GONE);
            nextBtn.setText(R.string.common_complete_btn_title);
            return;
        }

        // With two or more sub-tasks, index 0 can never equal size-1, so at most one of these
        // changes applies. Middle sub-tasks keep both buttons unchanged.
        if (index == 0) {
            preBtn.setVisibility(View.GONE);
        } else if (index == list.size() - 1) {
            nextBtn.setText(R.string.common_complete_btn_title);
        }
    }

    /**
     * The context is cast to Activity in every path that finishes, so callers must pass an
     * Activity. Ids other than the two buttons and BACK_ID are ignored.
     */
    public void handleIntent(Context context, int actionID, BBSSubTask subTask) {
        if (subTask == null) {
            return;
        }

        BBSSubTask toTask = null;
        if (actionID == R.id.btn_pre) {
            toTask = getPreSubTask(subTask);
        } else if (actionID == R.id.btn_next) {
            toTask = getNextSubTask(subTask);
        } else if (actionID == BACK_ID) {
            ((Activity) context).finish();
            return;
        } else {
            return;
        }

        // 如果没有下一个子任务，就结束当前页面
        if (toTask == null) {
            ((Activity) context).finish();
            return;
        }

        // One Activity per sub-task type. "radio" and "checkbox" share the choose screen and
        // differ only in the is_radio extra.
        Intent intent = null;
        if ("text".equals(toTask.type)) {
            intent = new Intent(context, BBSTxtTaskActivity.class);
        } else if ("image".equals(toTask.type)) {
            intent = new Intent(context, BBSImgTaskActivity.class);
        } else if ("audio".equals(toTask.type)) {
            intent = new Intent(context, BBSAudioTaskActivity.class);
        } else if ("geo".equals(toTask.type)) {
            intent = new Intent(context, BBSGeoTaskActivity.class);
        } else if ("video".equals(toTask.type)) {
            intent = new Intent(context, BBSVideoTaskActivity.class);
        } else if ("longtext".equals(toTask.type)) {
            intent = new Intent(context, BBSLongTxtTaskActivity.class);
        } else if ("radio".equals(toTask.type)) {
            intent = new Intent(context, BBSChooseTaskActivity.class);
            intent.putExtra("extra_bbs_sub_task_is_radio", true);
        } else if ("checkbox".equals(toTask.type)) {
            intent = new Intent(context, BBSChooseTaskActivity.class);
            intent.putExtra("extra_bbs_sub_task_is_radio", false);
        } else if ("score".equals(toTask.type)) {
            intent = new Intent(context, BBSScoreTaskActivity.class);
        } else if ("file".equals(toTask.type)) {
            intent = new Intent(context, BBSFileTaskActivity.class);
        }

        // An unknown type returns here without finishing, so the user stays on the current page.
        if (intent == null) {
            return;
        }

        // Only the id travels in the intent; the sub-task itself stays in this singleton's list.
        intent.putExtra("extra_bbs_sub_task_id", toTask.id);
        context.startActivity(intent);

        ((Activity) context).finish();
    }

    /**
     * Maps status to a badge. Status 1 shows "no review needed" or "passed" depending on isAudit.
     * Status 2 shows "failed" in tomato colour, and status 0 shows "waiting". Any other value,
     * such as the -1 default, hides the whole view.
     */
    public void setAuditResult(View view, BBSSubTask subTask) {
        TextView tvAuditResult = (TextView) view.findViewById(R.id.tv_audit_result);
        TextView tvAuditNameTip = (TextView) view.findViewById(R.id.tv_audit_name_tip);
        TextView tvAuditName = (TextView) view.findViewById(R.id.tv_audit_name);
        TextView tvAuditComment = (TextView) view.findViewById(R.id.tv_audit_comment);

        // Hidden first so that only the passed-with-review and failed branches, which set it
        // visible again, show an opinion.
        tvAuditComment.setVisibility(View.GONE);

        if (subTask.status == 1) {
            if (!subTask.isAudit) {
                view.setVisibility(View.VISIBLE);
                // The no-review and passed cases share the same background and text colour and
                // differ only in their text.
                tvAuditResult.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bbs_audit_pass_or_default));
                tvAuditResult.setText(R.string.uc_bbs_task_audit_no_need);
                tvAuditResult.setTextColor(view.getContext().getResources().getColor(R.color.greyish_brown));

                tvAuditNameTip.setVisibility(View.GONE);
                tvAuditName.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                tvAuditResult.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bbs_audit_pass_or_default));
                tvAuditResult.setText(R.string.uc_bbs_task_audit_pass);
                tvAuditResult.setTextColor(view.getContext().getResources().getColor(R.color.greyish_brown));

                tvAuditComment.setVisibility(View.VISIBLE);
                // An empty or null opinion falls back to the "no audit opinion" string, so the
                // comment row is never blank.
                if (TextUtils.isEmpty(subTask.auditOpinion)) {
                    setAuditComment(tvAuditComment, tvAuditComment.getContext().getString(R.string.uc_bbs_no_audit_opinion));
                } else {
                    setAuditComment(tvAuditComment, subTask.auditOpinion);
                }

                // Passing true here, unlike the discarded lookup during parsing, yields the name
                // that is displayed.
                String auditName = ContacterMgr.getInstance().getName(subTask.auditUserId, true);
                tvAuditName.setText(auditName);
            }
        } else if (subTask.status == 2) {
            view.setVisibility(View.VISIBLE);
            tvAuditResult.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bbs_audit_not_passed));
            tvAuditResult.setText(R.string.uc_bbs_task_audit_fail);
            tvAuditResult.setTextColor(view.getContext().getResources().getColor(R.color.tomato));

            tvAuditComment.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(subTask.auditOpinion)) {
                setAuditComment(tvAuditComment, tvAuditComment.getContext().getString(R.string.uc_bbs_no_audit_opinion));
            } else {
                setAuditComment(tvAuditComment, subTask.auditOpinion);
            }

            // The failed branch sets the reviewer name but never changes the visibility of the
            // name rows; they keep their layout or earlier state.
            String auditName = ContacterMgr.getInstance().getName(subTask.auditUserId, true);
            tvAuditName.setText(auditName);
        } else if (subTask.status == 0) {
            view.setVisibility(View.VISIBLE);
            // Waiting for review has no reviewer yet, so both name rows are hidden.
            tvAuditResult.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bbs_audit_to_review));
            tvAuditResult.setText(R.string.uc_bbs_task_audit_wait);
            tvAuditResult.setTextColor(view.getContext().getResources().getColor(R.color.base_text_color_blue));

            tvAuditNameTip.setVisibility(View.GONE);
            tvAuditName.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the localized opinion label followed by the opinion. Only the label is greyed; the
     * opinion keeps the TextView's own colour.
     */
    private void setAuditComment(TextView textView, String auditComment) {
        String prefix = textView.getContext().getString(R.string.uc_bbs_task_audit_opinion);
        String fullText = prefix + auditComment;
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        ssb.clearSpans();
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#888888"));
        // The span covers only the label, from 0 to prefix.length(). For example, a 5-character
        // label followed by "ok" greys characters 0 to 4.
        ssb.setSpan(fcs, 0, prefix.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ssb);
    }

    /**
     * getJSONArray throws JSONException when "data" is missing or not an array, and the exception
     * goes to the caller. Each entry is mapped the same way as image content in setDataSet.
     */
    public List<BBSImage> parseBBSAttachListResp(JSONObject respObject) throws JSONException {
        List<BBSImage> imageList = new ArrayList<BBSImage>();
        JSONArray attachArray = respObject.getJSONArray("data");
        if (attachArray != null) {
            for (int i = 0; i < attachArray.length(); i++) {
                JSONObject imageJson = attachArray.optJSONObject(i);
                BBSImage dataInfo = new BBSImage();
                dataInfo.uid = imageJson.optString("id");
                dataInfo.fileUrl = imageJson.optString("src");
                dataInfo.fileDesc = imageJson.optString("description");
                dataInfo.createTime = imageJson.optLong("shoot_time");
                dataInfo.status = imageJson.optInt("status", 9);
                JSONObject location = imageJson.optJSONObject("location");
                if (location != null) {
                    dataInfo.latitude = location.optDouble("latitude");
                    dataInfo.longitude = location.optDouble("longitude");
                }
                dataInfo.address = imageJson.optString("address");
                dataInfo.auditOpinion = imageJson.optString("audit_opinion");

                JSONArray postilArray = imageJson.optJSONArray("comments");
                if (postilArray != null) {
                    for (int j = 0; j < postilArray.length(); j++) {
                        JSONObject postilJson = postilArray.optJSONObject(j);
                        PostilDot postilDot = new PostilDot();
                        postilDot.top = postilJson.optDouble("top");
                        postilDot.left = postilJson.optDouble("left");
                        postilDot.text = postilJson.optString("text");
                        dataInfo.postilDots.add(postilDot);
                    }
                }

                imageList.add(dataInfo);
            }
        }

        return imageList;
    }

    /**
     * Reads only the first element of "data". A missing or empty array still returns a BBSGeo with
     * default fields, never null.
     */
    public static BBSGeo parseGeoResp(JSONObject respObject) {
        BBSGeo geo = new BBSGeo();
        JSONArray data = respObject.optJSONArray("data");
        if (data != null && data.length() > 0) {
            JSONObject jsonObject = data.optJSONObject(0);
            geo.uid = jsonObject.optString("id");
            geo.address = jsonObject.optString("address");
            JSONObject location = jsonObject.optJSONObject("location");
            if (location != null) {
                geo.latitude = location.optDouble("latitude");
                geo.longitude = location.optDouble("longitude");
            }
        }
        return geo;
    }

    /**
     * Same first-element rule as parseGeoResp. Without data, an empty BBSVideo is returned rather
     * than null.
     */
    public static BBSVideo parseVideoResp(JSONObject respObject) {
        BBSVideo video = new BBSVideo();
        JSONArray data = respObject.optJSONArray("data");
        if (data != null && data.length() > 0) {
            JSONObject jsonObject = data.optJSONObject(0);
            video.uid = jsonObject.optString("id");
            video.thumb = jsonObject.optString("thumb");
            video.src = jsonObject.optString("src");
            video.duration = jsonObject.optInt("duration");
            video.description = jsonObject.optString("description");
            video.createTime = jsonObject.optLong("shoot_time");
            JSONObject location = jsonObject.optJSONObject("location");
            if (location != null) {
                video.latitude = location.optDouble("latitude");
                video.longitude = location.optDouble("longitude");
            }
            video.address = jsonObject.optString("address");
        }
        return video;
    }

    /**
     * Skips images with status 1, and images with status 2 that have no replacement fileUrl2. For
     * example, status 2 with a new fileUrl2 is sent with that URL as "src", and status 9 is sent
     * with fileUrl.
     */
    public JSONArray packBBSImgDataParams(List<BBSImage> dataList) {
        JSONArray jsonArray = new JSONArray();
        for (BBSImage dataInfo : dataList) {
            if (dataInfo.status == 1 || (dataInfo.status == 2 && TextUtils.isEmpty(dataInfo.fileUrl2))) {
                continue;
            }

            JSONObject object = new JSONObject();
            try {
                object.put("id", dataInfo.uid);
                object.put("src", TextUtils.isEmpty(dataInfo.fileUrl2) ? dataInfo.fileUrl : dataInfo.fileUrl2);
                object.put("description", dataInfo.fileDesc);
                object.put("shoot_time", dataInfo.createTime);
                object.put("address", dataInfo.address);
                object.put("action", dataInfo.action);
                // A fresh random name is generated on every call, so packing the same list twice
                // gives different file names.
                object.put("file_name", UniqueKeyUtil.generateRandomUUID() + ".jpg");
                JSONObject locationObj = new JSONObject();
                locationObj.put("latitude", dataInfo.latitude);
                locationObj.put("longitude", dataInfo.longitude);
                object.put("location", locationObj);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Returns 9 when there is no customized data or it fails to parse. A stored status of -1
     * becomes 3 when the deadline has passed and expired tasks are not allowed. Any other status
     * is returned as stored.
     */
    public int getTaskStatus(BBSInfo bbsInfo) {
        if (TextUtils.isEmpty(bbsInfo.customizedData)) {
            return 9;
        } else {
            try {
                JSONObject customizedJsonObject = new JSONObject(bbsInfo.customizedData);
                int status = customizedJsonObject.optInt("status", 9);
                if (status == -1) {
                    boolean isAllowExpired = customizedJsonObject.optInt("allow_expired") != 0;
                    if (!isAllowExpired) {
                        long endTime = customizedJsonObject.optLong("end_time");
                        // A missing or zero end_time means no deadline, as in setDataSet, so
                        // only a past positive end_time returns 3.
                        if (System.currentTimeMillis() > endTime && endTime > 0) {
                            return 3;
                        }
                    }
                }
                return status;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 9;
    }

    /**
     * Always returns a one-element array: a null geo is packed as an empty BBSGeo, and "id" is
     * sent only when uid is non-empty.
     */
    public static JSONArray packGeoParam(BBSGeo geo) {
        JSONArray jsonArray = new JSONArray();
        if (geo == null) {
            geo = new BBSGeo();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (geo != null && !TextUtils.isEmpty(geo.uid)) {
                jsonObject.put("id", geo.uid);
            }
            jsonObject.put("address", geo.address);
            JSONObject locationObj = new JSONObject();
            locationObj.put("latitude", geo.latitude);
            locationObj.put("longitude", geo.longitude);
            jsonObject.put("location", locationObj);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void registerRefreshListener(OnRefreshWebViewListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * Clears the slot whatever listener is in it.
     */
    public void unRegisterRefreshListener() {
        this.onRefreshListener = null;
    }

    /**
     * Does nothing when no listener is registered.
     */
    public void notifyRefreshWebView() {
        if (this.onRefreshListener != null) {
            this.onRefreshListener.onRefresh();
        }
    }

    public void setJsApi(BeeJSApi jsApi) {
        this.jsApi = jsApi;
    }

    /**
     * "result" is sent only on result 1, or on result 0 once percent reaches 100. For example, (0,
     * 50) sends just the id and progress, while (0, 100) also sends result 0.
     */
    public void updateProgress(long subTaskId, int percent, int result) {
        if (jsApi == null) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("subTaskId", subTaskId);
            data.put("progress", percent);
            if (result == 1 || (result == 0 && percent >= 100)) {
                data.put("result", result);
            }
            // 通知js页面改变图片上传状态
            jsApi.fireEvent("onSubTaskProgressUpdated", data.toString());
            // Only reached when building the payload succeeded; a JSONException skips the
            // fireEvent call and logs the inputs instead.
            LogUtil.d(TAG, "updateProgress -> data: %s", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "updateProgress -> error: subTaskId = %d, percent = %d ,result = %d",
                    subTaskId, percent, result);
        }
    }

    /**
     * Implemented by whoever shows the web page; notifyRefreshWebView calls onRefresh on the one
     * registered instance.
     */
    public static interface OnRefreshWebViewListener {
        public void onRefresh();
    }
}
