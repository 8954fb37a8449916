package com.welbetec.gaeagame.share;

/**
 * The type Invite params.
 */
public class InviteParams {
    private String appLinkUrl;
    private String previewImageUrl;
    private String promotionCode;
    private String promotionText;

    /**
     * Gets app link url.
     *
     * @return the app link url
     */
    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    /**
     * Sets app link url.
     *
     * @param appLinkUrl the app link url
     */
    public void setAppLinkUrl(String appLinkUrl) {
        this.appLinkUrl = appLinkUrl;
    }

    /**
     * Gets preview image url.
     *
     * @return the preview image url
     */
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    /**
     * Sets preview image url.
     *
     * @param previewImageUrl the preview image url
     */
    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    /**
     * Gets promotion code.
     *
     * @return the promotion code
     */
    public String getPromotionCode() {
        return promotionCode;
    }

    /**
     * Sets promotion code.
     *
     * @param promotionCode the promotion code
     */
    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    /**
     * Gets promotion text.
     *
     * @return the promotion text
     */
    public String getPromotionText() {
        return promotionText;
    }

    /**
     * Sets promotion text.
     *
     * @param promotionText the promotion text
     */
    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }


}
