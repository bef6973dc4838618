// Stand-in for the Huawei scan kit's OnLightVisibleCallBack, which no registry serves.
package com.huawei.hms.hmsscankit;

public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
