/*
 * Turns a MIME message held in a string into an ordered list of chat content objects: TextContent
 * for text parts and MediaContent for image parts. parseMimeContent encodes the string as UTF-8
 * and feeds it to mime4j's MimeStreamParser, which calls back into MimeContentHandler as it walks
 * the message. startMessage creates the result list and a header map for the current part, and
 * field records each header. body converts the part using those headers, and the start and end of
 * each part clear the map. Consecutive text parts merge into one TextContent. createTextPart
 * builds a UTF-8 text body part marked quoted-printable.
 */
package com.sellelor.uc.base.util;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.storage.StorageBodyFactory;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;

public class MimeMsgUtil
{
    public static final String TAG = MimeMsgUtil.class.getSimpleName();

    /**
     * Parser failures and a failing UTF-8 conversion are passed to the caller as exceptions; the
     * result is the handler's list in message order.
     */
    public static List<Object> parseMimeContent(String mimeCont) throws Exception
    {
        ByteArrayInputStream bodyIn = new ByteArrayInputStream(mimeCont.getBytes("UTF-8"));
        MimeStreamParser parser = new MimeStreamParser();
        MimeContentHandler contentHandler = new MimeContentHandler();
        parser.setContentHandler(contentHandler);
        parser.parse(bodyIn);

        return contentHandler.getContentList();
    }

    private static BodyPart createTextPart(StorageBodyFactory bodyFactory, String messageText)
    {
        TextBody body = bodyFactory.textBody(messageText, "UTF-8");
        BodyPart bodyPart = new BodyPart();
        bodyPart.setText(body);
        bodyPart.setContentTransferEncoding("quoted-printable");
        return bodyPart;
    }

    static class MimeContentHandler extends AbstractContentHandler
    {
        private List<Object> contentList;
        /**
         * Maps header names to their values for the current part only, so an image part reads its
         * own url header; a repeated header name keeps the last value.
         */
        private Map<String, String> curFieldList;

        public MimeContentHandler()
        {
        }

        @Override
        public void body(BodyDescriptor bodyDescriptor, InputStream contents) throws MimeException,
                IOException
        {
            System.out.println("Body detected, contents = " + contents + ", header data = " + bodyDescriptor);
            String charset;
            try
            {
                // An empty charset gives UTF-8, a supported name is kept, and an unsupported name
                // gives UTF-8. A malformed name makes isSupported throw
                // IllegalCharsetNameException, which the catch below also turns into UTF-8.
                if (StringUtil.isEmpty(bodyDescriptor.getCharset()))
                {
                    charset = "UTF-8";
                }
                else
                {
                    if (Charset.isSupported(bodyDescriptor.getCharset()))
                    {
                        charset = bodyDescriptor.getCharset();
                    }
                    else
                    {
                        charset = "UTF-8";
                    }
                }
            }
            catch (IllegalCharsetNameException e)
            {
                LogUtil.i(TAG, "body->unsupport charset %s", bodyDescriptor.getCharset());
                charset = "UTF-8";
            }

            // Parts whose media type is neither text nor image are ignored, and their bodies are
            // not read.
            if ("text".equals(bodyDescriptor.getMediaType()))
            {
                // Text parts are always decoded as UTF-8; the charset chosen above is used only
                // for image bodies.
                String text = getContentString(getBodyContent(contents), "UTF-8");
                // An empty or null decoded string adds nothing, so empty text parts leave no
                // entry.
                if (!TextUtils.isEmpty(text))
                {
                    // Text parts such as "Hi " followed by "there" become one TextContent "Hi
                    // there"; an image between them keeps them as separate entries.
                    Object preContent = getPreContent();
                    if (preContent instanceof TextContent)
                    {
                        TextContent textContent = (TextContent) preContent;
                        textContent.text += text;
                    }
                    else
                    {
                        contentList.add(new TextContent((byte) TextContentType.PlainText.getValue(), text));
                    }
                }
            }
            else if ("image".equals(bodyDescriptor.getMediaType()))
            {
                MediaContent mediaContent = new MediaContent();
                String encoding = bodyDescriptor.getTransferEncoding();
                // Only base64 bodies fill media_thumb, as a string read in the chosen charset;
                // with any other encoding it stays unset.
                if ("base64".equals(encoding))
                {
                    mediaContent.media_thumb = getContentString(getBodyContent(contents), charset);
                }
                // The descriptor's content length is narrowed from long to int before it is
                // stored.
                mediaContent.media_filesize = (int) bodyDescriptor.getContentLength();
                mediaContent.setMedia_filesizeIsSet(true);
                mediaContent.media_type = ChatMediaType.MediaTypeImage;
                // The lookup is case-sensitive, so only a header named exactly "url" in this part
                // supplies the link; otherwise it is null.
                mediaContent.media_down_url = curFieldList.get("url");
                contentList.add(mediaContent);
            }

        }

