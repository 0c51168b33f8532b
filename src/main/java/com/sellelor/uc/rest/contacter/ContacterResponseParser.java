package com.sellelor.uc.rest.contacter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.rest.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人、组织、标签接口的响应解析；联系人条目的解析与会话同步的联系人信息相同
 */
public class ContacterResponseParser extends ResponseParser {

    /**
     * data为联系人数组
     */
    public List<Contacter> parseContacterListResponse(JSONObject jsonObject) throws JSONException {
        return parseContacterListResponse(jsonObject, false);
    }

    /**
     * 同事列表：data为联系人数组
     */
    public Map<String, Object> parseWorkmateResponse(JSONObject jsonObject) throws JSONException {
        List<Contacter> colleagues = parseContacterListResponse(jsonObject, false);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("colleague_count", jsonObject.optInt("colleague_count", colleagues.size()));
        result.put("colleague", colleagues);
        return result;
    }

    /**
     * 用户详细信息：data为联系人数组，取第一个
     */
    public Contacter parseUserInfoResponse(JSONObject jsonObject) throws JSONException {
        List<Contacter> list = parseContacterListResponse(jsonObject, false);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按号码查询的联系人：data为联系人对象或数组
     */
    public Contacter parseContacterInfoResponse(JSONObject jsonObject) throws JSONException {
        Object data = jsonObject.opt("data");
        if (data instanceof JSONObject) {
            JSONObject wrap = new JSONObject();
            wrap.put("data", new JSONArray().put(data));
            jsonObject = wrap;
        }
        return parseUserInfoResponse(jsonObject);
    }

    /**
     * 部门及其下一级：data为 {dept_id, dept_name, parent_id, total_num, staff_num, online_num,
     * child_depts:[部门], staffs:[联系人]}。结果的 org_current_info 为当前部门，org_child_list 为
     * 子部门和员工（部门在前），need_cache_deptlist / need_cache_stafflist 为需要保存的部门和员工
     */
    public Map<String, Object> parseOrganizationListResponse(JSONObject jsonObject, boolean hasDetailVis) throws JSONException {
        JSONObject data = jsonObject.getJSONObject("data");
        Department current = parseDepartment(data);
        List<Department> depts = new ArrayList<Department>();
        JSONArray childArray = data.optJSONArray("child_depts");
        for (int i = 0; childArray != null && i < childArray.length(); i++) {
            depts.add(parseDepartment(childArray.getJSONObject(i)));
        }
        JSONObject staffWrap = new JSONObject();
        staffWrap.put("data", data.optJSONArray("staffs") == null ? new JSONArray() : data.optJSONArray("staffs"));
        List<Contacter> staffs = parseContacterListResponse(staffWrap, false);

        int myDept = MyApplication.getInstance().getLoginUser() != null ? MyApplication.getInstance().getLoginUser().deptID : 0;
        current.isMyDept = current.deptID == myDept;
        List<Object> children = new ArrayList<Object>(depts.size() + staffs.size());
        for (Department d : depts) {
            d.isMyDept = d.deptID == myDept;
            children.add(d);
        }
        children.addAll(staffs);

        List<Department> cacheDepts = new ArrayList<Department>(depts);
        cacheDepts.add(0, current);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("org_current_info", current);
        result.put("org_child_list", children);
        result.put("need_cache_deptlist", cacheDepts);
        result.put("need_cache_stafflist", staffs);
        return result;
    }

    /**
     * 生态企业：格式与部门相同
     */
    public Map<String, Object> parseEcosystemListResponse(JSONObject jsonObject) throws JSONException {
        return parseOrganizationListResponse(jsonObject, false);
    }

    private Department parseDepartment(JSONObject o) {
        Department d = new Department();
        d.deptID = o.optInt("dept_id");
        d.parentID = o.optInt("parent_id");
        d.deptName = o.optString("dept_name");
        d.totalNum = o.optInt("total_num");
        d.staffNum = o.optInt("staff_num");
        d.onlineNum = o.optInt("online_num");
        d.cacheTime = System.currentTimeMillis();
        return d;
    }

    /**
     * 高级标签：data为 [{id, name, code_name, values:[{id, value}]}]
     */
    public List<HighLevelTag> parseTag(JSONObject jsonObject) throws JSONException {
        JSONArray data = jsonObject.optJSONArray("data");
        List<HighLevelTag> tags = new ArrayList<HighLevelTag>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.getJSONObject(i);
            HighLevelTag tag = new HighLevelTag();
            tag.id = o.optInt("id");
            tag.name = o.optString("name");
            tag.code_name = o.optString("code_name");
            tag.valueList = new ArrayList<HighLevelTag.Value>();
            JSONArray values = o.optJSONArray("values");
            for (int j = 0; values != null && j < values.length(); j++) {
                JSONObject v = values.getJSONObject(j);
                HighLevelTag.Value value = tag.new Value();
                value.id = v.optInt("id");
                value.value = v.optString("value");
                value.parent = tag;
                tag.valueList.add(value);
            }
            tags.add(tag);
        }
        return tags;
    }

    /**
     * 标签下的成员：data为联系人数组
     */
    public List<Contacter> parseMembers(JSONObject jsonObject) throws JSONException {
        return parseContacterListResponse(jsonObject, false);
    }
}
