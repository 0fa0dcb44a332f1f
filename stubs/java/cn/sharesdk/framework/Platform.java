// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share target, known by its name.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What is shared to a platform; only its type can be set here. */
    public static class ShareParams {
        private int shareType;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
