/*
 * Holds a picture captcha response: the image and a success status kept as a string.
 */
package cn.dranevex.mobileoa.model;

public class PicCaptchaModel {

    /**
     * image :
     * success : 1
     */

    private String image;
    private String success;

    public PicCaptchaModel(String image, String success) {
        this.image = image;
        this.success = success;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Parses success with Integer.valueOf and unboxes the result, so "1" gives 1, while null or
     * non-numeric text throws NumberFormatException.
     */
    public int getSuccess() {
        return Integer.valueOf(success);
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "PicCaptchaModel{" +
                "image='" + image + '\'' +
                ", success='" + success + '\'' +
                '}';
    }
}
