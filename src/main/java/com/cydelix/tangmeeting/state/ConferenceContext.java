package com.cydelix.tangmeeting.state;

/**
 * Phone numbers the user dialled into meetings before, offered again for the next phone join.
 */
public class ConferenceContext {
    private static final ConferenceContext instance = new ConferenceContext();
    private String tempPhone = "";
    private String tempSecondPhone = "";

    public static ConferenceContext getInstance() {
        return instance;
    }

    public String getTempPhone() {
        return tempPhone;
    }

    /** The new number becomes the first one; the one before it moves to second place. */
    public void setTempPhone(String phone) {
        if (phone == null || phone.equals(tempPhone)) {
            return;
        }
        tempSecondPhone = tempPhone;
        tempPhone = phone;
    }

    public String getTempSecondPhone() {
        return tempSecondPhone;
    }
}
