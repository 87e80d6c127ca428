/*
 * Holds one template's source, thumbnail URL and cache file name, and marks it premium from its
 * index. isLocked combines that flag with an app-wide purchase flag.
 */
package app.frames;

import com.dravidex.logoplus.activity.LogoMakerActivity;

public class TemplateItem {
    private final String source;
    private final String thumbnailUrl;
    public String fileName;
    boolean premium = false;

    public TemplateItem(Integer index, String source, String thumbnailUrl, String fileName) {
        this.source = source;
        this.thumbnailUrl = thumbnailUrl;
        this.fileName = fileName;
        // Every fifth item is premium.
        if (index.intValue() % 5 == 0) {
            this.premium = true;
        }
    }

    public String getSource() {
        return this.source;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public boolean isLocked() {
        // Read on every call, so a purchase unlocks all existing items without rebuilding them.
        if (LogoMakerActivity.resellerLicensePurchased) {
            return false;
        }
        return this.premium;
    }
}
