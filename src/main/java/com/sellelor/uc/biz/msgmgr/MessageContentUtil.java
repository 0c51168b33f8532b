/*
 * Converts a conference upload into a plain DocumentContent by copying operator id, document name,
 * download URL, size and content id; no other fields are set.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;

/**
 * Description: 消息工具类
 */
public class MessageContentUtil
{
    /**
     * 创建文档消息内容对象
     * 
     * @param doc 产品形态文档内容
     * @return 文档基本类型对象
     */
    public static DocumentContent createDocumentContent(ConfUploadContent doc)
    {
        DocumentContent document = new DocumentContent();
        document.setOperatorid(doc.operatorid);
        document.setDoc_name(doc.doc_name);
        document.setDown_url(doc.down_url);
        document.setSize(doc.size);
        document.setContentId(doc.contentId);
        return document;
    }
}
