package com.sellelor.uc.biz.emojis;

public class CustomEmojiItem implements Comparable<CustomEmojiItem>
{
    public int id; // server id

    public int userId; // 用户id

    public String name; // 表情名称

    public String url; // 表情原始地址

    public int type; // 表情类型

    /**
     * 处理状态
     */
    public int status;

    public String describe; //描述/tag

    public long created; // 数据创建时间

    public long modified; //数据修改时间
    
    public int index; // 表情排序序号

    public String thumbnail;

    public boolean isResource; // 表情资源

    /**
     * Sorts ascending by modified, compared in whole seconds (modified / 1000). For example, 5000
     * against 2500 gives a positive value, and 1500 against 1000 gives 0.
     */
    @Override
    public int compareTo(CustomEmojiItem another)
    {
        // 简单比较
        return Long.compare(this.modified / 1000, another.modified / 1000);
    }

}
