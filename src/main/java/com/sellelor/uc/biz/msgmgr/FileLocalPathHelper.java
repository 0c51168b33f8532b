/*
 * Builds local file paths for downloaded documents under the configured document directory.
 * getLocalSavePath first reuses a path already recorded for the URL in the file summary table.
 * Otherwise it records a new entry whose count numbers the files that share the same name and
 * suffix, and builds the path from that record. When the lookup or the insert fails, it falls back
 * to getDefaultLocalPath, which names the file after the MD5 of the URL.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.FileSummaryInfoDAO;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;

/**
 * Description: 获取文件下载本地路径
 */
public class FileLocalPathHelper
{
    /**
     * The name is the MD5 of url, then a dot, then the lowercased suffix; a null suffix still
     * leaves the trailing dot.
     */
    public String getDefaultLocalPath(String url, String fileSuffix)
    {
        return Configuration.getDocumentDirectoryPath() + UniqueKeyUtil.generateMD5(url) + "."
                + (fileSuffix == null ? "" : fileSuffix.toLowerCase());
    }

    public String getLocalSavePath(String fileName, String fileUrl)
    {
        String fileSuffix = FileUtil.getFileFormat(fileName);
        if (fileSuffix == null)
        {
            fileSuffix = "";
        }
        else
        {
            fileSuffix = fileSuffix.toLowerCase();
        }

        String fileNameSimple = FileUtil.getFileName(fileName);
        ReturnMessage ret = AppFactory.getDBDao(FileSummaryInfoDAO.class).queryByFileUrl(fileUrl);
        // A failed URL lookup skips the name bookkeeping entirely and returns the MD5-based path.
        if (!ret.isSuccessFul())
        {
            return getDefaultLocalPath(fileUrl, fileSuffix);
        }

        // A record already stored for this URL is reused, so the same URL keeps mapping to the
        // same local file.
        if (ret.body != null)
        {
            FileSummaryInfo fileSummaryInfo = (FileSummaryInfo) ret.body;
            if (fileSummaryInfo != null)
            {
                return getLocalSavePath(fileSummaryInfo);
            }
        }

        FileSummaryInfo fileSummaryInfo = null;

        // 查询当前文件名是否被占用
        ret = AppFactory.getFileSummaryInfoDAO().queryByFileName(fileNameSimple, fileSuffix);
        // When a record with the same name and suffix exists, the new record takes its count plus
        // one (stored count 1 gives 2); otherwise the count is 0 and no number is appended to the
        // name.
        if (ret.isSuccessFul() && ret.body != null)
        {
            FileSummaryInfo info = (FileSummaryInfo) ret.body;
            int count = 0;
            if (info != null)
            {
                count = info.getCount();
            }

            fileSummaryInfo = new FileSummaryInfo(0, fileUrl, fileNameSimple, fileSuffix, count + 1);
        }
        else
        {
            fileSummaryInfo = new FileSummaryInfo(0, fileUrl, fileNameSimple, fileSuffix, 0);
        }

        ret = AppFactory.getFileSummaryInfoDAO().insertFileSummaryInfo(fileSummaryInfo);

        if (ret.isSuccessFul())
        {
            return getLocalSavePath(fileSummaryInfo);
        }

        return getDefaultLocalPath(fileUrl, fileSuffix);
    }

    private String getLocalSavePath(FileSummaryInfo fileSummaryInfo)
    {
        StringBuffer filePath = new StringBuffer();

        filePath.append(Configuration.getDocumentDirectoryPath());
        filePath.append(fileSummaryInfo.getFileName());

        // For example, name report with count 2 and suffix pdf gives <dir>report(2).pdf, count 0
        // gives <dir>report.pdf, and an empty suffix leaves out the dot.
        if(fileSummaryInfo.getCount() > 0)
        {
            filePath.append("(").append(fileSummaryInfo.getCount()).append(")");
        }

        if (!StringUtil.isEmpty(fileSummaryInfo.getFileSuffix()))
        {
            filePath.append(".");
            filePath.append(fileSummaryInfo.getFileSuffix());
        }

        return filePath.toString();
    }
}
