package model;

/**
 * The verified user's data, as the OTP check returns it and saveUserData keeps it.
 */
public class AuthToken {
    public String userId;
    public String mobileNumber;
    public String secretKey;
    public String deviceId;
    public String token;
}
