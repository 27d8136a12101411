/*
 * Stand-in for Samsung In-App Purchase (a value object of its IAP helper): billing that cannot be
 * had here. See SamsungIAPHelper.
 */
package galnofen.android.iap.samsung.impl.vo;

public class ErrorVO {
    private int errorCode;
    private String errorString;
    private String extraString;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }
}
