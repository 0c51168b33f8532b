package cn.dranevex.mobileoa.model;

public class TodoDetailBPMFJModel {
    /**
     * Every field is a String, including the times and file_size. Parse them before comparing or
     * doing arithmetic.
     */
    public String business_createtime;
    public String file_status;
    public String file_userid;
    public String file_no;
    public String update_time;
    public String type_name;
    public String file_remark;
    public String create_time;
    public String file_name;
    public String file_size;
    public String file_type_no;
    public String file_format;
    public String id;
    public String doc_no;
    public String ext1;
}
