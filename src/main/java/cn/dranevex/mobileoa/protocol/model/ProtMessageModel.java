/*
 * Message list request. It carries the load direction, the anchor message id and the count, all as
 * strings, on top of the ProtTokenModel fields. The static test method builds one without a
 * Context by filling the inherited token fields through setters.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/*
 * <五.消息>
 */
public class ProtMessageModel extends ProtTokenModel {

    /**
     * Values for loadType: PULL_DOWN is "0" and PULL_UP is "1". loadType is a plain String, so any
     * other text is stored unchecked.
     */
    public static final String PULL_DOWN = "0";
    public static final String PULL_UP = "1";

    private String loadType;        //加载类型[0=下拉 1=上拉]
    private String lastNewsId;      //最后1条新闻ID.为0时,则获取最新
    /**
     * The count is kept as text, for example "20", unlike the int limit in ProtDoneListModel.
     */
    private String limit;           //新闻数量


    public ProtMessageModel(Context context, String loadType, String lastNewsId, String limit) {
        super(context);
        this.loadType = loadType;
        this.lastNewsId = lastNewsId;
        this.limit = limit;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getLastNewsId() {
        return lastNewsId;
    }

    public void setLastNewsId(String lastNewsId) {
        this.lastNewsId = lastNewsId;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "ProtMessageModel{" +
                "loadType='" + loadType + '\'' +
                ", lastNewsId='" + lastNewsId + '\'' +
                ", limit='" + limit + '\'' +
                '}';
    }

    /**
     * Passes a null Context to the parent, then sets userToken, ssoToken, devUUID and version
     * "1.0" through the inherited setters, as in the test methods of ProtApprovalModel and
     * ProtApprovalStatusModel.
     */
    public static ProtMessageModel test(String loadType, String lastNewsId, String limit) {
        ProtMessageModel protMessageModel = new ProtMessageModel(null, loadType, lastNewsId,
                limit);
        protMessageModel.setUserToken("USER_TOKEN_PLACEHOLDER");
        protMessageModel.setSsoToken("SSO_TOKEN_PLACEHOLDER");
        protMessageModel.setDevUUID("DEV_UUID_PLACEHOLDER");
        protMessageModel.setVersion("1.0");
        return protMessageModel;
    }
}