        @Override
        public void startMessage() throws MimeException
        {
            System.out.println("startMessage");
            // The list is created here, so getContentList returns null until the parser has
            // started a message.
            contentList = new ArrayList<Object>();
            curFieldList = new HashMap<String, String>();
            super.startMessage();
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException
        {
            System.out.println("Multipart message detexted, header data = " + bd);
        }

        @Override
        public void startBodyPart() throws MimeException
        {
            System.out.println("startBodyPart");
            // Clearing at both the start and end of a part keeps the headers of one part from
            // reaching the next part's body.
            curFieldList.clear();
            super.startBodyPart();
        }

        @Override
        public void field(Field field) throws MimeException
        {
            System.out.println("field");
            curFieldList.put(field.getName(), field.getBody());
            super.field(field);
        }

        @Override
        public void endBodyPart() throws MimeException
        {
            System.out.println("endBodyPart");
            curFieldList.clear();
            super.endBodyPart();
        }

        @Override
        public void endMultipart() throws MimeException
        {
            System.out.println("endMultipart");
            super.endMultipart();
        }

        @Override
        public void endMessage() throws MimeException
        {
            System.out.println("endMessage");
            // The header map is dropped once parsing ends, but contentList is kept for
            // getContentList.
            curFieldList = null;
            super.endMessage();

        }

        private String getContentString(byte[] bodyBt, String charset)
        {
            // Callers pass only "UTF-8" or a name already checked in body, so isSupported does not
            // meet a malformed name here.
            if (!Charset.isSupported(charset))
            {
                charset = "UTF-8";
            }

            String content = null;
            try
            {
                // If decoding throws, content stays null, which body's empty check skips for text
                // and which leaves media_thumb null for images.
                content = new String(bodyBt, charset);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            return content;
        }

        /**
         * Reads the stream to its end in 256-byte chunks; if reading fails, it returns null.
         */
        private byte[] getBodyContent(InputStream in)
        {
            byte[] bodyByte = null;
            ByteArrayOutputStream bai = null;
            try
            {
                bai = new ByteArrayOutputStream();
                byte[] bytes = new byte[256];
                int len = 0;
                while ((len = in.read(bytes)) != -1)
                {
                    bai.write(bytes, 0, len);
                }
                bodyByte = bai.toByteArray();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (bai != null)
                    {
                        bai.close();
                    }
                }
                catch (Exception e)
                {

                }
            }

            return bodyByte;
        }

        private Object getPreContent()
        {
            // Returns the last entry, or null when the list is empty or not yet created.
            if (contentList != null && contentList.size() > 0)
            {
                return contentList.get(contentList.size() - 1);
            }
            return null;
        }

        public List<Object> getContentList()
        {
            return contentList;
        }

        /**
         * After clear, getContentList returns null until another message is parsed.
         */
        public void clear()
        {
            if (contentList != null)
            {
                contentList.clear();
                contentList = null;
            }
        }
    }
}
