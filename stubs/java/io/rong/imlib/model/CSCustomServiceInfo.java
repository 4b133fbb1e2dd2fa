// Stand-in for RongCloud's IM SDK 2.x (io.rong.imlib.model.CSCustomServiceInfo): who asks customer service.
package io.rong.imlib.model;

public class CSCustomServiceInfo {
    private final String nickName;

    private CSCustomServiceInfo(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Only a nick name is kept here, unlike the SDK's builder, which also takes fields such as
     * userId and loginName.
     */
    public static class Builder {
        private String nickName;

        public Builder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public CSCustomServiceInfo build() {
            return new CSCustomServiceInfo(nickName);
        }
    }
}
