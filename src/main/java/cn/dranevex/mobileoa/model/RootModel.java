package cn.dranevex.mobileoa.model;

/**
 * Envelope of every OA server reply: code 0 is success (ProtStatus lists the others), message is
 * shown on failure, content carries the reply's data and url a link some replies give.
 */
public class RootModel<T> {

    private int code;
    private String message;
    private T content;
    private String url;

    public RootModel() {
    }

    public RootModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "RootModel{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", content=" + content +
                ", url='" + url + '\'' +
                '}';
    }
}
